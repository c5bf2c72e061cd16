package com.valtevex.adsdk;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's data: the server calls (config, ads, reports) and the queries over the stored ads.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    /** Rows ordered least played first. */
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
    public static List<AdResoucesBean> beans_inst = new ArrayList<>();
    public static List<AdResoucesBean> beans_imp = new ArrayList<>();
    public static List<AdResoucesBean> beans_clk = new ArrayList<>();

    /** Impression group id of the current ad screen. */
    private static String igid = "";

    /**
     * The params every request carries.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", (String) SPUtils.getData(context, Constant.SP_ALGOR_APP_ID, ""));
        params.put("gaid", nn(gaid));
        params.put("lid", nn(lid));
        params.put("sdk_version", AlgorSdk.GetSdkVersion());
        params.put("package", context.getPackageName());
        params.put("os_version", nn(Build.VERSION.RELEASE));
        params.put("model", nn(Build.MODEL));
        params.put("ip", (String) SPUtils.getData(context, Constant.SP_IP, ""));
        String lat = (String) SPUtils.getData(context, "lat", "");
        String lng = (String) SPUtils.getData(context, "lng", "");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            params.put("lat", lat);
            params.put("lng", lng);
        }
        return params;
    }

    /**
     * Tells the server that the advertising id changed.
     */
    public static void info(Context context, String oldGaid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("old_gaid", oldGaid);
        post(Constant.API_URL_INFO, params, null);
    }

    /**
     * Keeps the last known location for the common params. The caller checks the permission.
     */
    public static void getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            Location best = null;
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
            LogUtils.e(TAG, "getLocation: " + e.getMessage());
        }
    }

    /**
     * Sends the start message and keeps the configuration (placements) the server answers.
     */
    public static void upMessageInfo(final Context context, String msg) {
        try {
            EasyHttp.get(Constant.API_URL_START)
                    .params("msg", nn(msg))
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            LogUtils.e(TAG, "start failed: " + e.getMessage());
                            upLog(e, Utils.getHeadSuffix());
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.i(TAG, "start: " + s);
                            try {
                                JSONObject data = new JSONObject(s).optJSONObject("data");
                                if (data == null) {
                                    LogUtils.e(TAG, "start: no config");
                                    return;
                                }
                                ConfigBean config = GsonUtil.parseJsonWithGson(data.toString(), ConfigBean.class);
                                if (config != null) {
                                    configBean = config;
                                    SPUtils.saveData(context, Constant.SP_CONFIG_NAME, data.toString());
                                }
                            } catch (Exception e) {
                                upLog(e, Utils.getHeadSuffix());
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "start not sent: " + e.getMessage());
        }
    }

    public static void upLog(Throwable throwable, String headSuffix) {
        StringWriter writer = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(writer));
        }
        upLog(writer.toString(), headSuffix);
    }

    /**
     * Sends a log line to the server; never throws, also before the HTTP layer is set up.
     */
    public static void upLog(String log, String headSuffix) {
        LogUtils.e(TAG, "upLog: " + log);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("head", headSuffix);
        params.put("log", log);
        params.put("place", currentPlace);
        post(Constant.API_URL_LOG, params, null);
    }

    /**
     * Fetches the ads of a placement, stores the new ones and downloads the files not yet on the
     * device.
     */
    public static void getADdata(final Context context, Adsense adsense) {
        if (adsense == null) {
            return;
        }
        try {
            EasyHttp.get(Constant.API_URL_GET_AD)
                    .params("placement_id", nn(adsense.getPlacement_id()))
                    .params("placement_type", nn(adsense.getPlacement_type()))
                    .params("placement_orientation", nn(adsense.getPlacement_orientation()))
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            LogUtils.e(TAG, "getad failed: " + e.getMessage());
                            upLog(e, Utils.getHeadSuffix());
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.i(TAG, "getad: " + s);
                            try {
                                saveAds(context, s);
                            } catch (Exception e) {
                                upLog(e, Utils.getHeadSuffix());
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "getad not sent: " + e.getMessage());
        }
    }

    private static void saveAds(Context context, String response) throws Exception {
        JSONArray data = new JSONObject(response).optJSONArray("data");
        if (data == null) {
            LogUtils.e(TAG, "getad: no ads");
            return;
        }
        List<AdResoucesBean> ads = GsonUtil.GsonToList(data.toString(), AdResoucesBean.class);
        if (ads == null) {
            return;
        }
        List<AdResoucesBean> toDownload = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (AdResoucesBean ad : ads) {
            if (TextUtils.isEmpty(ad.getCid()) || !seen.add(ad.getCid())) {
                continue;
            }
            List<AdResoucesBean> stored = DataSupport.where("cid = ?", ad.getCid()).find(AdResoucesBean.class);
            if (stored.isEmpty()) {
                ad.setTime(System.currentTimeMillis());
                ad.setResouceState(Constant.STATE_AD_UNDOWNLOAD);
                ad.save();
                stored = DataSupport.where("cid = ?", ad.getCid()).find(AdResoucesBean.class);
            }
            for (AdResoucesBean bean : stored) {
                if (bean.getResouceState() != Constant.STATE_AD_DOWNLOAD) {
                    toDownload.add(bean);
                }
            }
        }
        DownloadVideoManager.instance(context).checkVideoFiles(toDownload, false);
    }

    /**
     * Downloaded ads of the placement's type and orientation, least played first.
     */
    public static List<AdResoucesBean> getAdByAdsense(Context context, Adsense adsense) {
        List<AdResoucesBean> result = new ArrayList<>();
        if (adsense == null) {
            return result;
        }
        String type = adsense.getPlacement_type();
        if (Constant.PID_BACK.equals(adsense.getPlacement_id()) || Constant.PID_INSERT_GALLERY.equals(adsense.getPlacement_id())) {
            type = Constant.TYPE_AD_INTERSTITIAL;
        }
        List<AdResoucesBean> beans = DataSupport.where("adType = ? and resouceState = ?", nn(type), String.valueOf(Constant.STATE_AD_DOWNLOAD))
                .order(ORDER_LEAST_PLAYED).find(AdResoucesBean.class);
        int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
        for (AdResoucesBean bean : beans) {
            if (AppUtils.supportAuto(context, bean.getOrientation()) == orientation) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Downloaded icon ads of the placement's orientation, least played first; strict: only the
     * ones never played.
     */
    public static List<AdResoucesBean> getIconAdByAdsense(Context context, Adsense adsense, boolean strict) {
        List<AdResoucesBean> result = new ArrayList<>();
        if (adsense == null) {
            return result;
        }
        List<AdResoucesBean> beans = DataSupport.where("adType = ? and resouceState = ?", Constant.TYPE_AD_ICON, String.valueOf(Constant.STATE_AD_DOWNLOAD))
                .order(ORDER_LEAST_PLAYED).find(AdResoucesBean.class);
        int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
        for (AdResoucesBean bean : beans) {
            if (AppUtils.supportAuto(context, bean.getOrientation()) == orientation && (!strict || bean.getPlayTime() == 0)) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * The first downloaded ad the icon links to, or null.
     */
    public static AdResoucesBean getLinkAdByIcon(Context context, AdResoucesBean icon, Adsense adsense) {
        if (icon == null) {
            return null;
        }
        for (String cid : getCidsFromAssistant(icon.getAssistant_())) {
            List<AdResoucesBean> beans = DataSupport.where("cid = ? and resouceState = ?", cid, String.valueOf(Constant.STATE_AD_DOWNLOAD))
                    .find(AdResoucesBean.class);
            if (!beans.isEmpty()) {
                return beans.get(0);
            }
        }
        return null;
    }

    /**
     * Downloaded non-icon ads of the placement's orientation other than the linked one, least
     * played first.
     */
    public static List<AdResoucesBean> getFillAdByicon(Context context, Adsense adsense, String linkCid) {
        List<AdResoucesBean> result = new ArrayList<>();
        if (adsense == null) {
            return result;
        }
        List<AdResoucesBean> beans = DataSupport.where("resouceState = ?", String.valueOf(Constant.STATE_AD_DOWNLOAD))
                .order(ORDER_LEAST_PLAYED).find(AdResoucesBean.class);
        int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
        for (AdResoucesBean bean : beans) {
            if (!Constant.TYPE_AD_ICON.equals(bean.getAdType()) && !TextUtils.equals(bean.getCid(), linkCid)
                    && AppUtils.supportAuto(context, bean.getOrientation()) == orientation) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * The cids in an icon's assistant_ text ("c1, c2").
     */
    public static String[] getCidsFromAssistant(String assistant) {
        if (TextUtils.isEmpty(assistant)) {
            return new String[0];
        }
        List<String> cids = new ArrayList<>();
        for (String cid : assistant.split(",")) {
            if (!cid.trim().isEmpty()) {
                cids.add(cid.trim());
            }
        }
        return cids.toArray(new String[0]);
    }

    public static AdResoucesBean getInsertAd() {
        return leastPlayed(Constant.TYPE_AD_INSERT);
    }

    public static AdResoucesBean getBannerAd() {
        return leastPlayed(Constant.TYPE_AD_BANNER);
    }

    private static AdResoucesBean leastPlayed(String adType) {
        List<AdResoucesBean> beans = DataSupport.where("adType = ? and resouceState = ?", adType, String.valueOf(Constant.STATE_AD_DOWNLOAD))
                .order(ORDER_LEAST_PLAYED).find(AdResoucesBean.class);
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Every stored ad.
     */
    public static List<AdResoucesBean> getLocalAD() {
        return DataSupport.findAll(AdResoucesBean.class);
    }

    public static void delResoucesByFile(String file) {
        DataSupport.deleteAll(AdResoucesBean.class, "file = ?", file);
    }

    /**
     * Install report; bean is null for the shortcut's game list.
     */
    public static void inst(Context context, AdResoucesBean bean, String pid) {
        post(Constant.API_URL_INST, reportParams(bean, pid), null);
        if (bean != null) {
            beans_inst.add(bean);
        }
    }

    public static void imp(Context context, AdResoucesBean bean, String pid) {
        post(Constant.API_URL_IMP, reportParams(bean, pid), null);
        if (bean != null) {
            beans_imp.add(bean);
        }
    }

    public static void clk(Context context, AdResoucesBean bean, String pid) {
        post(Constant.API_URL_CLK, reportParams(bean, pid), null);
        if (bean != null) {
            beans_clk.add(bean);
        }
    }

    /**
     * Like report, or with like false the unlike (hate) report.
     */
    public static void like(Context context, AdResoucesBean bean, String pid, boolean like) {
        post(like ? Constant.API_URL_LIKE : Constant.API_URL_UNLIKE, reportParams(bean, pid), null);
    }

    /**
     * Heartbeat of an ad screen: its motions and impressions as the JSON body.
     */
    public static void hb(Context context, HbData hbData) {
        if (hbData == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", from);
        params.put("place", currentPlace);
        params.put("igid", igid);
        post(Constant.API_URL_HB, params, new Gson().toJson(hbData));
    }

    /**
     * Starts a new impression group (one per ad screen).
     */
    public static void dealLocalIgid() {
        igid = UUID.randomUUID().toString();
    }

    public static String getIgid() {
        return igid;
    }

    /**
     * Keeps at most Constant.AD_CASH_SIZE stored ads: the oldest beyond it lose their row and
     * files.
     */
    public static void clearLocalData(Context context) {
        List<AdResoucesBean> beans = new ArrayList<>(getLocalAD());
        if (beans.size() <= Constant.AD_CASH_SIZE) {
            return;
        }
        Collections.sort(beans, new Comparator<AdResoucesBean>() {
            @Override
            public int compare(AdResoucesBean t1, AdResoucesBean t2) {
                return Long.compare(t2.getTime(), t1.getTime());
            }
        });
        for (AdResoucesBean bean : beans.subList(Constant.AD_CASH_SIZE, beans.size())) {
            DownloadVideoManager.instance(context).delectFile(bean.getFile());
            DownloadVideoManager.instance(context).delectBitmap(bean.getFile());
            DataSupport.deleteAll(AdResoucesBean.class, "cid = ?", nn(bean.getCid()));
        }
        LogUtils.d(TAG, "clearLocalData: removed " + (beans.size() - Constant.AD_CASH_SIZE));
    }

    private static Map<String, String> reportParams(AdResoucesBean bean, String pid) {
        Map<String, String> params = new LinkedHashMap<>();
        if (bean != null) {
            params.put("cid", bean.getCid());
            params.put("iid", bean.getIid());
            params.put("seq", String.valueOf(bean.getPlayOrder()));
        }
        params.put("pid", pid);
        params.put("from", from);
        params.put("place", currentPlace);
        params.put("igid", igid);
        return params;
    }

    /**
     * A report POST; failures are only logged.
     */
    private static void post(final String url, Map<String, String> params, String json) {
        try {
            PostRequest request = EasyHttp.post(url);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.params(entry.getKey(), nn(entry.getValue()));
            }
            if (json != null) {
                request.upJson(json);
            }
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    LogUtils.e(TAG, url + " failed: " + e.getMessage());
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.d(TAG, url + ": " + s);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, url + " not sent: " + e.getMessage());
        }
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
