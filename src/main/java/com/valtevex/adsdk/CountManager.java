/*
 * Turns a user's taps on an ad into actions. Ad, CTA and image taps all go through one click path
 * that opens or fetches the ad's install URL, sends a click report and adds a click motion; like
 * and hate send a like report and mark their button. For an apk link, apkstate decides the case: 0
 * allows a download and sets 1, and a file already on the device sets 2 and is installed.
 */
package com.valtevex.adsdk;

import android.content.Context;
import android.view.View;

import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.modul.Motion;
import com.valtevex.adsdk.widget.AlgorPlayer;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.util.List;

/** What the ad screens do on a user action: record the motion, open the ad's click-through, send the report. */
public class CountManager {
    private static CountManager instance;

    public static CountManager getInstance() {
        // Created lazily; the second check under the lock keeps two threads from both creating an
        // instance.
        if (instance == null) {
            synchronized (CountManager.class) {
                if (instance == null) {
                    instance = new CountManager();
                }
            }
        }
        return instance;
    }

    public void addMotion(String type, List<Motion> motions) {
        // A null list means the caller keeps no motions.
        if (motions != null) {
            motions.add(new Motion(type, System.currentTimeMillis()));
        }
    }

    /** Double tap on an ad's video. */
    public void clickAd(Context context, AdResoucesBean bean, View view, String pid, List<Motion> motions) {
        click(context, bean, pid, motions);
    }

    /** Tap on an ad's call-to-action button. */
    public void clickCTA(Context context, AdResoucesBean bean, View view, String pid, List<Motion> motions) {
        click(context, bean, pid, motions);
    }

    /** Tap on an image ad. */
    public void clicIMG(Context context, AdResoucesBean bean, String pid, List<Motion> motions) {
        click(context, bean, pid, motions);
    }

    public void clickLike(Context context, AdResoucesBean bean, AlgorPlayer player, String pid) {
        // A like is sent once per bean, and later taps do nothing.
        if (!bean.isLike()) {
            bean.setLike(true);
            DataManager.like(context, bean, pid, true);
            if (player != null && player.like != null) {
                player.like.setSelected(true);
            }
        }
    }

    public void clickHate(Context context, AdResoucesBean bean, AlgorPlayer player, String pid) {
        // No such guard here: each hate tap sends its own report.
        DataManager.like(context, bean, pid, false);
        if (player != null && player.hate != null) {
            player.hate.setSelected(true);
        }
    }

    /** The click-through: an apk is installed when downloaded, else downloaded once; other links open in the system. */
    private void click(Context context, AdResoucesBean bean, String pid, List<Motion> motions) {
        AdResoucesBean.Ctabanner ctabanner = bean.getCtabanner();
        String url = ctabanner == null ? null : ctabanner.getInstallURL();
        // Any URL containing .apk counts, wherever that text appears in it.
        if (url != null && url.contains(".apk")) {
            if (DownloadVideoManager.instance(context).isExist(url)) {
                bean.setApkstate(2);
                AppUtils.install(context, url, pid, bean);
            } else if (bean.getApkstate() == 0) {
                bean.setApkstate(1);
                AppUtils.startDownload(context, url, null, bean, pid);
                AppUtils.loadUrlByWebView(context, ctabanner.getTrackingURL());
            }
        } else if (url != null) {
            AppUtils.openLinkBySystem(context, url);
            AppUtils.loadUrlByWebView(context, ctabanner.getTrackingURL());
        }
        // Sent for every click, including one with a null URL or a skipped download.
        DataManager.clk(context, bean, pid);
        addMotion("click", motions);
    }
}
