/*
 * Initializes an ad SDK, tracks which ad placements have cached material, and launches the
 * activities or views that show it. Init stores the credentials and sets up storage, image
 * loading, signed HTTP with common parameters, an advertising-id lookup on a background thread,
 * local JSON page configs, a repeating alarm and a package-added receiver, and only then marks the
 * SDK ready. Most static entry points refuse to work until that state is reached. Placements are
 * looked up by id through AdIconAPI and their cached material through DataManager; when material
 * runs short the code asks DataManager to fetch more but still shows what it already has. Prepare
 * requests queue in prepareTaskList and run one at a time, and nextPrepareTask resumes the queue.
 */
package com.valtevex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valtevex.adsdk.Constant;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Utils.AdvertisingIdClient;
import com.valtevex.adsdk.Utils.AppUtils;
import com.valtevex.adsdk.Utils.DeviceUtils;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.Utils.Utils;
import com.valtevex.adsdk.Utils.net.CustomSignInterceptor;
import com.valtevex.adsdk.modul.ConfigBean;
import com.valtevex.adsdk.modul.GalleryType;
import com.valtevex.adsdk.modul.PausePageConfig;
import com.valtevex.adsdk.modul.PrepareTask;
import com.valtevex.adsdk.modul.ShowType;
import com.valtevex.adsdk.modul.UnityApi;
import com.valtevex.adsdk.server.AlarmReceiver;
import com.valtevex.adsdk.server.MyReceiver;
import com.valtevex.adsdk.ui.BannerADView;
import com.valtevex.adsdk.ui.FullScreenADActivity;
import com.valtevex.adsdk.ui.GalleryActivity_exit;
import com.valtevex.adsdk.ui.GalleryActivity_land;
import com.valtevex.adsdk.ui.GalleryActivity_square;
import com.valtevex.adsdk.ui.GalleryActivity_vertral_new;
import com.valtevex.adsdk.ui.InsertADView;
import com.valtevex.adsdk.ui.InsertActivity;
import com.valtevex.adsdk.ui.VideoADActivity;
import com.valtevex.adsdk.ui.VideoADActivity_H;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.adsdk.zhouyou.http.model.HttpParams;
import com.valtevex.iconad.AdIconAPI;
import com.valtevex.iconad.AlgortechAdApi;
import com.valtevex.iconad.LocalJsonUtils;
import com.valtevex.iconad.utils.AntiSpamUtils;
import com.valtevex.iconad.widgets.AdIconView;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;
import com.valtevex.sdk.bean.BannerAd;
import com.valtevex.sdk.bean.IconAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One shared instance comes from getInstance. The static fields below hold init state and the last
 * show result for every caller in the process.
 */
public class AlgorSdk {

    /**
     * During init on API 23 and above, both of these must be granted, checked with
     * EasyPermissions, before DataManager is asked for a location.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //sdk初始化状态
    private static int initState = 0;
    //未初始化
    private static final int INIT_STATE_NONE = 0;
    //初始化中
    private static final int INIT_STATE_IN = 1;
    //初始化完成
    private static final int INIT_STATE_DONE = 2;

    private Context mcontext;
    private static AlgorSdk instance;

    /**
     * Reset to false before each interstitial show, then set by the listener that the static
     * ShowInterstitialAD passes to showInterstitialAD.
     */
    private static boolean finished = false;
    /**
     * Overwritten on every showInterstitialAD call, so it holds the listener of the most recent
     * show.
     */
    public AdFinishListener adFinishListener;

    /**
     * The call that creates the instance also stores a new random UUID in DataManager.lid, so lid
     * is set once for the instance's lifetime.
     */
    public static AlgorSdk getInstance() {
        if (instance == null) {
            synchronized (AlgorSdk.class) {
                instance = new AlgorSdk();
                DataManager.lid = UUID.randomUUID().toString();
            }
        }
        return instance;
    }


    /**
     * Initializes through the activity's Application, then applies a launch counter kept in
     * SharedPreferences. While fewer than 4 launches are counted and the last counted one was
     * under 48 hours ago (or none yet), this launch is counted and timestamped with no ad.
     * Otherwise an insertion ad is shown with pid "-1". Example: initTime 3, last 10 hours ago
     * gives initTime 4 and no ad; every later launch then shows the ad.
     */
    public static void Init(Activity activity, String app_id, String app_secret) {
        LogUtils.i("AlgorSdk","Init");
        AlgorSdk.getInstance().init(activity.getApplication(), app_id, app_secret);
        int initTime = (int) SPUtils.getData(activity, "initTime", 0);
        long lastInitTime = SPUtils.getLong(activity, "lastInitTime", 0);
        if (initTime < 4) {
            // 2*24*60*60*1000 is 172,800,000 ms, which fits in an int. A stale timestamp skips the
            // increment, so the counter stays where it was and the ad shows on each launch after
            // that.
            if (System.currentTimeMillis() - lastInitTime < 2 * 24 * 60 * 60 * 1000 || lastInitTime == 0) {
                initTime++;
                SPUtils.saveData(activity, "initTime", initTime);
                SPUtils.putLong(activity, "lastInitTime", System.currentTimeMillis());
            }else{
                ShowInsertAD(activity, "-1");
            }
        }else{
            ShowInsertAD(activity, "-1");
        }
    }


    /**
     * The listener here only logs the result; the task is queued under the placement id and its
     * result is not returned to the caller.
     */
    public static void PrepareAD(Context context, String pid) {
        if (initState != INIT_STATE_DONE) {
            DataManager.upLog("not Init", Utils.getHeadSuffix());
            LogUtils.e("AlgorSdk", "not Init");
            return;
        }
        AdPrepareListener adPrepareListener = new AdPrepareListener() {
            @Override
            public void onPrepareOver(int code, Adsense adsense) {
                LogUtils.e("AlgorSdk", "onPrepareOver-----" + "code=" + code + "adsense=" + adsense);
            }

            @Override
            public void onIconPrepareOver(int code, Adsense adsense, List<AdResoucesBean> adResoucesBean) {
                LogUtils.e("AlgorSdk", "onIconPrepareOver-----" + "code=" + code + "adResoucesBean=" + adResoucesBean);
            }
        };
        AlgorSdk.getInstance().prepareAD(context, pid, adPrepareListener);
    }

    /**
     * Uses the non-strict check: for non-icon placements, two or more cached items count as
     * prepared even if the second one has already been played.
     */
    public static boolean HasPreparedAD(Context context, String pid) {

        boolean prepared = false;
        if (initState != INIT_STATE_DONE) {
            LogUtils.e("AlgorSdk", "not Init");
            DataManager.upLog("not Init", Utils.getHeadSuffix());
        } else {
            prepared = AlgorSdk.getInstance().hasPreparedAD(context, pid, false);
        }
        return prepared;
    }


    public static boolean ShowInterstitialAD(Context context, String pid) {
        boolean result = false;
        if (initState != INIT_STATE_DONE) {
            LogUtils.e("AlgorSdk", "not Init");
            DataManager.upLog("not Init", Utils.getHeadSuffix());
        } else {
            // showType 0 maps to ShowType.NORMAL in the three-argument overload.
            result = ShowInterstitialAD(context, pid, 0);
        }
        return result;
    }

    /**
     * No init check here. Pid "-1" or a placement of type insertion shows the cached insert ad, if
     * any, in InsertActivity. Any other pid falls back to a gallery interstitial on the synthetic
     * placement "-4".
     */
    public static void ShowInsertAD(Context context, String pid) {
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        if (pid.equals("-1") || (adsense != null && adsense.getPlacement_type().equals("insertion"))) {
            AdResoucesBean adResoucesBean = DataManager.getInsertAd();
            if (adResoucesBean != null) {
                Intent intent = new Intent();
                intent.setClass(context, InsertActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", adResoucesBean);
                bundle.putString("pid", pid);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            // The refill request runs whether or not an ad was shown, so a later call has a chance
            // to find material.
            AlgorSdk.getInsertAD(context);
        } else {
            ShowInterstitialAD(context, "-4", 1);
        }
    }

    /**
     * Builds a local insertion placement with orientation "2" instead of looking one up, and hands
     * it to DataManager.getADdata to fetch fresh insertion material.
     */
    private static void getInsertAD(Context context) {
        Adsense adsense = new Adsense();
        adsense.setPlacement_type("insertion");
        adsense.setPlacement_orientation("2");
        DataManager.getADdata(context, adsense);
    }

    /**
     * The view is created inside runOnUiThread so this can be called from a non-UI thread. Fresh
     * banner data for the pid's placement is then requested whether or not a banner was shown.
     */
    public static void ShowBannerAD(Activity context, String pid, int width, int height, int position_x, int position_y) {
        AdResoucesBean adResoucesBean = DataManager.getBannerAd();
        if (adResoucesBean != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerADView.show(context, pid, adResoucesBean, width, height, position_x, position_y);
                }
            });
        }
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        DataManager.getADdata(context, adsense);
    }

    /**
     * Same cache-then-refill flow as ShowInsertAD, but the ad is shown as a view in the given
     * activity rather than in a separate activity.
     */
    public static void ShowDailogInsertAD(Activity context) {
        AdResoucesBean adResoucesBean = DataManager.getInsertAd();
        if (adResoucesBean != null) {
            InsertADView.show(context, adResoucesBean);
        }
        AlgorSdk.getInsertAD(context);
    }

    public static boolean ShowBackAD(Context context) {
        boolean result = false;
        if (initState != INIT_STATE_DONE) {
            LogUtils.e("AlgorSdk", "not Init");
            DataManager.upLog("not Init", Utils.getHeadSuffix());
        } else {
            // Pid "-2" makes showInterstitialAD build a portrait interstitial placement locally,
            // and type 3 selects GALLERY_BACK.
            result = ShowInterstitialAD(context, "-2", 3);
        }
        return result;
    }

    public static boolean ShowInterstitialAD(Context context, String pid, int showType) {
        boolean result = false;
        if (initState != INIT_STATE_DONE) {
            LogUtils.e("AlgorSdk", "not Init");
            DataManager.upLog("not Init", Utils.getHeadSuffix());
        } else {
            // Mapping: 1 is GALLERY, 2 is GALLERY_SQUARE, 3 is GALLERY_BACK, 4 is FULL_SCREEN, and
            // any other value is NORMAL.
            ShowType type = ShowType.NORMAL;
            if (showType == 1) {
                type = ShowType.GALLERY;
            } else if (showType == 2) {
                type = ShowType.GALLERY_SQUARE;
            } else if (showType == 3) {
                type = ShowType.GALLERY_BACK;
            }else if (showType==4){
                type=ShowType.FULL_SCREEN;
            }
            // Cleared before the show so the result of an earlier ad does not carry over into this
            // one.
            finished = false;
            AdFinishListener adFinishListener = new AdFinishListener() {
                @Override
                public void onFinish(boolean finish) {
                    AlgorSdk.finished = finish;
                    LogUtils.e("AlgorSdk", "finished: " + finished);
                }
            };
            // Returns true only when an activity was started; a missing placement, an icon
            // placement or an empty cache give false.
            result = AlgorSdk.getInstance().showInterstitialAD(context, pid, type, adFinishListener);
        }

        return result;
    }

    public static IconAd getPreparedIconAD(Context context, String pid) {
        // Returns null when no icon and linked-ad pair is ready; see getIconAD.
        return AlgorSdk.getInstance().getIconAD(context, pid);
    }

    public static BannerAd getPreparedBannerAD(Context context, String pid) {
        return AlgorSdk.getInstance().getBannerAD(context, pid);
    }

    public static void ClickToInterstitial(Context context, String pid, List<AdResoucesBean> adResoucesBeans) {
        AlgorSdk.getInstance().clickToInterstitial(context, pid, adResoucesBeans);
    }

    //获取sdk版本号
    public static String GetSdkVersion() {
        return "0.4.6";
    }

    /**
     * Runs at most once. It rejects a null context, a state other than NONE, or an empty
     * credential. The state moves NONE to IN to DONE, and DONE is set only after every step, so
     * static calls stay refused until setup ends. If a step throws after the state becomes IN, it
     * stays IN and later init calls return early.
     */
    public void init(Application context, String app_id, String app_secret) {
        if (context == null) {
            LogUtils.e("AlgorSdk", "init error: context is null");
            return;
        }
        if (initState != INIT_STATE_NONE) {
            LogUtils.e("AlgorSdk", "init error: alread inited");
            return;
        }
        if (TextUtils.isEmpty(app_id) || TextUtils.isEmpty(app_secret)) {
            LogUtils.e("AlgorSdk", "init error: app_id or app_secret is null");
            return;
        }

        initState = INIT_STATE_IN;
        // The credentials are persisted in SharedPreferences; the signing interceptor below also
        // receives them directly.
        SPUtils.saveData(context, "SP_ALGOR_APP_ID", app_id);
        SPUtils.saveData(context, "SP_ALGOR_APP_SECRET", app_secret);

        if (Constant.NeedBugly) {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        }

        // LitePal must be initialized before the DataSupport update in createIconView and any
        // DataManager database access.
        LitePal.initialize(context);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context))
                .build();
        ImageLoader.getInstance().init(config);

        // If no id is stored, a "noGaid-" plus random UUID id is created and saved, so requests
        // carry a stable device id before the real advertising id arrives.
        String localGaid = (String) SPUtils.getData(context, "SP_GAID_NAME", "none");
        if (localGaid.equals("none")) {
            DataManager.gaid = "noGaid-" + java.util.UUID.randomUUID();
            SPUtils.saveData(context, "SP_GAID_NAME", DataManager.gaid);
        } else {
            DataManager.gaid = localGaid;
        }

        // 获取 AdvertisingId
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The advertising-id lookup runs on its own thread. Any exception is printed and
                // uploaded through DataManager.upLog, and the fallback id stays in use.
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    DataManager.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    String advertisingId = adInfo.getId();
                    String oldGaid = (String) SPUtils.getData(context, "SP_GAID_NAME", "none");
                    // The stored id is replaced only by a real id that differs from it. Common
                    // params are then rebuilt and added again so later requests carry the new
                    // gaid, and DataManager.info receives the old id.
                    if (advertisingId != null && !advertisingId.equals("none") && !advertisingId.equals(oldGaid)) {
                        DataManager.gaid = advertisingId;
                        SPUtils.saveData(context, "SP_GAID_NAME", DataManager.gaid);
                        HttpParams httpParams = new HttpParams();
                        httpParams.put(DataManager.getCommonParams(context));
                        EasyHttp.getInstance().addCommonParams(httpParams);
                        DataManager.info(context, oldGaid);
                    }
                } catch (Exception e) {
                    DataManager.upLog(e, Utils.getHeadSuffix());
                    e.printStackTrace();
                }
            }
        }).start();

        EasyHttp.init(context);
        HttpParams httpParams = new HttpParams();
        // Common params are built from DataManager now, so they include whichever gaid was set
        // just above.
        httpParams.put(DataManager.getCommonParams(context));

        // Every request passes through CustomSignInterceptor with the app credentials; the connect
        // timeout is 1000 ms.
        EasyHttp.getInstance()
                .addInterceptor(new CustomSignInterceptor(context, app_id, app_secret))
                .setBaseUrl("https://ads.example")
                .setCertificates()
                .setConnectTimeout(1000)
                .addCommonParams(httpParams)
                .debug("EasyHttp", true);

        // "NONE" is the default meaning no config was saved; otherwise the saved JSON is parsed
        // into DataManager.configBean.
        String con = (String) SPUtils.getData(context, "SP_CONFIG_NAME", "NONE");
        if (!"NONE".equals(con)) {
            DataManager.configBean = GsonUtil.parseJsonWithGson(con, ConfigBean.class);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The public IP lookup runs on a separate thread.
                DeviceUtils.GetNetIp(context);
            }
        }).start();
        // Below API 23 no location request is made here; at 23 and above it needs both entries in
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(context, permissions)) {
                //获取定位
                DataManager.getLocation(context);
            } else {
                LogUtils.e("缺少权限");
            }
        }

        initAssetFile(context);
        startJobAlarm(context);
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        // Registered on the Application context for every package-added broadcast with the package
        // data scheme.
        context.registerReceiver(new MyReceiver(), packageAdded);
        LogUtils.setDebug(context);
        // The anti-spam result is negated before upload, so "true" is sent when
        // startAntiSpamDetection returned false.
        DataManager.upMessageInfo(context, String.valueOf(!AntiSpamUtils.startAntiSpamDetection()));
        //初始化完成
        initState = INIT_STATE_DONE;
        LogUtils.e("AlgorSdk", "Inited");
    }

    /**
     * Two independent try blocks: a bad back-page file does not stop the pause-page load, and the
     * reverse. The unity API config shares the pause-page block, so a failure there also skips it,
     * and failed fields keep their earlier values.
     */
    private void initAssetFile(Context context) {
        //加载pause页要显示的本地json
        try {
            String pause_json = LocalJsonUtils.getJson(context, "algor_pause_page.json");
            DataManager.pausePageConfig = GsonUtil.parseJsonWithGson(pause_json, PausePageConfig.class);
            //加载unity接口配置
            DataManager.unityApi = GsonUtil.parseJsonWithGson(LocalJsonUtils.getJson(context, "algor_api.json"), UnityApi.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AlgorSdk", "pause页本地配置文件无效");
        }
        //加载back页要显示的本地json
        try {
            String pause_json = LocalJsonUtils.getJson(context, "algor_back_page.json");
            DataManager.backPageConfig = GsonUtil.parseJsonWithGson(pause_json, PausePageConfig.class);
        } catch (Exception e) {
            Log.e("AlgorSdk", "back页本地配置文件无效");
        }
    }

    /**
     * 判断某个广告位是否已经准备好了广告素材
     *
     * @param context
     * @param pid     广告位id
     * @return 是否已经准备好了广告素材
     */
    public boolean hasPreparedAD(Context context, String pid, boolean strict) {
        // A null context or pid returns false before any lookup.
        if (context == null || pid == null) {
            return false;
        }
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        if (adsense == null) {
            LogUtils.e(pid + "广告位获取异常");
            return false;
        }
        // An icon placement counts as prepared when some downloaded icon has a linked ad. The loop
        // stops at the first such pair, so beanList ends with either 2 or 0 items, and the matched
        // icon's local path is set as a side effect.
        if (adsense.getPlacement_type().equals("icon")) {
            List<AdResoucesBean> videoList_download = DataManager.getIconAdByAdsense(context, adsense, strict);
            if (videoList_download == null || videoList_download.size() <= 0) {
                return false;
            } else {
                List<AdResoucesBean> beanList = new ArrayList<>();
                for (AdResoucesBean bean : videoList_download) {
                    AdResoucesBean linkAd = DataManager.getLinkAdByIcon(context, bean, adsense);
                    if (linkAd == null) {
                        continue;
                    }
                    bean.setLocalPath(DownloadVideoManager.instance(context).getVideoPathByUrl(bean.getFile()));
                    beanList.add(bean);
                    beanList.add(linkAd);
                    break;
                }
                if (beanList.size() == 2) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // Example for non-icon placements: three items with the second played once give false
            // when strict and true otherwise; a single item gives false in both modes.
            List<AdResoucesBean> adResoucesBeans = DataManager.getAdByAdsense(context, adsense);
            if (adResoucesBeans != null && adResoucesBeans.size() > 0) {
                //列表中至少两个，强校验时第二个素材未播放过才算已准备，否则准备未完成
                if (adResoucesBeans.size() >= 2) {
                    if (strict) {
                        return adResoucesBeans.get(1).getPlayTime() == 0;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 请准备广告
     *
     * @param context
     * @param pid        广告位id
     * @param prepareOVer 准备结束回调
     */
    public void prepareAD(Context context, String pid, AdPrepareListener prepareOVer) {
        // Duplicates are matched by placement id: if a task for this pid is already queued, the
        // new request and its listener are dropped. A new task starts at once only when no other
        // task is being handled.
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        if (adsense != null) {
            if (prepareTaskList != null && prepareTaskList.size() > 0) {
                for (PrepareTask p : prepareTaskList) {
                    if (p.getAdsense().getPlacement_id().equals(pid)) {
                        LogUtils.e("有相同准备任务已存在" + pid);
                        return;
                    }
                }
            }
            PrepareTask prepareTask = new PrepareTask();
            prepareTask.setAdsense(adsense);
            prepareTask.setListener(prepareOVer);
            prepareTaskList.add(prepareTask);
            if (!isDealingPrepare) {
                dealPrepareTask(context, prepareTask);
            }
        } else {
            LogUtils.e(pid + "广告位获取异常");
        }
    }

    /**
     * 展示全屏视频广告
     *
     * @param context
     * @param pid     广告位id
     * @return 是否展示了广告
     */
    public boolean showInterstitialAD(Context context, String pid, ShowType showType, AdFinishListener adFinishListener) {
        this.adFinishListener = adFinishListener;
        Adsense adsense;
        // "-2" (from ShowBackAD) and "-4" (from the ShowInsertAD fallback) are synthetic portrait
        // interstitial placements that are not looked up through AdIconAPI.
        if (pid.equals("-2")) {
            adsense = new Adsense();
            adsense.setPlacement_type("interstitial");
            adsense.setPlacement_orientation("portrait");
            adsense.setPlacement_id(pid);
        } else if (pid.equals("-4")) {
            adsense = new Adsense();
            adsense.setPlacement_type("interstitial");
            adsense.setPlacement_orientation("portrait");
            adsense.setPlacement_id(pid);
        } else {
            adsense = AdIconAPI.getPlacementByID(context, pid);
        }
        if (adsense == null) {
            LogUtils.e(pid + "广告位获取异常");
            return false;
        }
        // Icon placements cannot be shown this way; a toast appears and false is returned.
        if (adsense.getPlacement_type().equals("icon")) {
            //广告位类型为icon，不是插屏无法调用
            Toast.makeText(context, "错误调用", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A fetch is triggered when fewer than two items are cached or the second has already
        // played, but any cached items are still shown now. Example: one cached item starts a
        // fetch and that item is still passed to the activity.
        List<AdResoucesBean> adResoucesBeans = DataManager.getAdByAdsense(context, adsense);
        List<AdResoucesBean> usefullBeans = adResoucesBeans;
        if (adResoucesBeans != null && adResoucesBeans.size() > 0) {
            //检查是否还有至少两个本地素材
            if (adResoucesBeans.size() >= 2) {
                if (adResoucesBeans.get(1).getPlayTime() == 0) {
                    LogUtils.d("本地有需要的素材，可直接展示");
                } else {
                    LogUtils.d("插屏素材不满足至少两个未展示素材，触发拉新: " + adResoucesBeans.size());
                    DataManager.getADdata(context, adsense);
                }
            } else {
                LogUtils.d("插屏素材--------不足2个，触发拉新");
                DataManager.getADdata(context, adsense);
            }
        } else {
            usefullBeans = null;
            DataManager.getADdata(context, adsense);
        }

        if (usefullBeans != null && usefullBeans.size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) usefullBeans);
            bundle.putString("pid", pid);
            bundle.putString("whereFrom", "user");
            // The square gallery is chosen before the orientation check and always gets the LAND
            // gallery type.
            if (showType.equals(ShowType.GALLERY_SQUARE)) {
                bundle.putSerializable("galleryType", GalleryType.LAND);
                intent.putExtras(bundle);
                intent.setClass(context, GalleryActivity_square.class);
                context.startActivity(intent);
                return true;
            } else {
                // Only results 1 and 2 start an activity; any other value skips both branches and
                // the method returns false. Branch 1 sends FULL_SCREEN and NORMAL to
                // VideoADActivity_H.
                int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
                if (orientation == 1) {

                    if (showType.equals(ShowType.GALLERY)) {
                        bundle.putSerializable("galleryType", GalleryType.LAND);
                        intent.putExtras(bundle);
                        intent.setClass(context, GalleryActivity_land.class);
                    } else if (showType.equals(ShowType.GALLERY_BACK)) {
                        bundle.putSerializable("galleryType", GalleryType.LAND);
                        intent.putExtras(bundle);
                        intent.setClass(context, GalleryActivity_exit.class);
                    } else {
                        intent.putExtras(bundle);
                        intent.setClass(context, VideoADActivity_H.class);
                    }
                    context.startActivity(intent);
                    return true;
                } else if (orientation == 2) {
                    // Branch 2 uses the VERTICAL gallery type for both gallery variants, and
                    // FULL_SCREEN goes to FullScreenADActivity.
                    if (showType.equals(ShowType.GALLERY)) {
                        bundle.putSerializable("galleryType", GalleryType.VERTICAL);
                        intent.setClass(context, GalleryActivity_vertral_new.class);
                    } else if (showType.equals(ShowType.GALLERY_BACK)) {
                        bundle.putSerializable("galleryType", GalleryType.VERTICAL);
                        intent.setClass(context, GalleryActivity_exit.class);
                    } else if(showType.equals(ShowType.FULL_SCREEN)){
                        intent.setClass(context, FullScreenADActivity.class);
                    }else {
                        intent.setClass(context, VideoADActivity.class);
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    return true;
                }
            }
        } else {
            // Shown when nothing is cached; a fetch has already been requested above.
            Toast.makeText(context, "数据还没准备好哦", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Non-strict icon lookup. It returns the first icon that has a linked ad, then that linked ad,
     * then filler ads keyed by the linked ad's cid. It returns null for a null argument, a wrong
     * placement type, or no pair.
     */
    private List<AdResoucesBean> getPreparedIconADdata(Context context, String pid) {
        if (context == null || pid == null) {
            LogUtils.e("context为null或者pid为null");
            return null;
        }
        List<AdResoucesBean> beanList = null;
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        if (adsense != null && adsense.getPlacement_type().equals("icon")) {
            List<AdResoucesBean> videoList_download = DataManager.getIconAdByAdsense(context, adsense, false);
            // An empty download list leaves beanList null.
            if (videoList_download == null || videoList_download.size() <= 0) {
            } else {
                beanList = new ArrayList<>();
                for (AdResoucesBean bean : videoList_download) {
                    AdResoucesBean linkAd = DataManager.getLinkAdByIcon(context, bean, adsense);
                    if (linkAd == null) {
                        continue;
                    }
                    bean.setLocalPath(DownloadVideoManager.instance(context).getVideoPathByUrl(bean.getFile()));
                    beanList.add(bean);
                    beanList.add(linkAd);
                    // An icon that has already played is still returned, but a fetch is started so
                    // fresh icons are ready next time.
                    if (bean.getPlayTime() != 0) {
                        LogUtils.e("AlgorSDK", "bean.getPlayTime() > 0; so fetch more icon ad", bean.getPlayTime());
                        DataManager.getADdata(context, adsense);
                    }
                    break;
                }
                if (beanList.size() == 2) {
                    beanList.addAll(DataManager.getFillAdByicon(context, adsense, beanList.get(1).getCid()));
                } else {
                    beanList = null;
                }
            }
        } else {
            LogUtils.e("广告位不正确");
        }
        return beanList;
    }

    /**
     * Builds the IconAd from the first list item, the icon, and its ctabanner texts; the whole
     * list, filler ads included, is kept for the click flow.
     */
    private IconAd getIconAD(Context context, String pid) {
        IconAd iconAd = new IconAd();
        List<AdResoucesBean> adResoucesBeans = getPreparedIconADdata(context, pid);
        if (adResoucesBeans != null && adResoucesBeans.size() > 0) {
            iconAd.setAdResoucesBeans(adResoucesBeans);
            AdResoucesBean adResoucesBean = adResoucesBeans.get(0);
            iconAd.setCid(adResoucesBean.getCid());
            iconAd.setCTAText(adResoucesBean.getCtabanner().getCta());
            iconAd.setDes(adResoucesBean.getCtabanner().getDescription());
            iconAd.setTitle(adResoucesBean.getCtabanner().getTitle());
            iconAd.setVideoLocalPath(adResoucesBean.getLocalPath());
            iconAd.setPid(pid);
        } else {
            iconAd = null;
        }
        return iconAd;
    }

    /**
     * The banner comes from DataManager.getBannerAd whatever the pid's placement; pid is only
     * recorded, and used to fetch when nothing is cached. A fetch starts only in the empty case,
     * which returns null.
     */
    private BannerAd getBannerAD(Context context, String pid) {
        BannerAd bannerAd = new BannerAd();
        AdResoucesBean adResoucesBean = DataManager.getBannerAd();
        if (adResoucesBean != null) {
            adResoucesBean.setLocalPath(DownloadVideoManager.instance(context).getVideoPathByUrl(adResoucesBean.getFile()));
            bannerAd.setCid(adResoucesBean.getCid());
            bannerAd.setPid(pid);
            bannerAd.setAdResoucesBeans(adResoucesBean);
            bannerAd.setVideoLocalPath(adResoucesBean.getLocalPath());
        } else {
            Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
            DataManager.getADdata(context, adsense);
            bannerAd = null;
        }
        return bannerAd;
    }


    /**
     * 获取SDK版本
     *
     * @return
     */
    public String getSdkVersion() {
        return "0.4.6";
    }

    /**
     * 播放次数+1
     *
     * @param context
     */
    public AdIconView createIconView(Context context, String pid, List<AdResoucesBean> videos, int adIcoResId) {
        // videos must be non-empty, since get(0) throws on an empty list. The first item's play
        // count and last-play time are updated in memory and then written to every stored row with
        // the same cid. That count feeds the playTime checks in hasPreparedAD, dealPrepareTask and
        // getPreparedIconADdata.
        AdResoucesBean video = videos.get(0);
        AdIconView adIconView = null;
        if (video != null) {
            video.setPlayTime(video.getPlayTime() + 1);
            video.setLastPlayTime(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("playtime", video.getPlayTime());
            values.put("lastPlayTime", video.getLastPlayTime());
            DataSupport.updateAll(AdResoucesBean.class, values, "cid = ?", String.valueOf(video.getCid()));
            LogUtils.e(video.getCid() + "播放次数+1");
            adIconView = AlgortechAdApi.createIconView(context, pid, videos, adIcoResId);
        } else {
            LogUtils.e("播放次数+1异常");
        }
        return adIconView;
    }

    //待准备的任务列表
    public List<PrepareTask> prepareTaskList = new ArrayList<>();
    //是否正在处理准备任务
    public boolean isDealingPrepare = false;

    /**
     * Marks the queue busy. When the placement is satisfied it calls the listener with
     * PREPARE_SUCCESS, removes the task, clears the flag and moves to the next task. Otherwise it
     * triggers a fetch and leaves the task at the head with the flag still set, so new prepareAD
     * calls only queue until nextPrepareTask is called.
     */
    private void dealPrepareTask(Context context, PrepareTask prepareTask) {
        isDealingPrepare = true;
        if (prepareTask.getAdsense().getPlacement_type().equals("icon")) {
            // Icon tasks use the strict icon lookup, unlike getPreparedIconADdata.
            List<AdResoucesBean> videoList_download = DataManager.getIconAdByAdsense(context, prepareTask.getAdsense(), true);
            if (videoList_download == null || videoList_download.size() <= 0) {
                DataManager.getADdata(context, prepareTask.getAdsense());
            } else {
                List<AdResoucesBean> beanList = new ArrayList<>();
                for (AdResoucesBean bean : videoList_download) {
                    AdResoucesBean linkAd = DataManager.getLinkAdByIcon(context, bean, prepareTask.getAdsense());
                    if (linkAd == null) {
                        continue;
                    }
                    bean.setLocalPath(DownloadVideoManager.instance(context).getVideoPathByUrl(bean.getFile()));
                    beanList.add(bean);
                    beanList.add(linkAd);
                    break;
                }
                // Size 2 means an icon and linked-ad pair was found; filler ads are appended
                // before the listener gets the list.
                if (beanList.size() == 2) {
                    beanList.addAll(DataManager.getFillAdByicon(context, prepareTask.getAdsense(), beanList.get(1).getCid()));
                    if (prepareTask.getListener() != null) {
                        prepareTask.getListener().onIconPrepareOver(Constant.PREPARE_SUCCESS, prepareTask.getAdsense(), beanList);
                    }
                    prepareTaskList.remove(prepareTask);
                    isDealingPrepare = false;
                    nextPrepareTask(context);
                    return;
                }
                LogUtils.d("没有可用的icon素材------触发拉新");
                DataManager.getADdata(context, prepareTask.getAdsense());
            }
        } else {
            List<AdResoucesBean> videoList_download = DataManager.getAdByAdsense(context, prepareTask.getAdsense());
            if (videoList_download == null || videoList_download.size() <= 0) {
                DataManager.getADdata(context, prepareTask.getAdsense());
            } else {
                // Same rule as strict hasPreparedAD: at least two items, and the second one not
                // yet played.
                if (videoList_download.size() >= 2) {
                    if (videoList_download.get(1).getPlayTime() == 0) {
                        if (prepareTask.getListener() != null) {
                            prepareTask.getListener().onPrepareOver(Constant.PREPARE_SUCCESS, prepareTask.getAdsense());
                        }
                        prepareTaskList.remove(prepareTask);
                        isDealingPrepare = false;
                        nextPrepareTask(context);
                    } else {
                        LogUtils.d("插屏素材不满足至少两个未展示素材，触发拉新");
                        DataManager.getADdata(context, prepareTask.getAdsense());
                    }
                } else {
                    LogUtils.d("插屏素材--------不足2个，触发拉新");
                    DataManager.getADdata(context, prepareTask.getAdsense());
                }
            }
        }
    }

    //每次准备结束都回调一下，发下一个
    public void nextPrepareTask(Context context) {
        // Always takes the head of the queue and does not check isDealingPrepare first.
        if (prepareTaskList != null && prepareTaskList.size() > 0) {
            dealPrepareTask(context, prepareTaskList.get(0));
        }
    }

    /**
     * 启动定时任务
     *
     * @param context
     */
    public void startJobAlarm(Context context) {
        // Schedules a broadcast to AlarmReceiver every 5 minutes (300,000 ms) on the wall clock
        // with RTC, which does not wake the device. A trigger time of 0 is already past, so the
        // first broadcast is due at once.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        manager.setRepeating(AlarmManager.RTC, 0, 5 * 60 * 1000, pi);
    }

    /**
     * 用户点击Icon之后进入全屏
     *
     * @param context
     * @param pid
     */
    public void clickToInterstitial(Context context, String pid, List<AdResoucesBean> adResoucesBeans) {
        // The caller's list is copied so removing the first item, the icon itself, leaves it
        // unchanged. Example: icon, linked ad, filler becomes linked ad, filler. An icon-only list
        // shows the data error toast.
        List<AdResoucesBean> videos = new ArrayList<>();
        videos.addAll(adResoucesBeans);
        Adsense adsense = AdIconAPI.getPlacementByID(context, pid);
        if (adsense == null) {
            LogUtils.e(pid + "广告位获取异常");
            return;
        }
        if (adsense.getPlacement_type().equals("icon")) {
            if (videos == null || videos.size() <= 0) {
                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            } else {
                videos.remove(0);
                if (videos.size() <= 0) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pid", pid);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) videos);
                    bundle.putString("whereFrom", "icon");
                    intent.putExtras(bundle);
                    // Result 1 opens VideoADActivity_H and result 2 opens FullScreenADActivity,
                    // with whereFrom set to "icon".
                    int orientation = AppUtils.supportAuto(context, adsense.getPlacement_orientation());
                    if (orientation == 1) {
                        intent.setClass(context, VideoADActivity_H.class);
                    } else if (orientation == 2) {
                        intent.setClass(context, FullScreenADActivity.class);
                    }
                    context.startActivity(intent);
                }
            }
        } else {
            Toast.makeText(context, "错误调用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * icon广告安装处理，通过下载器下载或者打开商店链接，或者打开浏览器
     *
     * @param context
     * @param iconAd
     */
    public void installIconAd(Context context, IconAd iconAd) {
        // Uses the first item's ctabanner install URL. For ".apk" URLs, an existing download sets
        // apkstate 2 and installs. Otherwise, only at apkstate 0 does it set 1, start the download
        // and load the tracking URL, so repeat clicks during a download only report. Other URLs
        // open through the system plus tracking, and DataManager.inst reports in each case.
        if (iconAd == null || iconAd.getAdResoucesBeans() == null || iconAd.getAdResoucesBeans().size() <= 0) {
            LogUtils.e("IconAd数据异常");
        } else {
            AdResoucesBean video = iconAd.getAdResoucesBeans().get(0);
            String url = video.getCtabanner().getInstallURL();
            if (url.contains(".apk")) {
                //通过下载器下载或者打开商店链接，或者打开浏览器
                if (DownloadVideoManager.instance(context).isExist(video.getCtabanner().getInstallURL())) {
                    video.setApkstate(2);
                    AppUtils.install(context, video.getCtabanner().getInstallURL(), iconAd.getPid(), video);
                } else {
                    if (video.getApkstate() == 0) {
                        video.setApkstate(1);
                        AppUtils.startDownload(context, video.getCtabanner().getInstallURL(), null, video, iconAd.getPid());
                        AppUtils.loadUrlByWebView(context, video.getCtabanner().getTrackingURL());
                    }
                }
            } else {
                AppUtils.openLinkBySystem(context, url);
                AppUtils.loadUrlByWebView(context, video.getCtabanner().getTrackingURL());
            }
            DataManager.inst(context, video, iconAd.getPid());
        }
    }

    /**
     * banner广告安装处理，通过下载器下载或者打开商店链接，或者打开浏览器
     *
     * @param context
     * @param bannerAd
     */
    public void installBannerAd(Context context, BannerAd bannerAd) {
        // Same install flow as installIconAd, applied to the banner's single resource bean.
        if (bannerAd == null || bannerAd.getAdResoucesBeans() == null) {
            LogUtils.e("IconAd数据异常");
        } else {
            AdResoucesBean video = bannerAd.getAdResoucesBeans();
            String url = video.getCtabanner().getInstallURL();
            if (url.contains(".apk")) {
                //通过下载器下载或者打开商店链接，或者打开浏览器
                if (DownloadVideoManager.instance(context).isExist(video.getCtabanner().getInstallURL())) {
                    video.setApkstate(2);
                    AppUtils.install(context, video.getCtabanner().getInstallURL(), bannerAd.getPid(), video);
                } else {
                    if (video.getApkstate() == 0) {
                        video.setApkstate(1);
                        AppUtils.startDownload(context, video.getCtabanner().getInstallURL(), null, video, bannerAd.getPid());
                        AppUtils.loadUrlByWebView(context, video.getCtabanner().getTrackingURL());
                    }
                }
            } else {
                AppUtils.openLinkBySystem(context, url);
                AppUtils.loadUrlByWebView(context, video.getCtabanner().getTrackingURL());
            }
            DataManager.inst(context, video, bannerAd.getPid());
        }
    }
}
