/*
 * Places a banner image ad on the activity's content frame at a pixel size and offset, and reports
 * an impression as soon as it is added. A tap on the image reports the click for the same
 * placement id with an empty motion list.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtevex.adsdk.CountManager;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A banner ad image of a given size at a given place in the activity; a new banner replaces the
 * one shown before. A tap is the ad's click.
 */
public class BannerADView extends ImageView {

    private BannerADView(final Activity activity, final String pid, final AdResoucesBean bean) {
        super(activity);
        setScaleType(ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(InsertActivity.imageUri(activity, bean), this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CountManager.getInstance().clicIMG(activity, bean, pid, new ArrayList<Motion>());
            }
        });
    }

    public static void show(Activity activity, String pid, AdResoucesBean bean, int width, int height, int x, int y) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counts down from the last child so that removeViewAt does not shift the indices still to
        // be checked; every earlier banner goes, whatever its placement.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof BannerADView) {
                content.removeViewAt(i);
            }
        }
        // Width and height are in pixels. x and y become the left and top margins, so x=0, y=100
        // puts the banner 100 px below the content frame's top edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        content.addView(new BannerADView(activity, pid, bean), params);
        DataManager.imp(activity, bean, pid);
    }
}
