package com.valtevex.iconad.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valtevex.adsdk.DataManager;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The icon ad: shows the ad's icon image (iconResId while it loads or when it has none); a tap
 * reports the click and opens the linked ads.
 */
public class AdIconView extends ImageView {

    public AdIconView(final Context context, final String pid, final List<AdResoucesBean> videos, int iconResId) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        final AdResoucesBean icon = videos.get(0);
        String url = icon.getCtabanner() != null ? icon.getCtabanner().getIcon() : null;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(iconResId)
                .showImageForEmptyUri(iconResId)
                .showImageOnFail(iconResId)
                .build();
        ImageLoader.getInstance().displayImage(url, this, options);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.clk(context, icon, pid);
                AlgorSdk.ClickToInterstitial(context, pid, videos);
            }
        });
    }
}
