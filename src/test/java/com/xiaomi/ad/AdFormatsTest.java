/*
 * Robolectric tests that drive each ad format through its public API and check the callbacks that
 * Recorder collects in its log, ads, infos and view. Each test gets a fresh activity whose content
 * is an empty FrameLayout, plus a position id that no other test instance uses. Asynchronous
 * answers are awaited with waitUntil. Timed behaviour is checked by advancing the main looper with
 * idleFor.
 */
package com.xiaomi.ad;

import static com.xiaomi.ad.AdTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.xiaomi.ad.AdTestSupport.Recorder;
import com.xiaomi.ad.cache.AdInfoCache;
import com.xiaomi.ad.connection.AdManager;
import com.xiaomi.ad.format.AdRequester;
import com.xiaomi.ad.format.BannerAd;
import com.xiaomi.ad.format.InterstitialAd;
import com.xiaomi.ad.format.NewsFeedAd;
import com.xiaomi.ad.format.SplashAd;
import com.xiaomi.ad.internal.core.util.AdConfig;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdType;
import com.xiaomi.ad.server.TrackerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ad formats, each from its public entry against the plugin's stand-in ad service. */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * One Recorder per test instance collects every callback. Tests that need separate streams
     * create their own Recorder.
     */
    private final Recorder rec = new Recorder();
    /**
     * nanoTime makes the position differ for each test instance, and derived ids such as pos + "b"
     * or pos + "t" stay distinct as well.
     */
    private final String pos = "pos" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // Banner and splash ads attach to this FrameLayout, which findText then searches.
        activity.setContentView(container);
    }

    @Test
    public void loaderLoadsAdsForAPositionAndAnEmptyAnswerIsAnError() throws Exception {
        new AdLoader(activity).setListener(rec).requestAd(pos, 3);
        waitUntil(() -> rec.log.contains("loaded 3"));
        // Index 2 exists only if all three ads arrived, and all three ads must carry the requested
        // position.
        assertEquals(pos, rec.ads.get(2).getPositionId());
        assertNotEquals(rec.ads.get(0).getAdId(), rec.ads.get(1).getAdId());

        // A count of 0 gives an empty answer, which must be reported as ERROR_NO_AD rather than as
        // an empty success.
        new AdLoader(activity).setListener(rec).requestAd(pos, 0);
        waitUntil(() -> rec.log.contains("error ERROR_NO_AD"));
    }

    @Test
    public void adViewRendersAndReportsClicksAndErrorsAndBannerShowsAndClears() throws Exception {
        new AdLoader(activity).setListener(rec).requestAd(pos, 1);
        waitUntil(() -> rec.ads.size() == 1);
        AdView adView = new AdView(activity, AdType.AD_NATIVE);
        adView.setAdListener(rec);
        adView.loadAd(rec.ads.get(0));
        waitUntil(() -> rec.view == adView);
        container.addView(adView);
        waitUntil(() -> rec.log.contains("event VIEW"));
        findText(adView, "Ad for " + pos).performClick();
        waitUntil(() -> rec.log.contains("event CLICK"));

        // The instance initializer sets the listener before loadAd runs, so the failure from
        // loading a null ad is captured as ERROR_CREATE_VIEW.
        new AdView(activity, AdType.AD_NATIVE) {{ setAdListener(rec); loadAd(null); }};
        waitUntil(() -> rec.log.contains("error ERROR_CREATE_VIEW"));

        // Banner events go to their own Recorder, so the VIEW and CLICK checks cannot be satisfied
        // by the AdView events logged above.
        Recorder bannerEvents = new Recorder();
        BannerAd banner = new BannerAd(activity, container, bannerEvents);
        banner.show(pos);
        waitUntil(() -> bannerEvents.log.contains("event VIEW"));
        findText(container, "Ad for " + pos).performClick();
        waitUntil(() -> bannerEvents.log.contains("event CLICK"));
        banner.clearBanner();
        // After clearBanner, findText must find no ad text left in the container.
        assertNull(findText(container, "Ad for"));
    }

    @Test
    public void interstitialLoadsShowsInItsPopupAndClosesOnSkip() throws Exception {
        InterstitialAd interstitial = new InterstitialAd(activity, activity);
        // show() before any request must throw; reaching fail means it did not.
        try {
            interstitial.show();
            fail("shown before it was ready");
        } catch (Exception expected) {
        }
        interstitial.requestAd(pos, rec);
        waitUntil(() -> rec.log.contains("ready"));
        assertTrue(interstitial.isReady());

        interstitial.show();
        // The interstitial appears in a PopupWindow, which the shadow application exposes as its
        // latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The show must be the first tracker record: a JSON event whose first field is type with
        // the value 18.
        assertTrue(TrackerImpl.getInstance().records.get(0).startsWith("event {\"type\":18,"));
        waitUntil(() -> rec.log.contains("event VIEW"));
        findText(popup.getContentView(), "Skip").performClick();
        waitUntil(() -> rec.log.contains("event SKIP"));
        assertFalse(popup.isShowing());
        // Skipping uses up the loaded ad, so isReady stays false until another request is made.
        assertFalse(interstitial.isReady());
        // The exact list also proves that no CLICK or repeated event was logged.
        assertEquals(Arrays.asList("ready", "event VIEW", "event SKIP"), rec.log);
    }

    @Test
    public void interstitialAndNewsFeedServeEachPositionAskedFor() throws Exception {
        InterstitialAd interstitial = new InterstitialAd(activity, activity);
        interstitial.requestAd(pos, rec);
        waitUntil(() -> rec.log.contains("ready"));
        Recorder second = new Recorder();
        // A second position on the same interstitial, with its own listener, must become ready
        // too.
        interstitial.requestAd(pos + "b", second);
        waitUntil(() -> second.log.contains("ready"));

        NewsFeedAd feed = new NewsFeedAd(activity);
        Recorder first = new Recorder();
        feed.requestAds(pos + "f", 1, first);
        waitUntil(() -> first.infos.size() == 1);
        feed.requestAds(pos + "g", 1, second);
        waitUntil(() -> second.infos.size() == 1);
        // Even with a null second argument, buildView must still deliver a view for the first feed
        // ad.
        feed.buildView(first.infos.get(0), null, first);
        waitUntil(() -> first.view != null);
    }

    @Test
    public void splashLoadsShowsTakesAClickAndIsDismissed() throws Exception {
        SplashAd splash = new SplashAd(activity, container, android.R.color.black, rec);
        splash.loadSplash(pos);
        waitUntil(() -> rec.log.contains("shown"));
        findText(container, "Ad for " + pos).performClick();
        findText(container, "Skip").performClick();
        waitUntil(() -> rec.log.contains("dismissed"));
        // Five seconds of looper time lets pending timers fire, so a late extra callback would
        // show up in the exact log below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("shown", "clicked", "dismissed"), rec.log);
        // Dismissal both hides the container and removes its children.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void newsFeedAndRequesterServeFromTheCacheAndBuildAnAdsView() throws Exception {
        NewsFeedAd feed = new NewsFeedAd(activity);
        feed.requestAds(pos, 2, rec);
        waitUntil(() -> rec.infos.size() == 2);
        feed.buildView(rec.infos.get(0), null, rec);
        waitUntil(() -> rec.view != null);
        rec.log.clear();
        // There is no wait here: the earlier load of two ads covers this request, so the cache
        // must answer before requestAds returns.
        feed.requestAds(pos, 1, rec);
        assertEquals(Collections.singletonList("infos 1"), rec.log);

        Recorder standard = new Recorder();
        AdRequester requester = new AdRequester(activity);
        requester.requestAd(pos + "s", 2, standard);
        waitUntil(() -> standard.infos.size() == 2);
        // The 320 passed in appears in the rendered text; for pos "pos7" the text is "Ad for pos7s
        // (320px)".
        requester.buildView(standard.infos.get(1), 320, standard);
        waitUntil(() -> standard.view != null);
        assertEquals("Ad for " + pos + "s (320px)", findText(standard.view, "Ad").getText().toString());
    }

    @Test
    public void cacheHandsOutNoMoreThanAskedAndDropsExpiredAds() throws Exception {
        NewsFeedAd feed = new NewsFeedAd(activity);
        feed.requestAds(pos, 3, rec);
        waitUntil(() -> rec.infos.size() == 3);
        rec.infos.clear();
        // Three ads are cached, and a request for two must get exactly two, synchronously.
        feed.requestAds(pos, 2, rec);
        assertEquals(2, rec.infos.size());
        try {
            // Asking for ten ads must throw instead of being served.
            feed.requestAds(pos, 10, rec);
            fail("ten or more ads asked");
        } catch (Exception expected) {
        }

        AdInfoCache cache = AdInfoCache.getInstance();
        String key = pos + "t";
        // An entry with a cacheDuration of 50 expires before the 60 ms sleep below ends.
        AdData shortLived = AdData.fromJson(new JSONObject().put("positionId", key).put("cacheDuration", 50));
        cache.putCachedAdInfos(key, Collections.nCopies(60, shortLived));
        // Although 60 copies are stored, a check for 50 ads passes and a check for 51 fails.
        assertTrue(cache.hasValidCache(key, 50));
        assertFalse(cache.hasValidCache(key, 51));
        Thread.sleep(60);
        // Once the entries have expired, not even a single ad counts as valid.
        assertFalse(cache.hasValidCache(key, 1));
    }

    @Test
    public void splashTimesOutWhenTheAdServiceDoesNotAnswer() throws Exception {
        SplashAd splash = new SplashAd(activity, container, android.R.color.black, rec);
        synchronized (AdManager.class) { // the request waits for the ad service until released
            splash.loadSplash(pos);
            // With the lock held, twice BASE_TIMEOUT of looper time must yield exactly one
            // ERROR_TIMEOUT failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.BASE_TIMEOUT * 2));
            assertEquals(Collections.singletonList("failed ERROR_TIMEOUT"), rec.log);
        }
        // The lock is released first, and only then does a further second of looper time pass
        // before the container is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void splashWithoutAnAdFailsOnceAndIsDismissed() throws Exception {
        // An empty position id yields no ad.
        new SplashAd(activity, container, android.R.color.black, rec).loadSplash("");
        waitUntil(() -> !rec.log.isEmpty());
        // Three more timeouts of idle time show that no second failure, such as a timeout, follows
        // ERROR_NO_AD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.BASE_TIMEOUT * 3));
        assertEquals(Collections.singletonList("failed ERROR_NO_AD"), rec.log);
        assertEquals(View.GONE, container.getVisibility());
    }
}
