/*
 * Shared helpers for the ad SDK tests. reset nulls the listed statics by reflection and clears the
 * switches and tracker records. server and url open a loopback HTTP server on a free port and
 * build its URLs, findText searches a view tree, and Recorder turns every listener callback into a
 * short log string.
 */
package com.xiaomi.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.format.BannerAd;
import com.xiaomi.ad.model.AdData;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;
import com.xiaomi.ad.sdk.SdkConfig;
import com.xiaomi.ad.server.TrackerImpl;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SDK's tests: its singletons reset per test, a local HTTP stand-in, and a listener that records. */
final class AdTestSupport {

    /** The SDK keeps process-wide singletons; each test's application starts them afresh. */
    static void reset() throws Exception {
        // Class name and static field pairs; nulling them makes the next getInstance or init build
        // objects bound to the current test's application.
        String[][] statics = {{"com.xiaomi.ad.AdSdk", "appContext"}, {"com.xiaomi.ad.connection.AdManager", "instance"},
                {"com.xiaomi.ad.format.AdCacheManager", "instance"}, {"com.xiaomi.ad.cache.AdInfoCache", "instance"},
                {"com.xiaomi.ad.core.DebugController", "instance"}, {"com.xiaomi.ad.update.PluginLoader", "instance"},
                {"com.xiaomi.ad.sdk.download.DownloadInstallService", "instance"}, {"com.xiaomi.ad.core.AdPreferences", "instance"}};
        for (String[] s : statics) {
            // A listed class or field that cannot be found throws, which fails the test in its
            // setUp.
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The chained assignment sets all three flags false.
        SdkConfig.useTestServer = SdkConfig.debugEnabled = SdkConfig.mockEnabled = false;
        // The tracker itself is not in the list above, so its records are cleared instead.
        TrackerImpl.getInstance().records.clear();
    }

    static HttpServer server(String path, HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Searches depth-first, parent before children, and returns the first TextView whose text
     * starts with prefix, or null; an empty prefix matches the first TextView met.
     */
    static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every SDK listener at once; log holds what arrived, in order. */
    static class Recorder implements AdLoader.LoadCallback, AdLoadListener, AdEventListener, SplashCallback,
            BannerAd.BannerAdListener {
        /**
         * Only log is synchronized; the other lists and view are filled without locking.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        final List<AdData> ads = new ArrayList<>();
        final List<AdInfo> infos = new ArrayList<>();
        View view;

        public void onAdsLoaded(List<AdData> loaded) { ads.addAll(loaded); log.add("loaded " + loaded.size()); }
        /**
         * onError and onAdError log the same form, so the log does not say which interface
         * reported.
         */
        public void onError(AdStatus error) { log.add("error " + error); }
        public void onAdLoaded(List<AdInfo> ids) { infos.addAll(ids); log.add("infos " + ids.size()); }
        public void onAdError(AdStatus error) { log.add("error " + error); }
        public void onViewReady(View v) { view = v; log.add("view"); }
        public void onAdReady() { log.add("ready"); }
        /**
         * onAdClicked(AdEvent) and onEvent both log as event, so these two can't be told apart
         * either.
         */
        public void onAdClicked(AdEvent event) { log.add("event " + event); }
        public void onEvent(AdEvent event) { log.add("event " + event); }
        public void onAdShown() { log.add("shown"); }
        public void onAdFailed(String error) { log.add("failed " + error); }
        public void onAdDismissed() { log.add("dismissed"); }
        public void onAdClicked() { log.add("clicked"); }
    }
}
