package com.valtevex.adsdk.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.valtevex.adsdk.Interface.OnPageListener;
import com.valtevex.adsdk.Utils.DensityUtil;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless pager: the adapter repeats its data, the list starts in the middle, one page snaps at a
 * time and the listener hears of each newly snapped position.
 */
public class RLoopRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageListener pageListener;
    private boolean isGallery;
    private int mPagePadding, mShowLeftCardWidth;
    private int lastPosition = -1;

    public RLoopRecyclerView(Context context) {
        super(context);
        init();
    }

    public RLoopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE || getLayoutManager() == null) {
                    return;
                }
                View snapView = snapHelper.findSnapView(getLayoutManager());
                if (snapView == null) {
                    return;
                }
                int position = getLayoutManager().getPosition(snapView);
                if (position != lastPosition) {
                    lastPosition = position;
                    if (pageListener != null) {
                        pageListener.onPageSelector(position);
                    }
                }
            }
        });
    }

    public void setPageChangeListener(OnPageListener listener) {
        pageListener = listener;
    }

    public void setGallery(boolean gallery) {
        isGallery = gallery;
    }

    /**
     * The card spacing of CardAdapterHelper, in dp: the start page is offset so its card is
     * centred with the neighbours showing at both sides.
     */
    public void setmPagePadding(int pagePadding, int showLeftCardWidth) {
        mPagePadding = pagePadding;
        mShowLeftCardWidth = showLeftCardWidth;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopAdapter && !((LoopAdapter) adapter).datas.isEmpty()) {
            int size = ((LoopAdapter) adapter).datas.size();
            int middle = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size;
            lastPosition = middle;
            if (isGallery && getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(middle,
                        DensityUtil.dp2px(getContext(), mShowLeftCardWidth));
            } else {
                scrollToPosition(middle);
            }
        }
    }

    public static abstract class LoopAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public List<AdResoucesBean> datas = new ArrayList<>();
        protected boolean isGallery;

        public LoopAdapter(boolean isGallery) {
            this.isGallery = isGallery;
        }

        public void setDatas(List<AdResoucesBean> datas) {
            this.datas = datas == null ? new ArrayList<AdResoucesBean>() : datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return datas.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public int getItemViewType(int position) {
            return getLoopItemViewType(position % datas.size());
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            onBindLoopViewHolder(holder, position % datas.size(), position);
        }

        protected abstract int getLoopItemViewType(int dataPosition);

        public abstract void onBindLoopViewHolder(VH holder, int dataPosition, int itemPosition);
    }
}
