package com.valtevex.adsdk.ui;

import android.os.Bundle;

import com.valtevex.adsdk.R;
import com.valtevex.adsdk.modul.GalleryType;

/**
 * Landscape gallery (the pause page): GalleryActivity_vertral_new with LAND cards in its own
 * landscape layout; header from DataManager.pausePageConfig, resume/menu send the Unity messages.
 */
public class GalleryActivity_land extends GalleryActivity_vertral_new {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("galleryType", GalleryType.LAND);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onCreatView() {
        return R.layout.activity_gallery_land;
    }
}
