/*
 * Restyles the inherited gallery screen as the back page from DataManager.backPageConfig. After
 * the parent has built its layout, it sets the header and description texts and colors and swaps
 * the resume and menu button images. With no config, the parent's defaults stay.
 */
package com.valtevex.adsdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.modul.PausePageConfig;

/**
 * The back page: the gallery of GalleryActivity_vertral_new with its header and buttons from
 * DataManager.backPageConfig.
 */
public class GalleryActivity_exit extends GalleryActivity_vertral_new {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the layout exists before the findViewById calls below.
        super.onCreate(savedInstanceState);
        PausePageConfig config = DataManager.backPageConfig;
        if (config != null) {
            // Any failure, such as a missing part of the config or a color that Color.parseColor
            // rejects, stops the rest of the styling but leaves the screen open.
            try {
                TextView head = findViewById(R.id.tv_galler_head);
                TextView des = findViewById(R.id.tv_gallery_des);
                head.setText(config.getTitle().getContent());
                head.setTextColor(Color.parseColor(config.getTitle().getColor()));
                des.setText(config.getSubtitle().getContent());
                des.setTextColor(Color.parseColor(config.getSubtitle().getColor()));
                Bitmap resume = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + config.getResumeButton().getSrc());
                // When no bitmap comes back for the asset path, the layout's own button image
                // stays.
                if (resume != null) {
                    ((ImageView) findViewById(R.id.resume)).setImageBitmap(resume);
                }
                Bitmap menu = AppUtils.getImageFromAssetsFile(this, "StreamingAssets/" + config.getMenuButton().getSrc());
                if (menu != null) {
                    ((ImageView) findViewById(R.id.menu)).setImageBitmap(menu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
