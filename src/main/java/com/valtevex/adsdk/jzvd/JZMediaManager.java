/*
 * Owns a single MediaPlayer behind a lazily created singleton and routes its callbacks to
 * whichever JZVideoPlayer JZVideoPlayerManager marks as current. prepare discards the old player,
 * registers this object for every callback and prepares asynchronously; onPrepared then starts
 * playback and tells the view it is playing. setSurface keeps the Surface built from the view's
 * SurfaceTexture, so it is attached whether the texture appears before or after prepare. Callbacks
 * from a MediaPlayer that has since been replaced are dropped, because player() answers only for
 * the current instance.
 */
package com.valtevex.adsdk.jzvd;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.valtevex.sdk.LogUtils;

/** The one MediaPlayer shared by all players; its callbacks go to the current player. */
public class JZMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private static JZMediaManager instance;
    public int positionInList = -1;
    public MediaPlayer mediaPlayer;
    private Surface surface;

    public static JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }

    public void prepare(String url) {
        // Releasing first keeps at most one MediaPlayer alive; callbacks still queued from the old
        // one fail the mp == mediaPlayer check.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // If the texture is not available yet, it is attached later when the view calls
            // setSurface from onSurfaceTextureAvailable.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("JZMediaManager", e.toString());
            // A bad data source is reported like a playback error, so the view leaves the
            // preparing state.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setSurface(SurfaceTexture surfaceTexture) {
        // The previous Surface is released before it is replaced; passing null detaches video
        // output without creating a new Surface.
        if (surface != null) {
            surface.release();
        }
        surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                LogUtils.e("JZMediaManager", e.toString());
            }
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                LogUtils.e("JZMediaManager", e.toString());
            }
            // Nulling the field makes the static start, pause and getProgress calls do nothing
            // until the next prepare.
            mediaPlayer = null;
        }
    }

    public static void start() {
        startOrPause(true);
    }

    public static void pause() {
        startOrPause(false);
    }

    private static void startOrPause(boolean start) {
        MediaPlayer player = instance().mediaPlayer;
        try {
            if (player != null && start) {
                player.start();
            } else if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            LogUtils.e("JZMediaManager", e.toString());
        }
    }

    /** Playback progress in percent, -1 when unknown. */
    public static int getProgress() {
        try {
            MediaPlayer player = instance().mediaPlayer;
            if (player != null && player.getDuration() > 0) {
                // Position times 100 is computed as a long so long videos do not overflow; for
                // example 45000 ms of 60000 ms gives 75.
                return (int) (player.getCurrentPosition() * 100L / player.getDuration());
            }
        } catch (Exception e) {
            LogUtils.e("JZMediaManager", e.toString());
        }
        return -1;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A prepare completing on a replaced player must not start playback.
        if (mp != mediaPlayer) {
            return;
        }
        try {
            mp.start();
        } catch (Exception e) {
            // start throws in an illegal state; this sends that case down the same path as a
            // MediaPlayer error.
            onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        if (player(mp) != null) {
            player(mp).onStatePlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player(mp) != null) {
            player(mp).onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player(mp) != null) {
            player(mp).onStateError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (player(mp) != null) {
            player(mp).onVideoSize(width, height);
        }
    }

    /** The current player, if mp is the shared MediaPlayer. */
    private JZVideoPlayer player(MediaPlayer mp) {
        return mp == mediaPlayer ? JZVideoPlayerManager.getCurrentJzvd() : null;
    }
}
