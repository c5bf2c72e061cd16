package com.valtevex;

import static org.junit.Assert.*;
import static android.view.View.MeasureSpec.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.unity3d.player.UnityPlayer;
import com.valtevex.adsdk.Constant;
import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.Utils.SPUtils;
import com.valtevex.adsdk.ui.*;
import com.valtevex.adsdk.widget.*;
import com.valtevex.adsdk.zhouyou.http.EasyHttp;
import com.valtevex.sdk.AlgorSdk;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class ScreensTest extends SdkTest {
    /**
     * Prefix of the store URLs the screens open, followed by the ad's cid.
     */
    static final String STORE = "https://store.example/app?id=";

    @Test
    public void fullScreenShowsPagesAndBeatsOnClose() {
        prepared("1001");
        // Type 4 on placement 1001 opens the full-screen pager.
        assertTrue(AlgorSdk.ShowInterstitialAD(game, "1001", 4));
        ActivityController<FullScreenADActivity> c = Robolectric.buildActivity(FullScreenADActivity.class, next()).setup();
        // Description, call-to-action label, like count and comment count, each followed by "|".
        assertEquals("Tower Quest|Install|120|2|", text(page(c.get(), 0), R.id.des, R.id.cta, R.id.num_like, R.id.num_comments));
        // The igid is read before closing, so the heartbeat sent on close can be matched to this
        // screen.
        String igid = DataManager.getIgid();
        c.get().findViewById(R.id.close).performClick();
        assertTrue(c.get().isFinishing());
        c.destroy();
        waitFor(() -> n("/hb", igid) == 1);
    }

    @Test
    public void fullScreenSoundLikeAndComments() {
        FullScreenADActivity a = fullScreen();
        // The first button turns the volume to 10 with the on icons. The second turns it to 0 with
        // the off icons. The volume is read from stream 3, the music stream.
        a.findViewById(R.id.iv_sound).performClick();
        assertEquals(Arrays.asList(10, R.mipmap.sound_on, R.mipmap.sound_1), sound(a));
        a.findViewById(R.id.sound).performClick();
        assertEquals(Arrays.asList(0, R.mipmap.sound_off, R.mipmap.sound_2), sound(a));
        View page = page(a, 0);
        String igid = DataManager.getIgid();
        page.findViewById(R.id.layout_like).performClick();
        page.findViewById(R.id.layout_like).performClick();
        // After two clicks the count has gone from 120 to 121, and exactly one /like report is
        // sent.
        assertEquals("121", text(page, R.id.num_like));
        page.findViewById(R.id.layout_comments).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BottomAnimDialog && d.isShowing());
        waitFor(() -> n("/like", igid) == 1);
    }

    @Test
    public void fullScreenTapsClickThrough() {
        FullScreenADActivity a = fullScreen();
        String igid = DataManager.getIgid();
        View player = page(a, 0).findViewById(R.id.videoplayer);
        // Sends down, up, down at 50 ms steps on the player, which must open the store page for
        // p1.
        for (int e = 0; e < 3; e++) {
            player.onTouchEvent(MotionEvent.obtain(0, 50 * e, e % 2, 9, 9, 0));
        }
        assertView(STORE + "p1");
        // Page 3 holds the image creative. Clicking its image opens the store page for img1, which
        // makes two click reports in all.
        page(a, 3).findViewById(R.id.imageView).performClick();
        assertView(STORE + "img1");
        waitFor(() -> n("/clk", igid) == 2);
    }

    @Test
    public void fullScreenGuideIsShownOnce() {
        ViewGroup content = fullScreen().findViewById(android.R.id.content);
        // The first showing lays a guide view over the content, and one touch removes it.
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
        assertEquals(1, content.getChildCount());
        // A second showing has no guide.
        content = show("1001", 4, FullScreenADActivity.class).findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void galleryShowTypesHeadersAndUnityButtons() {
        prepared("1001");
        prepared("1002");
        String pause = "Take a look at these games";
        // Type 1 opens the vertical gallery for 1001 and the landscape gallery for 1002. Type 2
        // opens the square gallery and type 3 opens the exit gallery.
        Activity v = show("1001", 1, GalleryActivity_vertral_new.class);
        assertEquals(pause, text(v, R.id.tv_gallery_des));
        v.findViewById(R.id.menu).performClick();
        v.findViewById(R.id.resume).performClick();
        assertTrue(v.isFinishing());
        Activity q = show("1001", 2, GalleryActivity_square.class);
        assertEquals(pause, text(q, R.id.tv_gallery_des));
        q.findViewById(R.id.back).performClick();
        // The Unity messages arrive in order: menu, resume from the resume button, then resume
        // from back.
        assertEquals(Arrays.asList("AdManager/OnMenu/menu", "AdManager/OnResume/resume", "AdManager/OnResume/resume"),
                UnityPlayer.messages);
        assertEquals(pause, text(show("1002", 1, GalleryActivity_land.class), R.id.tv_gallery_des));
        assertEquals("Leaving already?", text(show("1001", 3, GalleryActivity_exit.class), R.id.tv_galler_head));
    }

    @Test
    public void galleryCardLikeHateCta() {
        prepared("1001");
        View card = page(show("1001", 1, GalleryActivity_vertral_new.class), 0);
        String igid = DataManager.getIgid();
        AlgorPlayer p = card.findViewById(R.id.videoplayer);
        p.like.performClick();
        p.hate.performClick();
        // Like and hate both end up selected, and each click sends its own report.
        assertTrue(p.like.isSelected() && p.hate.isSelected());
        card.findViewById(R.id.gallery2_play_now).performClick();
        assertView(STORE + "p1");
        waitFor(() -> n("/like", igid) + n("/unlike", igid) + n("/clk", igid) == 3);
    }

    @Test
    public void videoScreensOpenOnTheirAds() {
        prepared("1001");
        prepared("1002");
        assertEquals("Tower Quest", text(page(show("1001", 0, VideoADActivity.class), 0), R.id.des));
        assertEquals("Road Racer", text(page(show("1002", 0, VideoADActivity_H.class), 0), R.id.des));
    }

    @Test
    public void webGameLoadsInstallOrTrackingPage() {
        FullScreenADActivity a = fullScreen();
        page(a, 0).findViewById(R.id.endweb).performClick();
        assertEquals(STORE + "p1", url(next()));
        // The end button loads the install URL for p1. An intent carrying the second ad loads its
        // tracking URL.
        assertEquals(server.baseUrl() + "/track?cid=p2", url(new Intent().putExtra("data", a.adResoucesBeans.get(1))));
    }

    @Test
    public void shortcutOpensVideoAndListsGames() {
        initSdk();
        ShortcutActivity s = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        Intent video = next();
        // The shortcut screen first starts the video screen, tagged as coming from shortcuts.
        assertEquals(VideoADActivity.class.getName() + "shortcuts",
                video.getComponent().getClassName() + video.getStringExtra("whereFrom"));
        assertTrue(Robolectric.buildActivity(VideoADActivity.class, video).setup().destroy().get().isFinishing());
        RecyclerView list = s.findViewById(R.id.recyclerView);
        // Waits for both games to load, then forces layout so the list has child views to click.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("Puzzle Garden", text(list.getChildAt(0), R.id.game_name));
        // The install report for a listed game carries the query value "-5".
        long inst = n("/inst", "-5");
        list.getChildAt(0).performClick();
        assertView(STORE + "game1");
        waitFor(() -> n("/inst", "-5") > inst);
        s.findViewById(R.id.back).performClick();
        assertTrue(s.isFinishing());
        prepared("1001");
        // Once 1001 is prepared, the same intent opens a video screen holding 4 ads.
        assertEquals(4, Robolectric.buildActivity(VideoADActivity.class, video).setup().get().adResoucesBeans.size());
    }

    @Test
    public void shortcutColdStartInitsWithTheGamesStoredIds() throws Exception {
        initSdk();
        settle();
        // Preferences survive the reset, so the shortcut screen must init from the stored ids.
        freshSdk(); // a new process: the game's ids and placements are stored
        Robolectric.buildActivity(ShortcutActivity.class).setup();
        EasyHttp.getInstance().setBaseUrl(server.baseUrl());
        AlgorSdk.PrepareAD(game, "1001");
        waitFor(() -> AlgorSdk.HasPreparedAD(game, "1001"));
        assertEquals("test_app", SPUtils.getData(game, Constant.SP_ALGOR_APP_ID, ""));
    }

    @Test
    public void firstAdScreenAsksForShortcut() {
        prepared("1001");
        Activity a = show("1001", 0, VideoADActivity.class);
        // The first ad screen asks for permissions with request code 123. Granting them pins a
        // shortcut to ShortcutActivity, and after a denial the next screen asks nothing.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(123, r.requestCode);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(123, r.requestedPermissions, new int[]{0});
        assertEquals(ShortcutActivity.class.getName(), a.getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        app.denyPermissions(r.requestedPermissions);
        assertNull(shadowOf(show("1001", 0, VideoADActivity.class)).getLastRequestedPermission());
    }

    private FullScreenADActivity fullScreen() {
        prepared("1001");
        return show("1001", 4, FullScreenADActivity.class);
    }

    private <T extends Activity> T show(String pid, int type, Class<T> screen) {
        assertTrue(AlgorSdk.ShowInterstitialAD(game, pid, type));
        return started(screen);
    }

    /**
     * Builds a position near the middle of the int range whose remainder by the ad count is i.
     * Example: with 4 ads, m is 1073741823, m % 4 is 3, so pos is 1073741820 + i. If that view is
     * not attached yet, the list is scrolled to it and laid out again.
     */
    private static View page(BaseActivity a, int i) {
        int m = Integer.MAX_VALUE / 2, pos = m - m % a.adResoucesBeans.size() + i;
        if (a.linearLayoutManager.findViewByPosition(pos) == null) {
            a.recyclerView.scrollToPosition(pos);
            layout(a.recyclerView);
        }
        return a.linearLayoutManager.findViewByPosition(pos);
    }

    /**
     * Re-measures at the current size and lays out in place, so RecyclerView creates and attaches
     * its child views during the test.
     */
    private static void layout(View v) {
        v.measure(makeMeasureSpec(v.getWidth(), EXACTLY), makeMeasureSpec(v.getHeight(), EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /**
     * Returns the music-stream volume and the resource ids of both sound icons.
     */
    private static Object sound(Activity a) {
        return Arrays.asList(a.getSystemService(AudioManager.class).getStreamVolume(3),
                shadowOf(((ImageView) a.findViewById(R.id.iv_sound)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) a.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId());
    }

    private String url(Intent i) {
        // Builds the web game screen from the intent and returns the URL its WebView last loaded.
        View w = Robolectric.buildActivity(WebGameActivity.class, i).setup().get().findViewById(R.id.webview);
        return shadowOf((WebView) w).getLastLoadedUrl();
    }

    private void assertView(String url) {
        Intent i = next();
        // Action and data are joined so that a single assert checks both.
        assertEquals(Intent.ACTION_VIEW + url, i.getAction() + i.getDataString());
    }

    private Intent next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Screens started from the application are checked first, then those started from the game
        // activity.
        return i != null ? i : shadowOf(game).getNextStartedActivity();
    }

    private static String text(Object o, int... ids) {
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        String s = "";
        for (int id : ids) {
            // A "|" follows every value only when more than one id is read.
            s += ((TextView) v.findViewById(id)).getText() + (ids.length > 1 ? "|" : "");
        }
        return s;
    }

    private static long n(String path, String key) {
        // Counts the requests to a path that have any query value equal to key, such as an igid.
        return server.requests(path).stream().filter(r -> r.query.containsValue(key)).count();
    }
}
