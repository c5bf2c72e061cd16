/*
 * Runs the SDK end to end under Robolectric: a local AdServer serves the ads, GameActivity starts
 * the SDK against it, and placement 1001 is prepared and then shown. The steps depend on their
 * order: the server URL and the video sizes are set before the activity is built, a configuration
 * must arrive before PrepareAD, and an ad must be prepared before show. The test fails after a 20
 * second wait, or when no ad was shown or no activity was started.
 */
package com.valtevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.sdk.AlgorSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.AdServer;

/**
 * Starts the SDK in its host: Robolectric plays Android, GameActivity the game, and the ad
 * server stand-in answers on 127.0.0.1. Prints what the SDK logged and the screen it started.
 * Run: mvn -B test -Dtest=RunGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AdServer server = new AdServer().start();
        // Set before the activity is built, because onCreate reads this static to give EasyHttp
        // its base URL.
        GameActivity.adServerUrl = server.baseUrl();
        giveServedVideosASize(server);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // configBean is the static that DataManager.upMessageInfo fills once the server's start
        // answer parses.
        waitFor(() -> DataManager.configBean != null);
        game.prepare("1001");
        waitFor(() -> AlgorSdk.HasPreparedAD(game, "1001"));
        boolean shown = game.show("1001");
        // Robolectric records each started intent; null here means the show call started no
        // screen.
        Intent screen = shadowOf(game).getNextStartedActivity();
        System.out.println("ShowInterstitialAD(1001) = " + shown + ", screen started: "
                + (screen == null ? "none" : screen.getComponent().getClassName()));
        server.stop();
        if (!shown || screen == null) {
            throw new AssertionError("no ad was shown");
        }
    }

    /** Robolectric's media shadows read no real video: gives the served videos (not the images) a size. */
    public static void giveServedVideosASize(AdServer server) {
        for (String url : server.fileUrls()) {
            if (!url.endsWith(".mp4")) {
                continue;
            }
            // Keyed by the local path the SDK maps this URL to, so the sizes apply to the
            // downloaded file; 720 wide by 1280 high is a portrait video.
            DataSource source = DataSource.toDataSource(
                    DownloadVideoManager.instance(RuntimeEnvironment.getApplication()).getVideoPathByUrl(url));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on Robolectric's paused main looper, so callbacks posted there
            // happen; the sleep gives the HTTP threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
