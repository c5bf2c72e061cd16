package com.valtevex.iconad;

import android.content.Context;

import com.valtevex.iconad.widgets.AdIconView;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.List;

/** Builds the views of icon ads. */
public class AlgortechAdApi {

    /** The icon view of an icon ad: videos.get(0) is the icon ad, the rest its linked ads. */
    public static AdIconView createIconView(Context context, String pid, List<AdResoucesBean> videos, int iconResId) {
        return new AdIconView(context, pid, videos, iconResId);
    }
}
