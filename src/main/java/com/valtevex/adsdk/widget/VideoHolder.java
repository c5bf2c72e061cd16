/*
 * Finds the views of one gallery video card. The constructor also sizes the card's container from
 * the screen, so the card has a height before any video is bound.
 */
package com.valtevex.adsdk.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.DensityUtil;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.modul.GalleryType;

/**
 * A video card of the galleries (layout view_card_item_land). Until the video's size is known the
 * card is 16:9 for LAND and square otherwise, within the screen's height.
 */
public class VideoHolder extends RecyclerView.ViewHolder {
    public View item_container_P, item_container;
    public AlgorPlayer algorPlayer;
    public View banner;
    public TextView title;
    public ImageView head;
    public RatingBarView ratingbar;

    public VideoHolder(View itemView, boolean isGallery, GalleryType galleryType) {
        super(itemView);
        item_container_P = itemView.findViewById(R.id.item_container_P);
        item_container = itemView.findViewById(R.id.item_container);
        algorPlayer = itemView.findViewById(R.id.videoplayer);
        banner = itemView.findViewById(R.id.gallery_banner);
        title = itemView.findViewById(R.id.title);
        head = itemView.findViewById(R.id.head);
        ratingbar = itemView.findViewById(R.id.ratingbar);
        // The holder only passes isGallery on as the round-corner flag.
        algorPlayer.setNeedRoundCorner(isGallery);
        int width = DeviceUtils.getScreenWidth(itemView.getContext()) - DensityUtil.dp2px(itemView.getContext(), 25) * 2;
        int maxHeight = DeviceUtils.getScreenHeight(itemView.getContext()) - DensityUtil.dp2px(itemView.getContext(), 200);
        int height = GalleryType.LAND.equals(galleryType) ? width * 9 / 16 : width;
        // Width is the screen less 25 dp per side. Height is clamped to at most the screen height
        // less 200 dp, and the 120 dp floor applied last wins. At density 3 on 1080 by 1920 px,
        // LAND gives 930 * 9 / 16 = 523, within 360 and 1320.
        item_container.getLayoutParams().height = Math.max(Math.min(height, maxHeight), DensityUtil.dp2px(itemView.getContext(), 120));
    }
}
