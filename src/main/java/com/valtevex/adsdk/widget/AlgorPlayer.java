package com.valtevex.adsdk.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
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

/**
 * The ad video player: reports the impression when playback starts, fills the heartbeat's
 * creative, shows the card's end page at the end and tells the listener; double tap is the ad
 * click. like and hate sit at its lower right in galleries.
 */
public class AlgorPlayer extends JZVideoPlayerStandard {
    public ImageView like, hate;
    private AdResoucesBean bean;
    private String pid;
    private Creatives creatives;
    private VideoPlayStateListener listener;
    private DoubleClickListener doubleClickListener;
    private ProgressBar progressBar;
    private boolean impReported;
    private float cornerRadius;
    private GestureDetector gestureDetector;

    public AlgorPlayer(Context context) {
        super(context);
        init(context);
    }

    public AlgorPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        int size = (int) (40 * density);
        like = button(context, android.R.drawable.btn_star_big_on, android.R.drawable.btn_star_big_off);
        hate = button(context, android.R.drawable.ic_delete, android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(like, new LinearLayout.LayoutParams(size, size));
        LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(size, size);
        hateParams.topMargin = (int) (8 * density);
        buttons.addView(hate, hateParams);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        params.setMargins(0, 0, (int) (8 * density), (int) (8 * density));
        addView(buttons, params);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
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
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    private ImageView button(Context context, int selectedRes, int normalRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, context.getDrawable(selectedRes));
        drawable.addState(new int[0], context.getDrawable(normalRes));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x99000000);
        ImageView view = new ImageView(context);
        view.setImageDrawable(drawable);
        view.setBackground(circle);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }

    /**
     * Binds the player to an ad; type null (the full-screen page) hides like and hate.
     */
    public void set(AdResoucesBean bean, String path, String pid, Creatives creatives, GalleryType type, VideoPlayStateListener listener) {
        this.bean = bean;
        this.pid = pid;
        this.creatives = creatives;
        this.listener = listener;
        impReported = false;
        like.setSelected(bean.isLike());
        hate.setSelected(false);
        ((View) like.getParent()).setVisibility(type == null ? GONE : VISIBLE);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        prepareEndPage();
        setUp(path);
    }

    public void setNeedRoundCorner(boolean needRoundCorner) {
        setClipToOutline(needRoundCorner);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setMax(100);
    }

    public void setOnDoubleCliclListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        View endPage = findEndPage();
        if (endPage != null) {
            endPage.setVisibility(GONE);
        }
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
            creatives.setProgress(String.valueOf(progress));
        }
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        onProgress(100);
        if (creatives != null) {
            creatives.setEnd("true");
        }
        View endPage = findEndPage();
        if (endPage != null) {
            endPage.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * The end page of this player's list item: R.id.endpage (an image) or R.id.endweb (a web view).
     */
    private View findEndPage() {
        View item = this;
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        View endPage = item.findViewById(R.id.endpage);
        return endPage != null ? endPage : item.findViewById(R.id.endweb);
    }

    private void prepareEndPage() {
        View endPage = findEndPage();
        if (endPage == null || bean.getCtabanner() == null) {
            return;
        }
        endPage.setVisibility(GONE);
        AdResoucesBean.Ctabanner banner = bean.getCtabanner();
        if (endPage instanceof ImageView) {
            ImageLoader.getInstance().displayImage(banner.getIcon(), (ImageView) endPage);
        } else if (endPage instanceof WebView) {
            String html = "<html><body style='background:#000;color:#fff;text-align:center;font-family:sans-serif;padding-top:30%'>"
                    + "<img src='" + enc(banner.getIcon()) + "' width='96' height='96'/>"
                    + "<h2>" + enc(banner.getTitle()) + "</h2>"
                    + "<p>" + enc(banner.getDescription()) + "</p>"
                    + "<p style='display:inline-block;background:#2E7D32;padding:12px 32px;border-radius:8px'>"
                    + enc(banner.getCta()) + "</p></body></html>";
            ((WebView) endPage).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // A web view keeps its taps; the end page is one button, so a tap is its click.
            endPage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
                }
            });
        }
    }

    private static String enc(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
