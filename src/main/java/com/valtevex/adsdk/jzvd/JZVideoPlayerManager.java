package com.valtevex.adsdk.jzvd;

/** Keeps the player that owns the shared MediaPlayer. */
public class JZVideoPlayerManager {
    public static boolean isPlaying;
    private static JZVideoPlayer currentJzvd;

    public static JZVideoPlayer getCurrentJzvd() {
        return currentJzvd;
    }

    public static void setCurrentJzvd(JZVideoPlayer player) {
        currentJzvd = player;
    }

    /** Puts the current player back to its normal state; it no longer owns the media player. */
    public static void completeAll() {
        if (currentJzvd != null) {
            currentJzvd.onStateNormal();
            currentJzvd = null;
        }
        isPlaying = false;
    }
}
