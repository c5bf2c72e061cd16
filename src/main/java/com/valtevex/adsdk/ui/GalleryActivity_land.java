package com.valtevex.adsdk.ui;

/** Landscape gallery (the pause page): GalleryActivity_vertral_new with LAND cards; landscape by the manifest. */
public class GalleryActivity_land extends GalleryActivity_vertral_new {
}
