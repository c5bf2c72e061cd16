/*
 * Holds the SDK's shared static state and moves data between the server, the LitePal ad table and
 * the ad screens. upMessageInfo stores the placement configuration, getADdata saves each
 * placement's ads and queues their files, and the query methods return only downloaded ads,
 * ordered by a play count that imp raises. Reports (inst, imp, clk, like, hb, log) all go through
 * post, which adds the current from, currentPlace and igid, so callers set these and call
 * dealLocalIgid for each ad screen before reporting. Only the config and ad fetches forward their
 * failures to upLog.
 */
package com.valtevex.adsdk;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.Utils.Utils;
import com.valtevex.adsdk.modul.ConfigBean;
import com.valtevex.adsdk.modul.HbData;
import com.valtevex.adsdk.modul.PausePageConfig;
import com.valtevex.adsdk.modul.UnityApi;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.callback.SimpleCallBack;
import com.valtevex.adsdk.zhouyou.http.exception.ApiException;
import com.valtevex.adsdk.zhouyou.http.request.PostRequest;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.LogUtils;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The SDK's data: the server calls (config, ads, reports) and the queries over the stored ads. */
public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Fewest plays first; among equal counts, the one played longest ago comes first.
     */
    private static final String ORDER_LEAST_PLAYED = "playTime asc, lastPlayTime asc";

    public static String lid = "";
    public static String gaid = "";
    public static boolean isLimitAdTrackingEnabled;
    public static ConfigBean configBean;
    public static PausePageConfig pausePageConfig;
    public static PausePageConfig backPageConfig;
    public static UnityApi unityApi;
    public static String currentPlace = "";
    public static String from = "";
    /**
     * Each report of a non-null bean appends it to the matching list.
     */
    public static List<AdResoucesBean> beans_inst = new ArrayList<>();
    public static List<AdResoucesBean> beans_imp = new ArrayList<>();
    public static List<AdResoucesBean> beans_clk = new ArrayList<>();

    /** Impression group id of the current ad screen. */
    private static String igid = "";

    /** The params every request carries. */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // Values missing from storage or from Build go out as empty strings.
        params.put("appid", (String) SPUtils.getData(context, Constant.SP_ALGOR_APP_ID, ""));
        params.put("gaid", orEmpty(gaid));
        params.put("lid", orEmpty(lid));
        params.put("sdk_version", AlgorSdk.GetSdkVersion());
        params.put("package", context.getPackageName());
        params.put("os_version", orEmpty(Build.VERSION.RELEASE));
        params.put("model", orEmpty(Build.MODEL));
        params.put("ip", (String) SPUtils.getData(context, Constant.SP_IP, ""));
        String lat = (String) SPUtils.getData(context, "lat", "");
        String lng = (String) SPUtils.getData(context, "lng", "");
        // Location is sent only when both halves are stored, as getLocation saves them.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            params.put("lat", lat);
            params.put("lng", lng);
        }
        return params;
    }

    /** Tells the server that the advertising id changed. */
    public static void info(Context context, String oldGaid) {
        // Only old_gaid is passed; context is unused.
        post(Constant.API_URL_INFO, null, "old_gaid", oldGaid);
    }

    /** Keeps the last known location for the common params. The caller checks the permission. */
    public static void getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the fix with the newest time wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                SPUtils.saveData(context, "lat", String.valueOf(best.getLatitude()));
                SPUtils.saveData(context, "lng", String.valueOf(best.getLongitude()));
            }
        } catch (SecurityException e) {
            // Thrown without location permission; the stored coordinates are then left as they
            // were.
            LogUtils.e(TAG, "getLocation: " + e.getMessage());
        }
    }

    /** Sends the start message and keeps the configuration (placements) the server answers. */
    public static void upMessageInfo(final Context context, String msg) {
        // Errors of this request are also sent to upLog.
        EasyHttp.get(Constant.API_URL_START).params("msg", msg).execute(new Answer(Constant.API_URL_START, true) {
            @Override
            void handle(String s) throws Exception {
                JSONObject data = new JSONObject(s).optJSONObject("data");
                ConfigBean config = data == null ? null : GsonUtil.parseJsonWithGson(data.toString(), ConfigBean.class);
                // Without a data object, or when parsing gives null, the previous configBean
                // stays; a good one is also saved as raw JSON.
                if (config != null) {
                    configBean = config;
                    SPUtils.saveData(context, Constant.SP_CONFIG_NAME, data.toString());
                }
            }
        });
    }

    /**
     * The stack trace is written into a string and sent as the log text.
     */
    public static void upLog(Throwable throwable, String headSuffix) {
        StringWriter writer = new StringWriter();
        // A null throwable sends an empty log.
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(writer));
        }
        upLog(writer.toString(), headSuffix);
    }

    /** Sends a log line to the server; never throws, also before the HTTP layer is set up. */
    public static void upLog(String log, String headSuffix) {
        LogUtils.e(TAG, "upLog: " + log);
        // post reports with upLogErrors false, so a failed log upload is only logged and cannot
        // call upLog again.
        post(Constant.API_URL_LOG, null, "head", headSuffix, "log", log, "place", currentPlace);
    }

    /** Fetches the ads of a placement, stores the new ones and downloads the files not yet on the device. */
    public static void getADdata(final Context context, Adsense adsense) {
        if (adsense == null) {
            return;
        }
        EasyHttp.get(Constant.API_URL_GET_AD)
                .params("placement_id", adsense.getPlacement_id())
                .params("placement_type", adsense.getPlacement_type())
                .params("placement_orientation", adsense.getPlacement_orientation())
                .execute(new Answer(Constant.API_URL_GET_AD, true) {
                    @Override
                    void handle(String s) throws Exception {
                        // Only the data array is read; an answer without it stores nothing.
                        JSONArray data = new JSONObject(s).optJSONArray("data");
                        List<AdResoucesBean> ads = data == null ? null : GsonUtil.GsonToList(data.toString(), AdResoucesBean.class);
                        if (ads != null) {
                            saveAds(context, ads);
                        }
                    }
                });
    }

    private static void saveAds(Context context, List<AdResoucesBean> ads) {
        List<AdResoucesBean> toDownload = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (AdResoucesBean ad : ads) {
            // Skips empty cids and cids repeated within one answer; seen.add returns false for a
            // cid already met.
            if (TextUtils.isEmpty(ad.getCid()) || !seen.add(ad.getCid())) {
                continue;
            }
            List<AdResoucesBean> stored = DataSupport.where("cid = ?", ad.getCid()).find(AdResoucesBean.class);
            // A new ad gets its save time, which clearLocalData sorts by, and the undownloaded
            // state; it is read back so that the stored row is what gets queued.
            if (stored.isEmpty()) {
                ad.setTime(System.currentTimeMillis());
                ad.setResouceState(Constant.STATE_AD_UNDOWNLOAD);
                ad.save();
                stored = DataSupport.where("cid = ?", ad.getCid()).find(AdResoucesBean.class);
            }
            for (AdResoucesBean bean : stored) {
                // Stored rows not yet downloaded are queued again, so a download that never
                // finished is retried on the next fetch.
                if (bean.getResouceState() != Constant.STATE_AD_DOWNLOAD) {
                    toDownload.add(bean);
                }
            }
        }
        DownloadVideoManager.instance(context).checkVideoFiles(toDownload, false);
    }

    /** Downloaded ads of the placement's type and orientation, least played first. */
    public static List<AdResoucesBean> getAdByAdsense(Context context, Adsense adsense) {
        // A null adsense yields an empty list in downloaded.
        return downloaded(context, adsense, adsense == null ? null : orEmpty(adsense.getPlacement_type()));
    }

    /** Downloaded icon ads of the placement's orientation, least played first; strict: only the ones never played. */
    public static List<AdResoucesBean> getIconAdByAdsense(Context context, Adsense adsense, boolean strict) {
        List<AdResoucesBean> result = downloaded(context, adsense, Constant.TYPE_AD_ICON);
        // strict is part of the loop condition, so with strict false the loop does not run and
        // every ad stays.
        for (Iterator<AdResoucesBean> it = result.iterator(); strict && it.hasNext(); ) {
            if (it.next().getPlayTime() != 0) {
                it.remove();
            }
        }
        return result;
    }

    /** The first downloaded ad the icon links to, or null. */
    public static AdResoucesBean getLinkAdByIcon(Context context, AdResoucesBean icon, Adsense adsense) {
        // A null icon or an empty assistant_ gives no cids and a null result; cids are tried in
        // their listed order, and adsense is unused.
        for (String cid : getCidsFromAssistant(icon == null ? null : icon.getAssistant_())) {
            AdResoucesBean linked = first(DataSupport.where("cid = ? and resouceState = ?", cid, String.valueOf(Constant.STATE_AD_DOWNLOAD))
                    .find(AdResoucesBean.class));
            if (linked != null) {
                return linked;
            }
        }
        return null;
    }

    /** Downloaded interstitial ads of the placement's orientation other than the linked one, least played first. */
    public static List<AdResoucesBean> getFillAdByicon(Context context, Adsense adsense, String linkCid) {
        List<AdResoucesBean> result = downloaded(context, adsense, Constant.TYPE_AD_INTERSTITIAL);
        for (Iterator<AdResoucesBean> it = result.iterator(); it.hasNext(); ) {
            AdResoucesBean bean = it.next();
            // TextUtils.equals is null-aware: a null linkCid removes only ads whose cid is also
            // null.
            if (TextUtils.equals(bean.getCid(), linkCid)) {
                it.remove();
            }
        }
        return result;
    }

    /** Downloaded ads of the type whose orientation is the placement's, least played first. */
    private static List<AdResoucesBean> downloaded(Context context, Adsense adsense, String adType) {
        List<AdResoucesBean> result = new ArrayList<>();
        if (adsense == null) {
            return result;
        }
        // Placement and ad orientations both go through supportAuto, so they are compared in the
        // same form.
        int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
        for (AdResoucesBean bean : leastPlayedFirst(adType)) {
            if (AppUtils.supportAuto(context, bean.getOrientation()) == orientation) {
                result.add(bean);
            }
        }
        return result;
    }

    private static List<AdResoucesBean> leastPlayedFirst(String adType) {
        String state = String.valueOf(Constant.STATE_AD_DOWNLOAD);
        // Only rows in STATE_AD_DOWNLOAD come back, so ads from saveAds appear here only once
        // their state is set to downloaded.
        return DataSupport.where("adType = ? and resouceState = ?", adType, state)
                .order(ORDER_LEAST_PLAYED).find(AdResoucesBean.class);
    }

    /** The cids in an icon's assistant_ text ("c1, c2"). */
    public static String[] getCidsFromAssistant(String assistant) {
        List<String> cids = new ArrayList<>();
        // Example: " c1, ,c2" splits into " c1", " " and "c2", which gives c1 and c2 after
        // trimming and dropping the blank.
        for (String cid : TextUtils.isEmpty(assistant) ? new String[0] : assistant.split(",")) {
            if (!cid.trim().isEmpty()) {
                cids.add(cid.trim());
            }
        }
        return cids.toArray(new String[0]);
    }

    public static AdResoucesBean getInsertAd() {
        // No orientation filter here: the least played downloaded ad of this type, or null.
        return first(leastPlayedFirst(Constant.TYPE_AD_INSERT));
    }

    public static AdResoucesBean getBannerAd() {
        return first(leastPlayedFirst(Constant.TYPE_AD_BANNER));
    }

    /**
     * Null for an empty list.
     */
    private static AdResoucesBean first(List<AdResoucesBean> beans) {
        return beans.isEmpty() ? null : beans.get(0);
    }

    /** Every stored ad. */
    public static List<AdResoucesBean> getLocalAD() {
        return DataSupport.findAll(AdResoucesBean.class);
    }

    public static void delResoucesByFile(String file) {
        // Deletes rows only; the files stay.
        DataSupport.deleteAll(AdResoucesBean.class, "file = ?", file);
    }

    /** Install report; bean is null for the shortcut's game list. */
    public static void inst(Context context, AdResoucesBean bean, String pid) {
        report(Constant.API_URL_INST, bean, pid, beans_inst);
    }

    /** Impression report; also counts the ad's play, as AlgorSdk.createIconView does for an icon. */
    public static void imp(Context context, AdResoucesBean bean, String pid) {
        if (bean != null) {
            // Example: a bean played 2 times becomes 3, with lastPlayTime now, so least-played
            // queries list it after the ads with 2 plays or fewer.
            bean.setPlayTime(bean.getPlayTime() + 1);
            bean.setLastPlayTime(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("playtime", bean.getPlayTime());
            values.put("lastPlayTime", bean.getLastPlayTime());
            // Updates every row with this cid, not just this bean's row.
            DataSupport.updateAll(AdResoucesBean.class, values, "cid = ?", String.valueOf(bean.getCid()));
        }
        report(Constant.API_URL_IMP, bean, pid, beans_imp);
    }

    public static void clk(Context context, AdResoucesBean bean, String pid) {
        report(Constant.API_URL_CLK, bean, pid, beans_clk);
    }

    /** Like report, or with like false the unlike (hate) report. */
    public static void like(Context context, AdResoucesBean bean, String pid, boolean like) {
        // A null list keeps likes out of the sent lists.
        report(like ? Constant.API_URL_LIKE : Constant.API_URL_UNLIKE, bean, pid, null);
    }

    /** Heartbeat of an ad screen: its motions and impressions as the JSON body. */
    public static void hb(Context context, HbData hbData) {
        if (hbData != null) {
            // The whole HbData goes as the JSON body and the context fields as params; a null
            // hbData sends nothing.
            post(Constant.API_URL_HB, new Gson().toJson(hbData), "from", from, "place", currentPlace, "igid", igid);
        }
    }

    /** Starts a new impression group (one per ad screen). */
    public static void dealLocalIgid() {
        igid = UUID.randomUUID().toString();
    }

    public static String getIgid() {
        return igid;
    }

    /** Keeps at most Constant.AD_CASH_SIZE stored ads: the oldest beyond it lose their row and files. */
    public static void clearLocalData(Context context) {
        // Copied into a new list so it can be sorted.
        List<AdResoucesBean> beans = new ArrayList<>(getLocalAD());
        if (beans.size() <= Constant.AD_CASH_SIZE) {
            return;
        }
        Collections.sort(beans, new Comparator<AdResoucesBean>() {
            @Override
            public int compare(AdResoucesBean t1, AdResoucesBean t2) {
                // The reversed arguments sort the newest save time first, so the tail past
                // AD_CASH_SIZE holds the oldest; with 12 ads and a limit of 10, the two oldest go.
                return Long.compare(t2.getTime(), t1.getTime());
            }
        });
        // Each old ad loses its video and bitmap through DownloadVideoManager before its row is
        // deleted.
        for (AdResoucesBean bean : beans.subList(Constant.AD_CASH_SIZE, beans.size())) {
            DownloadVideoManager.instance(context).delectFile(bean.getFile());
            DownloadVideoManager.instance(context).delectBitmap(bean.getFile());
            // Deleting by cid removes every row that shares that cid.
            DataSupport.deleteAll(AdResoucesBean.class, "cid = ?", orEmpty(bean.getCid()));
        }
    }

    /** An ad report; the bean (if any) is also kept in the list. */
    private static void report(String url, AdResoucesBean bean, String pid, List<AdResoucesBean> sent) {
        if (bean == null) {
            // Without a bean only pid and the context fields are sent, with no cid, iid or seq.
            post(url, null, "pid", pid, "from", from, "place", currentPlace, "igid", igid);
            return;
        }
        if (sent != null) {
            sent.add(bean);
        }
        // seq is the bean's playOrder, which CardAdapter sets to the card's position.
        post(url, null, "cid", bean.getCid(), "iid", bean.getIid(), "seq", String.valueOf(bean.getPlayOrder()),
                "pid", pid, "from", from, "place", currentPlace, "igid", igid);
    }

    /** A report POST of the params (key, value, key, value...); failures are only logged. */
    private static void post(String url, String json, String... params) {
        // json is null for the form-style reports; hb is the caller that sends a body.
        PostRequest request = EasyHttp.post(url).upJson(json);
        // params must come in key and value pairs; an odd count would read past the end of the
        // array.
        for (int i = 0; i < params.length; i += 2) {
            request.params(params[i], params[i + 1]);
        }
        request.execute(new Answer(url, false));
    }

    /** Logs the answer and hands it to handle; handle's failures, and with upLogErrors the request's, go to upLog. */
    private static class Answer extends SimpleCallBack<String> {
        private final String url;
        private final boolean upLogErrors;

        Answer(String url, boolean upLogErrors) {
            this.url = url;
            this.upLogErrors = upLogErrors;
        }

        /**
         * Reports keep this empty handle, so their answers are only logged.
         */
        void handle(String s) throws Exception {
        }

        @Override
        public void onError(ApiException e) {
            // Every failure is logged; only requests created with upLogErrors true forward it to
            // upLog.
            LogUtils.e(TAG, url + " failed: " + e.getMessage());
            if (upLogErrors) {
                upLog(e, Utils.getHeadSuffix());
            }
        }

        @Override
        public void onSuccess(String s) {
            LogUtils.d(TAG, url + ": " + s);
            try {
                // Parse errors in handle go to upLog instead of escaping into the HTTP callback.
                handle(s);
            } catch (Exception e) {
                upLog(e, Utils.getHeadSuffix());
            }
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
