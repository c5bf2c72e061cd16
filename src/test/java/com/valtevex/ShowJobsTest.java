/*
 * Tests that drive AlgorSdk's prepare, show, banner, icon and install calls on the activity
 * `game`, with a local ad server `server` behind them. Each test checks the result through what
 * the calls leave behind: the activity intent that was started, a view added to the content view,
 * the latest toast text, or the requests the server recorded. Fetches run in the background, so
 * tests read a request count with count() before acting and then waitFor() that count to rise.
 * next() takes started intents one at a time, so each check only sees what the preceding call
 * started. downloaded() loads one placement's ads straight through DataManager instead of through
 * PrepareAD.
 */
package com.valtevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtevex.adsdk.DataManager;
import com.valtevex.adsdk.DownloadVideoManager;
import com.valtevex.adsdk.Utils.GsonUtil;
import com.valtevex.adsdk.ui.*;
import com.valtevex.iconad.AdIconAPI;
import com.valtevex.iconad.widgets.AdIconView;
import com.valtevex.sdk.AlgorSdk;
import com.valtevex.sdk.bean.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShowJobsTest extends SdkTest {

    @Test
    public void everyShowTypeAndOrientationReachesItsScreen() {
        // Placement 1001 comes from the shared helper, while 1002 is prepared here and waited on
        // until it reports prepared and the SDK is no longer dealing with a prepare, so both
        // placements can be shown below.
        prepared("1001");
        AlgorSdk.PrepareAD(game, "1002");
        waitFor(() -> AlgorSdk.HasPreparedAD(game, "1002") && !AlgorSdk.getInstance().isDealingPrepare);
        // Each row is a placement id, the int passed to ShowInterstitialAD, and the activity class
        // expected; placement 1002 with 0 gives VideoADActivity_H and with 1 gives
        // GalleryActivity_land.
        Object[][] cases = {
                {"1002", 0, VideoADActivity_H.class}, {"1001", 1, GalleryActivity_vertral_new.class},
                {"1002", 1, GalleryActivity_land.class}, {"1001", 2, GalleryActivity_square.class},
                {"1001", 4, FullScreenADActivity.class}};
        for (Object[] c : cases) {
            assertTrue(AlgorSdk.ShowInterstitialAD(game, (String) c[0], (int) c[1]));
            assertEquals(((Class<?>) c[2]).getName(), screen(next()));
        }
        assertTrue(AlgorSdk.ShowBackAD(game));
        assertEquals(GalleryActivity_exit.class.getName(), screen(next()));
    }

    @Test
    public void withoutLocalAdsShowSaysSoAndFetches() {
        initSdk();
        // Baseline count, so the waitFor below passes only on a /getad for 1001 sent after the
        // failed show.
        long before = count("/getad", "placement_id", "1001");
        assertFalse(AlgorSdk.ShowInterstitialAD(game, "1001"));
        assertEquals("数据还没准备好哦", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count("/getad", "placement_id", "1001") > before);
        // A refused show must not start any activity.
        assertNull(next());
    }

    @Test
    public void iconPlacementIsRefusedAsInterstitial() {
        initSdk();
        // 2001 is the placement the icon tests read with getPreparedIconAD, and here it is passed
        // as an interstitial.
        assertFalse(AlgorSdk.ShowInterstitialAD(game, "2001"));
        assertEquals("错误调用", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void withNothingLocalNoBannerNorInsertScreenButBothFetch() {
        initSdk();
        long banners = count("/getad", "placement_id", "4001");
        // Banner fetches are counted by placement_id and insert fetches by placement_type, because
        // ShowInsertAD is called with 3001 while the expected fetch is keyed by type.
        long inserts = count("/getad", "placement_type", "insertion");
        assertNull(AlgorSdk.getPreparedBannerAD(game, "4001"));
        AlgorSdk.ShowInsertAD(game, "3001");
        assertNull(next());
        waitFor(() -> count("/getad", "placement_id", "4001") > banners
                && count("/getad", "placement_type", "insertion") > inserts);
    }

    @Test
    public void insertAdOpensItsScreenOrOverlayAndFetchesTheNext() {
        downloaded("3001");
        long before = count("/getad", "placement_type", "insertion");
        AlgorSdk.ShowInsertAD(game, "3001");
        Intent shown = next();
        assertEquals(InsertActivity.class.getName(), screen(shown));
        assertEquals("insertion", ((AdResoucesBean) shown.getSerializableExtra("data")).getAdType());
        // The dialog variant starts no activity and instead adds an InsertADView to the content
        // view, which child() finds once the looper has been idled.
        AlgorSdk.ShowDailogInsertAD(game);
        idle();
        assertNotNull(child(InsertADView.class));
        // before + 2 expects one new insertion fetch after each of the two insert shows above.
        waitFor(() -> count("/getad", "placement_type", "insertion") >= before + 2);
    }

    @Test
    public void shownInsertAdCountsAPlaySoTheNextShowTakesAnother() {
        downloaded("3001");
        AlgorSdk.ShowInsertAD(game, "3001");
        AdResoucesBean first = (AdResoucesBean) started(InsertActivity.class).getIntent().getSerializableExtra("data");
        AlgorSdk.ShowInsertAD(game, "3001");
        // The second show must pass an ad with a different cid than the first, which relies on the
        // first show having counted a play.
        assertNotEquals(first.getCid(), ((AdResoucesBean) next().getSerializableExtra("data")).getCid());
    }

    @Test
    public void insertAdOfAnotherPlacementOpensTheGallery() {
        prepared("1001");
        AlgorSdk.ShowInsertAD(game, "1001");
        assertEquals(GalleryActivity_vertral_new.class.getName(), screen(next()));
    }

    @Test
    public void bannerIsPlacedWithItsSizeAtItsPlace() {
        downloaded("4001");
        AlgorSdk.ShowBannerAD(game, "4001", 300, 50, 10, 20);
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child(BannerADView.class).getLayoutParams();
        // The arguments map in order to width, height, left margin and top margin: 300, 50, 10 and
        // 20.
        assertArrayEquals(new int[]{300, 50, 10, 20}, new int[]{lp.width, lp.height, lp.leftMargin, lp.topMargin});
    }

    @Test
    public void preparedBannerInstallOpensItsLinkAndReports() {
        downloaded("4001");
        BannerAd banner = AlgorSdk.getPreparedBannerAD(game, "4001");
        assertEquals("banner", banner.getAdResoucesBeans().getAdType());
        // Baseline /inst count for this banner's cid, so the wait below needs a new install
        // report.
        long inst = count("/inst", "cid", banner.getCid());
        AlgorSdk.getInstance().installBannerAd(game, banner);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(banner.getAdResoucesBeans().getCtabanner().getInstallURL(), view.getDataString());
        waitFor(() -> count("/inst", "cid", banner.getCid()) > inst);
    }

    @Test
    public void iconAdCountsAPlayAndATapOpensItsLinkedAds() {
        prepared("2001");
        IconAd icon = AlgorSdk.getPreparedIconAD(game, "2001");
        List<AdResoucesBean> beans = icon.getAdResoucesBeans();
        assertEquals("icon1", icon.getCid());
        // The icon ad sits first in the bean list and its linked ads follow, so index 1 holds p1.
        assertEquals("p1", beans.get(1).getCid());
        View view = AlgorSdk.getInstance().createIconView(game, "2001", beans, android.R.drawable.sym_def_app_icon);
        assertTrue(view instanceof AdIconView);
        Adsense placement = AdIconAPI.getPlacementByID(game, "2001");
        // The freshly read icon ad already has a play time of 1 after createIconView, which is the
        // play the view counts.
        assertEquals(1, DataManager.getIconAdByAdsense(game, placement, false).get(0).getPlayTime());
        view.performClick();
        Intent shown = next();
        assertEquals(FullScreenADActivity.class.getName(), screen(shown));
        List<?> linked = (List<?>) shown.getSerializableExtra("data");
        // The started screen receives the linked ads only, so the list begins with p1 and not with
        // icon1.
        assertEquals("p1", ((AdResoucesBean) linked.get(0)).getCid());
    }

    @Test
    public void iconFillAdsAreTheInterstitialsOnly() {
        prepared("1001");
        AlgorSdk.PrepareAD(game, "2001");
        // An insertion ad is loaded as well, so the assertion below shows that it is left out of
        // the icon's list.
        DataManager.getADdata(game, AdIconAPI.getPlacementByID(game, "3001"));
        waitFor(() -> AlgorSdk.HasPreparedAD(game, "2001") && DataManager.getInsertAd() != null
                && !DownloadVideoManager.isDownloading);
        List<AdResoucesBean> beans = AlgorSdk.getPreparedIconAD(game, "2001").getAdResoucesBeans();
        // Exactly these five cids, in this order, with no insertion ad among them.
        assertEquals(Arrays.asList("icon1", "p1", "p2", "p3", "img1"),
                beans.stream().map(AdResoucesBean::getCid).collect(Collectors.toList()));
    }

    @Test
    public void unknownPlacementAnswersFalseAndOpensNothing() {
        initSdk();
        assertFalse(AlgorSdk.HasPreparedAD(game, "404"));
        assertFalse(AlgorSdk.ShowInterstitialAD(game, "404"));
        // Two blank beans on an unknown placement still open nothing.
        AlgorSdk.ClickToInterstitial(game, "404", Arrays.asList(new AdResoucesBean(), new AdResoucesBean()));
        assertNull(next());
    }

    @Test
    public void iconTapWithoutLinkedAdOpensNothing() {
        initSdk();
        // With a single bean there is no linked ad after the icon at index 0.
        AlgorSdk.ClickToInterstitial(game, "2001", Collections.singletonList(new AdResoucesBean()));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void iconInstallDownloadsAnApkButOpensAStoreLink() throws Exception {
        prepared("2001");
        IconAd icon = AlgorSdk.getPreparedIconAD(game, "2001");
        AlgorSdk.getInstance().installIconAd(game, icon);
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        String apk = server.baseUrl() + "/files/game_p2.apk";
        // The first bean is replaced by one with the same cid whose installURL is an .apk served
        // by the test server.
        AdResoucesBean ad = GsonUtil.parseJsonWithGson("{\"cid\":\"" + icon.getCid() + "\",\"ctabanner\":{\"installURL\":\""
                + apk + "\"}}", AdResoucesBean.class);
        icon.getAdResoucesBeans().set(0, ad);
        int fetched = server.hits("/files/game_p2.apk");
        AlgorSdk.getInstance().installIconAd(game, icon);
        // Right after the call the state is 1 and nothing has started yet; the install intent only
        // follows the download, once the state reaches 2.
        assertEquals(1, ad.getApkstate());
        assertNull(next());
        waitFor(() -> server.hits("/files/game_p2.apk") > fetched && ad.getApkstate() == 2);
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The intent must grant read access to its content URI, and that URI must open as a
        // stream.
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertNotNull(game.getContentResolver().openInputStream(install.getData()));
    }

    /** PrepareAD on insertion and banner placements throws (see report): fetch them directly. */
    private void downloaded(String pid) {
        initSdk();
        DataManager.getADdata(game, AdIconAPI.getPlacementByID(game, pid));
        // The non-empty check is needed because allMatch is true on an empty list.
        waitFor(() -> !DataManager.getLocalAD().isEmpty()
                && DataManager.getLocalAD().stream().allMatch(b -> b.getResouceState() == 1));
    }

    private Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The application's queue is checked first, then the activity's; a null result means
        // neither started anything, and each returned intent is removed from its queue.
        return intent != null ? intent : shadowOf(game).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Throws on a null intent or one without a component, such as an ACTION_VIEW intent.
        return intent.getComponent().getClassName();
    }

    private View child(Class<?> type) {
        // Only direct children of the content view are searched.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    private static long count(String path, String key, String value) {
        // Requests without the key never match, since value.equals(null) is false.
        return server.requests(path).stream().filter(r -> value.equals(r.query.get(key))).count();
    }
}
