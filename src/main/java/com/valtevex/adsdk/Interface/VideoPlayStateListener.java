/*
 * Callback interface with a single no-argument method, onComplete, for finished playback.
 */
package com.valtevex.adsdk.Interface;

public interface VideoPlayStateListener {
    void onComplete();
}
