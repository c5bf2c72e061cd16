/*
 * Finds the container and image of one image page or card once, when the holder is built, for the
 * adapter to fill.
 */
package com.valtevex.adsdk.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valtevex.adsdk.R;

/** An image ad page or card (layout layout_img). */
public class ImgHolder extends RecyclerView.ViewHolder {
    public View item_container;
    public ImageView imageView;

    public ImgHolder(View itemView) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_container);
        imageView = itemView.findViewById(R.id.imageView);
    }
}
