/*
 * Helpers an ad SDK calls around user actions: pinning a launcher shortcut, opening or silently
 * loading ad links, reading assets, choosing an orientation code, and fetching then installing an
 * apk. startDownload saves the apk in DownloadVideoManager's LOCAL_PATH under getVideoNameByUrl.
 * When the download completes it calls install, which finds the same file through
 * getVideoPathByUrl and hands it to the package installer through a FileProvider URI. addShortcut
 * keeps a flag in SPUtils so that an accepted request is not repeated. When the permission is
 * missing, it only requests it and returns.
 */
package com.valtevex.adsdk.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.ui.ShortcutActivity;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.DownloadProgressCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
    /**
     * Request code passed to requestPermissions; the code handling the permission result must
     * compare against this same value.
     */
    public static final int REQUEST_INSTALL_SHORTCUT = 123;
    private static final String PERMISSION_INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Preference key for a boolean that is written only when the shortcut request was sent.
     */
    private static final String SP_SHORTCUT_ADDED = "SP_SHORTCUT_ADDED";

    /** Puts a home-screen shortcut to ShortcutActivity, once; asks for the permission first (granted: BaseActivity retries). */
    public static void addShortcut(Activity activity) {
        // getData returns a Boolean because the default is a Boolean, so this cast holds as long
        // as nothing stores another type under the key.
        if ((Boolean) SPUtils.getData(activity, SP_SHORTCUT_ADDED, false)) {
            return;
        }
        // Runtime permission checks exist only from API 23; older systems grant manifest
        // permissions at install and go straight to creating the shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(PERMISSION_INSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{PERMISSION_INSTALL_SHORTCUT}, REQUEST_INSTALL_SHORTCUT);
            return;
        }
        Intent target = new Intent(activity, ShortcutActivity.class).setAction(Intent.ACTION_VIEW);
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        int icon = activity.getApplicationInfo().icon;
        boolean added;
        // From API 26 the pin goes through ShortcutManager; added becomes true only if the
        // launcher supports pinning and the request was sent, otherwise the flag stays unset and a
        // later call tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
            // A fixed shortcut id, so repeated requests refer to the same shortcut.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, "algor_shortcut").setShortLabel(label).setIntent(target);
            // An icon resource of 0 means the application declares no icon, so none is attached.
            if (icon != 0) {
                builder.setIcon(Icon.createWithResource(activity, icon));
            }
            added = manager != null && manager.isRequestPinShortcutSupported()
                    && manager.requestPinShortcut(builder.build(), null);
        } else {
            // Older launchers take a broadcast; the duplicate extra asks them not to add a second
            // copy.
            Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, label.toString())
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra("duplicate", false);
            if (icon != 0) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, icon));
            }
            activity.sendBroadcast(shortcut);
            // A broadcast reports no result, so it is counted as added.
            added = true;
        }
        if (added) {
            SPUtils.saveData(activity, SP_SHORTCUT_ADDED, true);
        }
    }

    /** A bitmap from the assets folder, or null. */
    public static Bitmap getImageFromAssetsFile(Context context, String path) {
        // try-with-resources closes the stream; decodeStream can still return null for data it
        // cannot decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e("AppUtils", "asset not found:", path);
            return null;
        }
    }

    /** Opens the URL in whatever app handles it (browser, store). */
    public static void openLinkBySystem(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // NEW_TASK lets this start from a non-activity context such as the application.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("AppUtils", "no app opens", url);
        }
    }

    /** Loads the URL (a tracking link) in an off-screen WebView, on the main thread. */
    public static void loadUrlByWebView(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                // A WebView must be created and used on the main thread, hence the post below when
                // called from another thread; the view is never attached to a layout.
                WebView webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load.run();
        } else {
            new Handler(Looper.getMainLooper()).post(load);
        }
    }

    /** 1 = landscape, 2 = portrait; anything else follows the screen's current orientation. */
    public static int supportAuto(Context context, String orientation) {
        // For example "1" or "landscape" gives 1, while null or "auto" falls through to the
        // current configuration, so a phone held upright gives 2.
        if ("landscape".equals(orientation) || "1".equals(orientation)) {
            return 1;
        }
        if ("portrait".equals(orientation) || "2".equals(orientation)) {
            return 2;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2;
    }

    /** Opens the apk downloaded from url with the package installer. */
    public static void install(Context context, String url, String pid, AdResoucesBean bean) {
        // The path is derived from the url the same way startDownload derived the save name, so
        // both must be called with the same url.
        File apk = new File(DownloadVideoManager.instance(context).getVideoPathByUrl(url));
        try {
            // The authority must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws IllegalArgumentException; the catch below logs it, just as it
            // logs a missing installer activity.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".algor.fileprovider", apk);
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(uri, "application/vnd.android.package-archive"));
        } catch (RuntimeException e) {
            LogUtils.e("AppUtils", "install failed:", e);
        }
    }

    /** Downloads the apk at url next to the ad files (named from the url, not name), then installs it. */
    public static void startDownload(final Context context, final String url, String name,
                                     final AdResoucesBean bean, final String pid) {
        final DownloadVideoManager manager = DownloadVideoManager.instance(context);
        EasyHttp.downLoad(url)
                .savePath(manager.LOCAL_PATH)
                .saveName(manager.getVideoNameByUrl(url))
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.d("apk download start", url);
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                    }

                    @Override
                    public void onComplete(String path) {
                        // The bean is marked before the installer is launched, so its state
                        // changes even if install only logs a failure.
                        bean.setApkstate(2);
                        install(context, url, pid, bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e("apk download failed", url, e.getMessage());
                        bean.setApkstate(0); // a later tap tries again
                    }
                });
    }
}
