package com.valtevex.adsdk.ui;

/** Landscape video interstitial: VideoADActivity in a landscape window (set in the manifest). */
public class VideoADActivity_H extends VideoADActivity {
}
