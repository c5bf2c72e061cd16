package com.valtevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.jzvd.JZVideoPlayerManager;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.example.RunGame;
import com.valtevex.sdk.AlgorSdk;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/** Base of the tests: a fresh SDK per test, the game's activity, and the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Started once and shared by all tests. Its request log keeps growing across tests, so tests
     * filter requests by lid or igid.
     */
    protected static AdServer server;
    protected Activity game;

    @Before
    public void freshSdk() throws Exception {
        // Resets the SDK singletons, init state and static flags through reflection, so each test
        // starts uninitialized while preferences and database rows are kept.
        if (server == null) {
            server = new AdServer().start();
        }
        set(AlgorSdk.class, "initState", 0);
        set(AlgorSdk.class, "instance", null);
        set(DownloadVideoManager.class, "downloadVideoManager", null);
        DownloadVideoManager.isDownloading = false;
        JZVideoPlayerManager.isPlaying = false;
        DataManager.configBean = null;
        DataManager.from = "";
        DataManager.currentPlace = "";
        UnityPlayer.messages.clear();
        RunGame.giveServedVideosASize(server);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the downloads and requests of a test end within it. */
    @After
    public void settle() {
        // Waits for both conditions. Otherwise a download or call from this test could land in the
        // next one.
        waitFor(() -> !DownloadVideoManager.isDownloading
                && EasyHttp.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** Init as the game calls it, pointed at the stand-in, until the placements have arrived. */
    protected void initSdk() {
        AlgorSdk.Init(game, "test_app", "test_secret");
        // Switched right after Init, before the asynchronous start request is sent.
        EasyHttp.getInstance().setBaseUrl(server.baseUrl());
        waitFor(() -> DataManager.configBean != null);
    }

    /** Init, then prepares a placement until it has its ads. */
    protected void prepared(String pid) {
        initSdk();
        AlgorSdk.PrepareAD(game, pid);
        // Also waits until no prepare is being handled and no download is running, so later
        // asserts see finished rows.
        waitFor(() -> AlgorSdk.HasPreparedAD(game, pid) && !AlgorSdk.getInstance().isDealingPrepare
                && !DownloadVideoManager.isDownloading);
    }

    /** The screen the last call started, created and resumed. */
    protected <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(game).getNextStartedActivity();
        }
        // Fails unless the started intent targets the expected screen. setup then creates, starts
        // and resumes it, and idle runs the work it posted.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted callbacks from screens and the SDK
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to 20 seconds and runs the main looper each round. On timeout
        // it fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields, which all fields set here are.
        field.set(null, value);
    }
}
