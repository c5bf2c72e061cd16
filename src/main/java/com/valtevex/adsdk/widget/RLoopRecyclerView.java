/*
 * Turns a RecyclerView into an endless snapping pager. A LoopAdapter reports Integer.MAX_VALUE
 * items and maps each position to an entry of datas by modulo. setAdapter starts in the middle on
 * entry 0, and a PagerSnapHelper settles one page per fling. The listener then gets the raw
 * adapter position, not the data index. setGallery, setmPagePadding, the layout manager and the
 * data must be set before setAdapter.
 */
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

/** Endless pager: the adapter repeats its data from the middle, pages snap, the listener hears each new page. */
public class RLoopRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageListener pageListener;
    private boolean isGallery;
    private int mShowLeftCardWidth;
    private int lastPosition = -1;

    public RLoopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the idle state looks for the snapped page; while dragging or settling,
                // position falls back to lastPosition, so nothing fires mid-scroll and each
                // settled page is reported once.
                View snapView = newState == SCROLL_STATE_IDLE ? snapHelper.findSnapView(getLayoutManager()) : null;
                int position = snapView == null ? lastPosition : getLayoutManager().getPosition(snapView);
                if (position != lastPosition && pageListener != null) {
                    pageListener.onPageSelector(position);
                }
                lastPosition = position;
            }
        });
    }

    public void setPageChangeListener(OnPageListener listener) {
        pageListener = listener;
    }

    public void setGallery(boolean gallery) {
        isGallery = gallery;
    }

    /** CardAdapterHelper's card spacing in dp: the start page is offset by the neighbour's visible width. */
    public void setmPagePadding(int pagePadding, int showLeftCardWidth) {
        mShowLeftCardWidth = showLeftCardWidth;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopAdapter && !((LoopAdapter) adapter).datas.isEmpty()) {
            int size = ((LoopAdapter) adapter).datas.size();
            // Rounds half of Integer.MAX_VALUE down to a multiple of size, so the start page is
            // entry 0 with room both ways: for size 4, 1073741823 % 4 = 3 gives 1073741820.
            int middle = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size;
            // Seeding lastPosition keeps the first settle on the start page from firing the
            // listener.
            lastPosition = middle;
            // In gallery mode the start page is placed mShowLeftCardWidth dp, in pixels, from the
            // start edge, leaving that width for the previous card.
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
            // A null list becomes an empty one; any other list is kept by reference, and a call
            // after setAdapter refreshes items without re-centring.
            this.datas = datas == null ? new ArrayList<AdResoucesBean>() : datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero items when empty keeps the modulo in the two methods below from dividing by
            // zero.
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
