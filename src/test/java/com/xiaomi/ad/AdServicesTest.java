/*
 * Exercises the ad SDK's services under Robolectric against a loopback HTTP server started for
 * each test. setUp clears the SDK's static state and starts a server whose one handler records
 * every request and replies with whatever the status, answer and delay fields hold. It then points
 * the SDK's stats and upgrade URLs at that server. A test therefore sets those fields first, then
 * triggers the SDK, then reads the request queue.
 */
package com.xiaomi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.analytics.service.IAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.core.AdPreferences;
import com.xiaomi.ad.core.DebugController;
import com.xiaomi.ad.core.LogLevel;
import com.xiaomi.ad.core.ModuleVersionStore;
import com.xiaomi.ad.core.Tracker;
import com.xiaomi.ad.install.AppInstallReceiver;
import com.xiaomi.ad.install.AppInstallTracker;
import com.xiaomi.ad.sdk.SdkConfig;
import com.xiaomi.ad.sdk.download.DownloadInstallService;
import com.xiaomi.ad.server.TrackerImpl;
import com.xiaomi.ad.update.BaseRequestTask.ResponseResult;
import com.xiaomi.ad.update.SdkUpdateTask;
import com.xiaomi.analytics.sys.SysAnalyticsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's services: init and its switches, tracking and pings, app downloads, upgrade, analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server's handler thread and read on the test thread, hence a blocking queue;
     * each entry is the request URI, a space, then the URL-decoded body.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * The reply fields are volatile because the handler thread reads values the test writes after
     * the server has started.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    private volatile long delay;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first so the server and URLs set below land on an SDK with no singletons or
        // switches left by an earlier test.
        AdTestSupport.reset();
        server = AdTestSupport.server("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Decoding lets assertions match plain text: a POST to /brand/sdkupgradenew with body
            // name=AdServer&... is stored as "/brand/sdkupgradenew name=AdServer&...".
            requests.add(exchange.getRequestURI() + " " + URLDecoder.decode(body, "UTF-8"));
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
            // The declared length is the answer's char count, which equals the bytes written for
            // the ASCII answers these tests set; an empty answer gives 0, which this server sends
            // as a chunked body with no data.
            exchange.sendResponseHeaders(status, answer.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes("UTF-8"));
            }
        });
        SdkConfig.statsUrl = AdTestSupport.url(server, "/1px.gif?");
        SdkConfig.upgradeUrl = AdTestSupport.url(server, "/brand/sdkupgradenew");
        SdkConfig.testUpgradeUrl = AdTestSupport.url(server, "/test/brand/sdkupgradenew");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void initAndItsSwitchesAndTheDebugBroadcasts() throws Exception {
        try {
            // An empty app id must be refused with IllegalArgumentException; reaching fail means
            // init accepted it.
            AdSdk.init(app, "");
            fail("empty app id");
        } catch (IllegalArgumentException expected) {
        }
        AdSdk.init(app, "app1");
        // A second init with another id must not replace the first, so the channel stays app1.
        AdSdk.init(app, "app2");
        assertEquals("app1", SdkConfig.channel);
        assertEquals(AdSdk.VERSION, ModuleVersionStore.getSdkVersion(app));

        // At ERROR the debug receiver still acts on the broadcast but writes nothing under its
        // debugger tag; at DEBUG the next broadcast logs "action = " plus the action, which is the
        // tag's first entry.
        AdSdk.setLogLevel(LogLevel.ERROR);
        broadcast(DebugController.ACTION_MOCK_ON);
        assertTrue(SdkConfig.mockEnabled);
        assertTrue(ShadowLog.getLogsForTag("MiAd-Debugger").isEmpty());
        AdSdk.setLogLevel(LogLevel.DEBUG);
        broadcast(DebugController.ACTION_MOCK_OFF);
        assertFalse(SdkConfig.mockEnabled);
        assertEquals("action = " + DebugController.ACTION_MOCK_OFF, ShadowLog.getLogsForTag("MiAd-Debugger").get(0).msg);

        AdSdk.enableLogging();
        assertTrue(SdkConfig.debugEnabled);
        broadcast(DebugController.ACTION_DEBUG_OFF);
        assertFalse(SdkConfig.debugEnabled);
        // Test mode makes getUpgradeUrl choose the test URL until the staging-off broadcast
        // selects the normal one again.
        AdSdk.enableTestMode();
        assertEquals(SdkConfig.testUpgradeUrl, SdkConfig.getUpgradeUrl());
        broadcast(DebugController.ACTION_STAGING_OFF);
        assertEquals(SdkConfig.upgradeUrl, SdkConfig.getUpgradeUrl());
        // Staging on must also send the analytics staging-on broadcast, which is found among the
        // intents the shadow application recorded.
        broadcast(DebugController.ACTION_STAGING_ON);
        assertTrue(SdkConfig.useTestServer);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> DebugController.ACTION_ANALYTICS_STAGING_ON.equals(i.getAction())));
        // setChannel stores its number in uiType, not in channel.
        AdSdk.setChannel(3);
        assertEquals(3, SdkConfig.uiType);
    }

    @Test
    public void trackerKeepsEventsMessagesAndErrorsAndInitSendsTheDailyPing() throws Exception {
        // TrackerImpl keeps each Tracker call as one string, in call order: a kind, then its
        // arguments, with the exception given as its toString.
        Tracker.getInstance().logEvent(app, "start");
        Tracker.getInstance().logEventDetail(app, "feed", "shown");
        Tracker.getInstance().logError(app, "feed", "load", new IllegalStateException("x"));
        assertEquals(Arrays.asList("event start", "message feed shown",
                "exception feed load java.lang.IllegalStateException: x"), TrackerImpl.getInstance().records);

        // init sends the daily ping in the background; poll waits up to ten seconds for the
        // handler to record it.
        AdSdk.init(app, "dau-app");
        String ping = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(ping, ping.startsWith("/1px.gif?"));
        assertTrue(ping, ping.contains("ac=bid522") && ping.contains("appid=dau-app") && ping.contains("channelId=miuiad"));
    }

    @Test
    public void anAdvertisedAppIsDownloadedAndItsBroadcastsArriveAndPendingDownloadsAreRestored() throws Exception {
        // Receiver callbacks may run on a different thread from the waits below, so the list is
        // synchronized.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter(DownloadInstallService.ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(DownloadInstallService.ACTION_INSTALL_COMPLETED);
        app.registerReceiver(new AppInstallReceiver() {
            protected void onAppDownloaded(Context context, String pkg) { heard.add("downloaded " + pkg); }
            protected void onAppInstalled(Context context, String pkg) { heard.add("installed " + pkg); }
        }, filter);

        // The download service keeps each pending download in this preferences file, keyed by its
        // DownloadManager id as text, which the parsing below relies on.
        SharedPreferences store = app.getSharedPreferences("DownloadInstallTaskStore", 0);
        // register enqueues the APK off the test thread, so the store is polled until its one
        // entry appears.
        new AppInstallTracker(app, "http://127.0.0.1/game.apk", "com.example.game").register();
        waitUntil(() -> store.getAll().size() == 1);
        long id = Long.parseLong(store.getAll().keySet().iterator().next());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager keeps each enqueued request, so its URI shows that the
        // tracker's URL was the one downloaded.
        assertEquals("http://127.0.0.1/game.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // The completion broadcast for that id, then the package-added broadcast, must reach the
        // receiver as downloaded, then installed.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitUntil(() -> heard.size() == 2);
        assertEquals(Arrays.asList("downloaded com.example.game", "installed com.example.game"), heard);

        new AppInstallTracker(app, "http://127.0.0.1/chess.apk", "com.example.chess").register();
        // The second download's id is whichever key differs from the first's, whether or not the
        // first's entry is still there.
        waitUntil(() -> store.getAll().keySet().stream().anyMatch(k -> !k.equals(String.valueOf(id))));
        long pending = Long.parseLong(store.getAll().keySet().stream().filter(k -> !k.equals(String.valueOf(id))).findFirst().get());
        Field instance = DownloadInstallService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the app starts again: the pending download comes back from its store
        // A fresh getInstance must load the stored pending entry, so that the completion of the
        // second id is still matched to its package.
        DownloadInstallService.getInstance(app);
        // The broadcast is repeated on every check until the service reports the download, since
        // its restore may still be running when the first one is sent.
        waitUntil(() -> {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, pending));
            return heard.contains("downloaded com.example.chess");
        });
    }

    @Test
    public void theUpgradeCheckSendsItsRequestAndReadsTheAnswer() throws Exception {
        // The answer's forcestop of 1 must come back as forceStop true.
        answer = "{\"lUrl\":\"http://127.0.0.1/sdk.apk\",\"forcestop\":1}";
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // execute runs on the test thread and returns the parsed answer, or null, as the next test
        // shows.
        ResponseResult result = new SdkUpdateTask(app, "AdServer").execute(app);
        assertEquals("http://127.0.0.1/sdk.apk", result.url);
        assertTrue(result.forceStop);
        String request = requests.take();
        // The body opens with name and then packageName, and carries sv with the SDK version
        // between other parameters.
        assertTrue(request, request.startsWith("/brand/sdkupgradenew name=AdServer&packageName=" + app.getPackageName()));
        assertTrue(request, request.contains("&sv=" + AdSdk.VERSION + "&"));
        // Everything after &c= is read as the c value, so it must be the last parameter: URL-safe
        // Base64 of JSON that holds deviceInfo.os.
        String info = new String(Base64.decode(request.substring(request.indexOf("&c=") + 3), Base64.URL_SAFE));
        assertEquals("android", new JSONObject(info).getJSONObject("deviceInfo").getString("os"));
    }

    @Test
    public void theUpgradeCheckGivesNothingOnAServerErrorOrWhenTheServerIsTooSlow() throws Exception {
        status = 500;
        assertNull(new SdkUpdateTask(app, "AdServer").execute(app));
        status = 200;
        answer = "{}";
        // A reply held back 6000 ms must make execute give up and return null in under 6000 ms, so
        // the task's own timeout is shorter than this delay.
        delay = 6000;
        long start = System.currentTimeMillis();
        assertNull(new SdkUpdateTask(app, "AdServer").execute(app));
        assertTrue(System.currentTimeMillis() - start < 6000);
    }

    @Test
    public void theFirstRunEndsOnceMarkedComplete() {
        AdPreferences preferences = AdPreferences.getInstance(app);
        assertTrue(preferences.isFirstRun());
        preferences.markFirstRunComplete();
        assertFalse(preferences.isFirstRun());
    }

    @Test
    public void theAnalyticsBindingWakesItsWaitingClient() throws Exception {
        List<String> tracked = new ArrayList<>();
        IAnalytics.Stub service = new IAnalytics.Stub() {
            public void trackEvent(String event) { tracked.add(event); }
        };
        Intent intent = new Intent(SysAnalyticsClient.SERVICE_ACTION).setPackage(SysAnalyticsClient.SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(SysAnalyticsClient.SERVICE_PACKAGE, "AnalyticsService"), service);
        SysAnalyticsClient client = new SysAnalyticsClient(app);
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // trackEvent is called off the test thread because it waits for the binding; the test then
        // waits for its result to be set.
        new Thread(() -> sent.set(client.trackEvent("ad_shown"))).start();
        waitUntil(() -> sent.get() != null);
        assertTrue(sent.get());
        assertEquals(Collections.singletonList("ad_shown"), tracked);
    }

    /**
     * Idling the main looper runs the receivers now, so the caller can assert their effect right
     * after.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
