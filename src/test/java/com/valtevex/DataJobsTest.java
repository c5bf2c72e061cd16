package com.valtevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valtevex.adsdk.Constant;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.ui.InsertActivity;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.iconad.AdIconAPI;
import com.valtevex.sdk.AdPrepareListener;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;
import com.valtevex.sdk.bean.BannerAd;

import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.AdServer.Request;

/** Jobs 1, 2, 3, 8, 14, 15, 16 and their rules. */
public class DataJobsTest extends SdkTest {
    /**
     * Every prepare result code, in the order the listener received them. A test expects exactly
     * one code.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * The creative list from the last icon prepare result.
     */
    private List<AdResoucesBean> iconBeans;
    private final AdPrepareListener listener = new AdPrepareListener() {
        public void onPrepareOver(int code, Adsense a) {
            codes.add(code);
        }
        public void onIconPrepareOver(int code, Adsense a, List<AdResoucesBean> beans) {
            codes.add(code);
            iconBeans = beans;
        }
    };

    /**
     * The server is shared by all tests and keeps every request. Filtering on the lid query value
     * keeps only the requests that carry the current DataManager.lid.
     */
    private List<Request> mine(String path) {
        return server.requests(path).stream().filter(r -> DataManager.lid.equals(r.query.get("lid")))
                .collect(Collectors.toList());
    }

    private String url(String name) {
        return server.baseUrl() + "/files/" + name;
    }

    /**
     * Local file path the download manager uses for a served file, so tests can seed or delete it.
     */
    private String path(String name) {
        return DownloadVideoManager.instance(game).getVideoPathByUrl(url(name));
    }

    /**
     * The first stored row with that cid, or null once the row has been deleted.
     */
    private static AdResoucesBean row(String cid) {
        return DataSupport.where("cid = ?", cid).find(AdResoucesBean.class).stream().findFirst().orElse(null);
    }

    @Test
    public void initSetsUpSdk() {
        // Clears both page configs so the asserts below show that Init fetched them again.
        DataManager.pausePageConfig = DataManager.backPageConfig = null;
        AlgorSdk.Init(game, "test_app", "test_secret");
        assertTrue(EasyHttp.getInstance().getBaseUrl().startsWith("https://"));
        EasyHttp.getInstance().setBaseUrl(server.baseUrl());
        waitFor(() -> DataManager.configBean != null);
        assertTrue(DataManager.gaid.startsWith("noGaid-"));
        assertNotNull(DataManager.pausePageConfig);
        assertNotNull(DataManager.backPageConfig);
        assertEquals(200, mine("/start").get(0).status);
    }

    @Test
    public void initRefusals() {
        AlgorSdk sdk = AlgorSdk.getInstance();
        // A null context and then an empty secret must both leave the stored app id empty.
        sdk.init(null, "test_app", "test_secret");
        sdk.init(game.getApplication(), "test_app", "");
        assertEquals("", SPUtils.getData(game, Constant.SP_ALGOR_APP_ID, ""));
        initSdk();
        // Once init has succeeded, a second init with other ids keeps the first app id.
        sdk.init(game.getApplication(), "other_app", "other_secret");
        assertEquals("test_app", SPUtils.getData(game, Constant.SP_ALGOR_APP_ID, ""));
    }

    @Test
    public void insertAdAfterTwoDaysOrFifthStart() {
        initSdk();
        AlgorSdk.ShowInsertAD(game, "3001");
        waitFor(() -> DataManager.getInsertAd() != null && !DownloadVideoManager.isDownloading);
        // A last init three days back makes the next Init open the insert screen straight away.
        SPUtils.putLong(game, "lastInitTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        AlgorSdk.Init(game, "test_app", "test_secret");
        started(InsertActivity.class);
        // With a fresh last-init time, starts two to four open nothing, and the fifth start opens
        // the insert screen again.
        SPUtils.putLong(game, "lastInitTime", System.currentTimeMillis());
        for (int start = 2; start <= 4; start++) {
            AlgorSdk.Init(game, "test_app", "test_secret");
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        AlgorSdk.Init(game, "test_app", "test_secret");
        started(InsertActivity.class);
        // Lets the ad fetches started by these Inits finish before the test ends.
        waitFor(() -> mine("/getad").size() >= 3
                && EasyHttp.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    @Test
    public void prepareSucceedsWithStoredAds() {
        // Registers a frame for the downloaded video's local path, so a thumbnail can be taken
        // from it and getBitmap returns non-null.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path("video_p1.mp4")),
                0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        initSdk();
        AlgorSdk.getInstance().prepareAD(game, "1001", listener);
        waitFor(() -> !codes.isEmpty() && !DownloadVideoManager.isDownloading);
        assertEquals(Arrays.asList(Constant.PREPARE_SUCCESS), codes);
        AdResoucesBean p1 = DataManager.getAdByAdsense(game, AdIconAPI.getPlacementByID(game, "1001")).stream()
                .filter(b -> b.getCid().equals("p1")).findFirst().get();
        assertEquals("Tower Quest", p1.getCtabanner().getTitle());
        assertEquals(720, p1.getVideoWidth());
        assertNotNull(DownloadVideoManager.instance(game).getBitmap(p1.getFile()));
    }

    @Test
    public void imageInterstitialDownloadsWithoutVideoSize() {
        prepared("1001");
        assertEquals(1, row("img1").getResouceState());
        // An image creative counts as downloaded (state 1) but gets no video width.
        assertEquals(0, row("img1").getVideoWidth());
    }

    @Test
    public void prepareRefusedBeforeInit() {
        EasyHttp.init(game.getApplication());
        EasyHttp.getInstance().setBaseUrl(server.baseUrl());
        long logs = notInitLogs();
        AlgorSdk.PrepareAD(game, "1001");
        // The refused prepare queues no task, and a new "not Init" log request arrives.
        assertTrue(AlgorSdk.getInstance().prepareTaskList.isEmpty());
        waitFor(() -> notInitLogs() > logs);
    }

    private long notInitLogs() {
        return server.requests("/log").stream().filter(r -> "not Init".equals(r.query.get("log"))).count();
    }

    @Test
    public void failedDownloadsRetryOnceThenFail() {
        initSdk();
        Adsense failing = new Adsense();
        failing.setPlacement_id("9001");
        failing.setPlacement_type("failing");
        DataManager.configBean.getPlacements().add(failing);
        // Lists two ads of the new "failing" type on the server.
        for (String cid : new String[]{"gone_new", "gone_old"}) {
            server.addAd("{\"cid\":\"" + cid + "\",\"file\":\"{base}/files/" + cid
                    + ".mp4\",\"adType\":\"failing\"}");
        }
        AdResoucesBean old = GsonUtil.parseJsonWithGson("{\"cid\":\"gone_old\",\"file\":\"" + url("gone_old.mp4")
                + "\",\"adType\":\"failing\"}", AdResoucesBean.class);
        // Stores gone_old as if it had been saved 31 minutes earlier.
        old.setTime(System.currentTimeMillis() - 31 * 60 * 1000);
        old.save();
        AlgorSdk.getInstance().prepareAD(game, "9001", listener);
        waitFor(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(Constant.PREPARE_FAIL), codes);
        // Two hits per file mean one try plus one retry. After failing, the fresh row is kept and
        // the 31-minute-old row is deleted.
        assertEquals(2, server.hits("/files/gone_new.mp4"));
        assertEquals(2, server.hits("/files/gone_old.mp4"));
        assertNotNull(row("gone_new"));
        assertNull(row("gone_old"));
    }

    @Test
    public void hasPreparedStrictAndLoose() {
        prepared("1001");
        assertFalse(AlgorSdk.HasPreparedAD(game, "1002"));
        assertTrue(AlgorSdk.getInstance().hasPreparedAD(game, "1001", true));
        ContentValues played = new ContentValues();
        played.put("playTime", 1);
        // Marks every row except p1 as played. After that the strict check fails and the default
        // check still passes.
        DataSupport.updateAll(AdResoucesBean.class, played, "cid != ?", "p1");
        assertFalse(AlgorSdk.getInstance().hasPreparedAD(game, "1001", true));
        assertTrue(AlgorSdk.HasPreparedAD(game, "1001"));
    }

    @Test
    public void iconPreparesIconAndLinkedAd() {
        initSdk();
        AlgorSdk.getInstance().prepareAD(game, "2001", listener);
        waitFor(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(Constant.PREPARE_SUCCESS), codes);
        // The icon comes first, then the ad it links to.
        assertEquals(Arrays.asList("icon1", "p1"),
                iconBeans.stream().map(AdResoucesBean::getCid).collect(Collectors.toList()));
        assertTrue(AlgorSdk.HasPreparedAD(game, "2001"));
    }

    @Test
    public void sdkVersion() {
        assertEquals("0.4.6", AlgorSdk.GetSdkVersion());
        assertEquals(AlgorSdk.GetSdkVersion(), AlgorSdk.getInstance().getSdkVersion());
    }

    @Test
    public void alarmRefetchesMissingFile() {
        prepared("1001");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The refetch alarm repeats every 5 minutes (300000 ms).
        assertEquals(5 * 60 * 1000, alarm.interval);
        int hits = server.hits("/files/video_p2.mp4");
        assertTrue(new File(path("video_p2.mp4")).delete());
        // Firing the alarm after p2's file is deleted downloads p2 again and sets its state back
        // to 1.
        alarms.fireAlarm(alarm);
        waitFor(() -> server.hits("/files/video_p2.mp4") > hits && row("p2").getResouceState() == 1);
    }

    @Test
    public void checkDuringADownloadKeepsDownloadedFiles() {
        prepared("1001");
        // Forces the downloading flag during the check. The check must keep p1 marked downloaded
        // and queue nothing. The flag is reset before the asserts because settle would otherwise
        // wait for it until it times out.
        DownloadVideoManager.isDownloading = true;
        DownloadVideoManager.instance(game).checkVideoFiles(DataManager.getLocalAD(), false);
        DownloadVideoManager.isDownloading = false;
        assertEquals(1, row("p1").getResouceState());
        assertTrue(DownloadVideoManager.instance(game).adResoucesBeans_need_download.isEmpty());
    }

    @Test
    public void reportIsSignedWithCommonParams() {
        initSdk();
        // The first call starts preparing the banner, and the second call returns it once it is
        // ready.
        AlgorSdk.getPreparedBannerAD(game, "4001");
        waitFor(() -> DataManager.getBannerAd() != null && !DownloadVideoManager.isDownloading);
        BannerAd banner = AlgorSdk.getPreparedBannerAD(game, "4001");
        AlgorSdk.getInstance().installBannerAd(game, banner);
        waitFor(() -> !mine("/inst").isEmpty());
        Request inst = mine("/inst").get(0);
        assertEquals(200, inst.status);
        assertEquals(banner.getCid(), inst.query.get("cid"));
        assertEquals("4001", inst.query.get("pid"));
        assertEquals(AlgorSdk.GetSdkVersion(), inst.query.get("sdk_version"));
        // Each of these common parameters must be present in the install report.
        for (String key : "appid gaid package os_version model ip timestamp sign".split(" ")) {
            assertTrue(key, inst.query.containsKey(key));
        }
    }

    @Test
    public void wrongSecretIsAnswered401() {
        AlgorSdk.Init(game, "test_app", "wrong_secret");
        EasyHttp.getInstance().setBaseUrl(server.baseUrl());
        waitFor(() -> mine("/log").stream().anyMatch(r -> r.query.get("log").contains("HTTP 401")));
        assertEquals(401, mine("/start").get(0).status);
        assertNull(DataManager.configBean);
    }

    @Test
    public void myReceiverLogsThePackageAddedBroadcast() {
        initSdk();
        // The broadcast is delivered on idle. The receiver is expected to log a line containing
        // "MyReceiver" under the SDK tag.
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        assertTrue(ShadowLog.getLogsForTag("AlgorSdk").stream().anyMatch(l -> l.msg.contains("MyReceiver")));
    }
}
