package com.valtevex.adsdk.Interface;

/** Told when an ad file has been downloaded; subclasses override onSuccess. */
public class VideoDowloadStateListener {
    public boolean onSuccess(String url) {
        return false;
    }
}
