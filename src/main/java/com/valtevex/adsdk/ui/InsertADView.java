/*
 * Shows an insertion image ad as a full-size overlay on the activity's content frame instead of as
 * a separate activity. show moves to the UI thread, removes any earlier overlay, adds the new one
 * and reports the impression under the fixed placement id. A tap on the image reports the click,
 * and the close button takes the overlay out of its parent.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The insertion ad as an overlay over the game's activity: the image (a tap is the click) and a
 * close button that removes the overlay.
 */
public class InsertADView extends FrameLayout {
    /**
     * Fixed placement id used for both the impression and the click, so both are counted against
     * the same placement.
     */
    private static final String PID = "-1";

    private InsertADView(final Activity activity, final AdResoucesBean bean) {
        super(activity);
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.activity_insert, this, true);
        // Touches do not reach the game under the overlay.
        setClickable(true);
        ImageView image = findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(InsertActivity.imageUri(activity, bean), image);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CountManager.getInstance().clicIMG(activity, bean, PID, new ArrayList<Motion>());
            }
        });
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(InsertADView.this);
            }
        });
    }

    public static void show(final Activity activity, final AdResoucesBean bean) {
        // The game may call from its own thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Counts down so that removing a child does not skip the one after it; this leaves
                // at most one overlay in place.
                for (int i = content.getChildCount() - 1; i >= 0; i--) {
                    if (content.getChildAt(i) instanceof InsertADView) {
                        content.removeViewAt(i);
                    }
                }
                content.addView(new InsertADView(activity, bean), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                DataManager.imp(activity, bean, PID);
            }
        });
    }
}
