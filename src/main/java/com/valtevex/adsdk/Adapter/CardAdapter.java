/*
 * Binds ad beans to the cards of a looping gallery: files whose type is jpg, in any case, get an
 * image card and all others get a video card. A video card plays the downloaded copy when one
 * exists and sizes itself to the video's aspect ratio. It also passes the player the hbData
 * creative at the same position and styles the banner by GalleryType. Every tap on a card goes
 * through one Click, which hands it to CountManager to open the ad and report it, adding to the
 * shared motions list.
 */
package com.valtevex.adsdk.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Interface.DoubleClickListener;
import com.valtevex.adsdk.Interface.VideoPlayStateListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.CardAdapterHelper;
import com.valtevex.adsdk.Utils.DensityUtil;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.Utils.FileUtils;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.adsdk.modul.HbData;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.adsdk.ui.BaseActivity;
import com.valtevex.adsdk.ui.WebGameActivity;
import com.valtevex.adsdk.widget.AlgorPlayer;
import com.valtevex.adsdk.widget.ImgHolder;
import com.valtevex.adsdk.widget.RLoopRecyclerView;
import com.valtevex.adsdk.widget.VideoHolder;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.List;

/** The gallery cards: a video card (view_card_item_land) or, for jpg ads, an image card (layout_img). */
public class CardAdapter extends RLoopRecyclerView.LoopAdapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Both are in dp: they are converted with dp2px for the card height and are also given to the
     * card helper.
     */
    private final int pagePadding, showLeftCardWidth;
    private final String pid;
    private final GalleryType galleryType;
    private final List<Motion> motions;
    private final HbData hbData;
    private final RLoopRecyclerView recyclerView;
    private final VideoPlayStateListener listener;
    private final CardAdapterHelper mCardAdapterHelper;

    public CardAdapter(Context context, int pagePadding, int showLeftCardWidth, String pid, GalleryType galleryType,
                       boolean isGallery, List<Motion> motions, List<AdResoucesBean> beans, HbData hbData,
                       RLoopRecyclerView recyclerView, VideoPlayStateListener listener) {
        super(isGallery);
        this.context = context;
        this.pagePadding = pagePadding;
        this.showLeftCardWidth = showLeftCardWidth;
        this.pid = pid;
        this.galleryType = galleryType;
        this.motions = motions;
        this.hbData = hbData;
        this.recyclerView = recyclerView;
        this.listener = listener;
        mCardAdapterHelper = new CardAdapterHelper(pagePadding, showLeftCardWidth);
        // With null beans the inherited datas is left as it was.
        if (beans != null) {
            datas = beans;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 1 must match getLoopItemViewType: it gets the image layout and ImgHolder, any other
        // type the video layout and VideoHolder.
        View view = LayoutInflater.from(context)
                .inflate(viewType == 1 ? R.layout.layout_img : R.layout.view_card_item_land, viewGroup, false);
        RecyclerView.ViewHolder holder = viewType == 1 ? new ImgHolder(view) : new VideoHolder(view, isGallery, galleryType);
        mCardAdapterHelper.onCreateViewHolder(viewGroup, view);
        return holder;
    }

    @Override
    protected int getLoopItemViewType(int position) {
        return FileUtils.getFileType(datas.get(position).getFile()).equalsIgnoreCase("jpg") ? 1 : 0;
    }

    @Override
    public void onBindLoopViewHolder(final RecyclerView.ViewHolder holder, int position, int itemPosition) {
        // The helper gets itemPosition and the total count, while the bean is read at position.
        mCardAdapterHelper.onBindViewHolder(holder.itemView, itemPosition, getItemCount());
        final AdResoucesBean video = datas.get(position);
        // A fresh iid on each bind, so every binding carries its own iid in the reports; playOrder
        // is what the reports send as seq.
        video.setIid(String.valueOf(System.currentTimeMillis()));
        video.setPlayOrder(position);
        if (holder instanceof VideoHolder) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            DownloadVideoManager manager = DownloadVideoManager.instance(context);
            String path;
            if (manager.isExist(video.getFile())) {
                path = manager.getVideoPathByUrl(video.getFile());
                videoHolder.algorPlayer.thumbImageView.setImageBitmap(manager.getBitmap(video.getFile()));
                // Both sizes must be positive, which also keeps the division below off zero.
                if (video.getVideoWidth() > 0 && video.getVideoHeight() > 0) {
                    // the video's aspect ratio, within the screen's height
                    int width = DeviceUtils.getScreenWidth(context) - DensityUtil.dp2px(context, pagePadding + showLeftCardWidth) * 2;
                    int maxHeight = DeviceUtils.getScreenHeight(context) - DensityUtil.dp2px(context, 200);
                    // Example at density 3 on a 1080 x 1920 screen with 15 + 15 dp padding: width
                    // is 1080 - 180 = 900 and maxHeight is 1920 - 600 = 1320. A 720 x 1280 video
                    // wants 900 * 1280 / 720 = 1600, which is capped to 1320 and stays above the
                    // 360 px floor.
                    videoHolder.item_container.getLayoutParams().height = Math.max(DensityUtil.dp2px(context, 120),
                            Math.min(width * video.getVideoHeight() / video.getVideoWidth(), maxHeight));
                }
            } else {
                // Not downloaded yet: the player gets the remote URL, and the card gets no
                // thumbnail and no height change.
                path = video.getFile();
            }
            if (manager.isExist(video.getCtabanner().getInstallURL())) {
                // 2 marks the apk as already on the device, the same value CountManager.click sets
                // before installing.
                video.setApkstate(2);
            }
            // Assumes hbData's first impression has a creative for every position in datas.
            videoHolder.algorPlayer.set(video, path, pid, hbData.getImpression().get(0).getCreatives().get(position), galleryType, listener);
            // Any other GalleryType keeps the layout's own styling.
            if (GalleryType.LAND.equals(galleryType)) {
                videoHolder.algorPlayer.setNeedRoundCorner(false);
            } else if (GalleryType.VERTICAL.equals(galleryType)) {
                videoHolder.banner.setVisibility(View.VISIBLE);
            } else if (GalleryType.SQUARE.equals(galleryType)) {
                videoHolder.banner.setBackgroundColor(Color.WHITE);
                videoHolder.title.setTextColor(Color.BLACK);
            }
            ImageLoader.getInstance().displayImage(video.getCtabanner().getIcon(), videoHolder.head);
            videoHolder.title.setText(video.getCtabanner().getTitle());
            videoHolder.ratingbar.setStar(video.getCtabanner().getRating());
            TextView playNow = holder.itemView.findViewById(R.id.gallery2_play_now);
            playNow.setText(video.getCtabanner().getCta());
            // One listener per card serves all five taps, so onClick tells them apart by the view.
            Click click = new Click(video, videoHolder.algorPlayer);
            videoHolder.algorPlayer.setOnDoubleCliclListener(click);
            playNow.setOnClickListener(click);
            videoHolder.algorPlayer.like.setOnClickListener(click);
            videoHolder.algorPlayer.hate.setOnClickListener(click);
            holder.itemView.findViewById(R.id.endpage).setOnClickListener(click);
        } else if (holder instanceof ImgHolder) {
            // Image cards load the file URL directly; the null player is how Click knows it is an
            // image tap.
            ImageLoader.getInstance().displayImage(video.getFile(), ((ImgHolder) holder).imageView);
            ((ImgHolder) holder).imageView.setOnClickListener(new Click(video, null));
        }
    }

    /** The taps on a card: the image, CTA, like, hate (the next card comes), end page, and the video's double tap. */
    private class Click implements View.OnClickListener, DoubleClickListener {
        private final AdResoucesBean video;
        private final AlgorPlayer player;

        Click(AdResoucesBean video, AlgorPlayer player) {
            this.video = video;
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            CountManager counts = CountManager.getInstance();
            // Checked first, so the player's fields below are never read for an image card.
            if (player == null) {
                counts.clicIMG(context, video, pid, motions);
            } else if (v == player.like) {
                counts.clickLike(context, video, player, pid);
            } else if (v == player.hate) {
                // Scrolls by half the screen width in pixels, 540 on a 1080 wide screen, before
                // the hate report is sent.
                recyclerView.smoothScrollBy(DeviceUtils.getScreenWidth(context) / 2, 0);
                counts.clickHate(context, video, player, pid);
            } else if (v.getId() == R.id.endpage) {
                // The end page has no holder field, so it is matched by id; the bean itself
                // travels as the "data" extra.
                context.startActivity(new Intent(context, WebGameActivity.class).putExtra("data", video));
            } else {
                // Whatever is left, here the play-now button, counts as a CTA tap.
                counts.clickCTA(context, video, null, pid, motions);
            }
        }

        @Override
        public void onItemDoubleClick(View view) {
            // Only a BaseActivity host is asked to show its sound and close controls.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showSoundAndClose(true);
            }
            CountManager.getInstance().clickAd(context, video, null, pid, motions);
        }
    }
}
