package com.valtevex.adsdk.ui;

import android.os.Bundle;

import com.valtevex.adsdk.modul.GalleryType;

/** Landscape gallery (the pause page): GalleryActivity_vertral_new with LAND cards; landscape by the manifest. */
public class GalleryActivity_land extends GalleryActivity_vertral_new {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("galleryType", GalleryType.LAND);
        super.onCreate(savedInstanceState);
    }
}
