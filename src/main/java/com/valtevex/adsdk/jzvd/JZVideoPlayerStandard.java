/*
 * Concrete JZVideoPlayer that only passes the layout-inflation constructor through and adds no
 * behavior of its own.
 */
package com.valtevex.adsdk.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
