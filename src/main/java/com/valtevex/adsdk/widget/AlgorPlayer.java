/*
 * Extends the standard player for ad videos. set binds an ad, a placement id and a heartbeat
 * Creatives record, resets like and hate, hides the end page and calls setUp with the path. On the
 * first playing state after each set it marks the creative started and reports one impression.
 * Progress feeds the optional bar and the creative, and completion marks the end, shows the end
 * page and calls the listener. Touches go only to a gesture detector, where a double tap calls the
 * double-click listener.
 */
package com.valtevex.adsdk.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.Interface.DoubleClickListener;
import com.valtevex.adsdk.Interface.VideoPlayStateListener;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.jzvd.JZVideoPlayerStandard;
import com.valtevex.adsdk.modul.Creatives;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.sdk.bean.AdResoucesBean;

/** The ad video player: impression, heartbeat creative, end page, listener, double tap = click; like and hate in galleries. */
public class AlgorPlayer extends JZVideoPlayerStandard {
    /**
     * Public image buttons; each draws its first drawable while selected and its second otherwise
     * (see button).
     */
    public ImageView like, hate;
    private AdResoucesBean bean;
    private String pid;
    private Creatives creatives;
    private VideoPlayStateListener listener;
    private DoubleClickListener doubleClickListener;
    private ProgressBar progressBar;
    /**
     * Ensures the impression is reported only once per set, even when pausing and resuming enters
     * the playing state again.
     */
    private boolean impReported;
    private GestureDetector gestureDetector;

    public AlgorPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to pixels for the 40 dp buttons and the 8 dp corner radius; at density 2.0
        // these are 80 px and 16 px.
        final float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        like = button(context, android.R.drawable.btn_star_big_on, android.R.drawable.btn_star_big_off);
        hate = button(context, android.R.drawable.ic_delete, android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(like, size, size);
        buttons.addView(hate, size, size);
        // The three-argument LayoutParams carries the gravity that pins the like-and-hate column
        // to the player's bottom-right corner, over the video.
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed so the detector keeps receiving the gesture and
                // can recognize a double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onItemDoubleClick(AlgorPlayer.this);
                }
                return true;
            }
        });
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current width and height each time the outline is asked for, so
                // the rounded corners follow the view's size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8 * density);
            }
        });
        setClipToOutline(true);
    }

    private ImageView button(Context context, int selectedRes, int normalRes) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable picks the first matching entry, so the selected state
        // must come before the empty catch-all state.
        drawable.addState(new int[]{android.R.attr.state_selected}, context.getDrawable(selectedRes));
        drawable.addState(new int[0], context.getDrawable(normalRes));
        ImageView view = new ImageView(context);
        view.setImageDrawable(drawable);
        return view;
    }

    /** Binds the player to an ad; type null (the full-screen page) hides like and hate. */
    public void set(AdResoucesBean bean, String path, String pid, Creatives creatives, GalleryType type, VideoPlayStateListener listener) {
        this.bean = bean;
        this.pid = pid;
        this.creatives = creatives;
        this.listener = listener;
        // Clearing the flag lets a reused player report the impression for the newly bound ad.
        impReported = false;
        // Like starts from the ad's stored flag, while hate always starts cleared.
        like.setSelected(bean.isLike());
        hate.setSelected(false);
        ((View) like.getParent()).setVisibility(type == null ? GONE : VISIBLE);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        // Runs before setUp so the end page is hidden and loaded with this ad's content before
        // playback begins.
        prepareEndPage();
        setUp(path);
    }

    public void setNeedRoundCorner(boolean needRoundCorner) {
        setClipToOutline(needRoundCorner);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setOnDoubleCliclListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector and the inherited touch handling is not called; because
        // onDown returns true, every gesture is consumed here.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Hides the end page whenever playback enters the playing state, e.g. on a replay after
        // completion.
        showEndPage(GONE);
        if (!impReported && bean != null) {
            impReported = true;
            if (creatives != null) {
                creatives.setStart("true");
            }
            DataManager.imp(getContext(), bean, pid);
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (creatives != null) {
            // Stored as text: progress 42 becomes "42".
            creatives.setProgress(String.valueOf(progress));
        }
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        // Forces 100 so the bar and the creative read full even when the last progress callback
        // reported less.
        onProgress(100);
        if (creatives != null) {
            creatives.setEnd("true");
        }
        showEndPage(VISIBLE);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** Shows or hides the end page of this player's list item: R.id.endpage (an image) or R.id.endweb (a web view). */
    private View showEndPage(int visibility) {
        View item = this;
        // Climbs to the direct child of the enclosing RecyclerView, or to the topmost view when
        // there is none, so the lookup searches the whole list item rather than only the player.
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        View endPage = item.findViewById(R.id.endpage);
        // R.id.endpage takes precedence; endweb is looked up only when endpage is absent.
        endPage = endPage != null ? endPage : item.findViewById(R.id.endweb);
        if (endPage != null) {
            endPage.setVisibility(visibility);
        }
        // Returns null when the item has neither view, and callers then skip the end page.
        return endPage;
    }

    private void prepareEndPage() {
        View endPage = showEndPage(GONE);
        // Without an end page or a ctabanner there is nothing to load; the end page has already
        // been hidden by the call above.
        if (endPage == null || bean.getCtabanner() == null) {
            return;
        }
        if (endPage instanceof ImageView) {
            ImageLoader.getInstance().displayImage(bean.getCtabanner().getIcon(), (ImageView) endPage);
        } else if (endPage instanceof WebView) {
            // String.valueOf turns a null title into "null", and htmlEncode escapes the title so
            // it is shown as text, not markup.
            String title = TextUtils.htmlEncode(String.valueOf(bean.getCtabanner().getTitle()));
            ((WebView) endPage).loadData(title, "text/html", "utf-8");
            // a web view keeps its taps: a tap is the end page's click
            endPage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP calls performClick, so one tap gives one click; returning
                    // true consumes every event, so the page cannot scroll or follow links.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
                }
            });
        }
    }
}
