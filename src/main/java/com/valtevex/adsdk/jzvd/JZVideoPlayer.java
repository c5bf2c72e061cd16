/*
 * A FrameLayout that stacks a TextureView, a thumbnail and a centered 56 dp play button, and
 * drives JZMediaManager's shared player through a small state machine. Only the view registered as
 * current in JZVideoPlayerManager owns the MediaPlayer and its surface; startVideo takes that role
 * and releaseAllVideos gives it up. The state methods set currentState, the global isPlaying flag
 * and which overlays show. While the view is playing, a runnable reports progress every 300 ms,
 * and subclasses hook onProgress and onAutoCompletion.
 */
package com.valtevex.adsdk.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A small video view: a TextureView, a thumbnail and a start/pause button over JZMediaManager's shared MediaPlayer. */
public class JZVideoPlayer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Starts as NORMAL; onClick chooses its action from this value.
     */
    public int currentState = CURRENT_STATE_NORMAL;
    public String url;
    public ImageView startButton, thumbImageView;
    protected TextureView textureView;

    /**
     * Reposts itself every 300 ms only while PLAYING; leaving that state both fails this check and
     * removes any pending post.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING) {
                int progress = JZMediaManager.getProgress();
                // A -1 from getProgress, meaning no player or an unknown duration, skips the
                // callback but keeps polling.
                if (progress >= 0) {
                    onProgress(progress);
                }
                postDelayed(this, 300);
            }
        }
    };

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Children added later draw on top, so the stacking is video, then thumbnail, then button.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setScaleType(ImageView.ScaleType.CENTER);
        startButton.setBackgroundColor(0x99000000);
        startButton.setOnClickListener(this);
        // 56 dp converted to pixels with truncation, giving 168 at density 3.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setUp(String url) {
        // Setting a new url on the view that is playing first stops playback, so the old video
        // does not continue under the new thumbnail.
        if (JZVideoPlayerManager.getCurrentJzvd() == this) {
            releaseAllVideos();
        }
        this.url = url;
        // onVideoSize may have shrunk the texture to the previous video's shape; this restores
        // full size.
        if (textureView.getLayoutParams().width != LayoutParams.MATCH_PARENT) {
            textureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        onStateNormal();
    }

    @Override
    public void onClick(View v) {
        // PLAYING pauses, PAUSE resumes, PREPARING cancels by releasing everything, and NORMAL,
        // AUTO_COMPLETE or ERROR start again from scratch.
        if (currentState == CURRENT_STATE_PLAYING) {
            JZMediaManager.pause();
            onStatePause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onStatePlaying();
            JZMediaManager.start();
        } else if (currentState == CURRENT_STATE_PREPARING) {
            releaseAllVideos();
        } else {
            startVideo();
        }
    }

    public void startVideo() {
        // After completeAll, the old MediaPlayer is released and this view is registered as
        // current before prepare, so callbacks from the new player reach this view.
        JZVideoPlayerManager.completeAll();
        JZMediaManager.instance().releaseMediaPlayer();
        JZVideoPlayerManager.setCurrentJzvd(this);
        JZVideoPlayerManager.isPlaying = true;
        onStatePreparing();
        // The surface is null when the texture is not ready; onSurfaceTextureAvailable attaches it
        // later because this view is now current.
        JZMediaManager.instance().setSurface(textureView.isAvailable() ? textureView.getSurfaceTexture() : null);
        JZMediaManager.instance().prepare(url);
    }

    public void onStateNormal() {
        currentState = CURRENT_STATE_NORMAL;
        removeCallbacks(progressRunnable);
        thumbImageView.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    public void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(INVISIBLE);
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        JZVideoPlayerManager.isPlaying = true;
        thumbImageView.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
        // Removing before posting keeps a single progress loop, even when PLAYING is entered again
        // from onPrepared or a resume.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
        JZVideoPlayerManager.isPlaying = false;
        removeCallbacks(progressRunnable);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    public void onStateError() {
        // The failed player is released, so the next click goes through startVideo with a fresh
        // one.
        JZMediaManager.instance().releaseMediaPlayer();
        stopped(CURRENT_STATE_ERROR);
    }

    /** The video played to its end; subclasses add what happens next. */
    protected void onAutoCompletion() {
        stopped(CURRENT_STATE_AUTO_COMPLETE);
    }

    private void stopped(int state) {
        currentState = state;
        JZVideoPlayerManager.isPlaying = false;
        removeCallbacks(progressRunnable);
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    /** Called while playing with the progress in percent. */
    protected void onProgress(int progress) {
    }

    /** Fits the video into the view, keeping its aspect ratio. */
    void onVideoSize(int width, int height) {
        // Skips unknown video sizes and a view not yet laid out; the texture keeps its current
        // size.
        if (width <= 0 || height <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 1920x1080 video in a 1080x1080 view gives a scale of 0.5625 and a texture
        // of 1080x607.
        float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        textureView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    /**
     * Returns false unconditionally, so callers never treat the back press as consumed here.
     */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        // The order is to release the MediaPlayer, return the current view to NORMAL, then clear
        // the current slot and the playing flag.
        JZMediaManager.instance().releaseMediaPlayer();
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (player != null) {
            player.onStateNormal();
        }
        JZVideoPlayerManager.setCurrentJzvd(null);
        JZVideoPlayerManager.isPlaying = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only the current view hands its texture to the shared player; textures of other views
        // are ignored.
        if (JZVideoPlayerManager.getCurrentJzvd() == this) {
            JZMediaManager.instance().setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (JZVideoPlayerManager.getCurrentJzvd() == this) {
            JZMediaManager.instance().setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture; for the current view,
        // the Surface built on it was already released by setSurface(null).
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
