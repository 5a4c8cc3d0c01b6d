/*
 * Tests that DownloadTaskStore's restore, which drops stored tasks whose downloads are unknown,
 * keeps a task that is added after it has read the store.
 */
package com.xiaomi.ad.sdk.download;

import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;

import android.app.Application;
import android.content.SharedPreferences;

import com.xiaomi.ad.sdk.download.DownloadInstallService.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The download store's restore, with a task stored while it runs. */
@RunWith(RobolectricTestRunner.class)
public class TaskRestoreRunnableTest {

    @Test
    public void aTaskStoredJustAfterTheRestoreReadsTheStoreStaysInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("DownloadInstallTaskStore", 0);
        // Key 7 is a download id that DownloadManager knows nothing of.
        prefs.edit().putString("7", new DownloadTask("com.example.old", "http://127.0.0.1/old.apk").toJson()).commit();
        // The constructor starts its own restore; the wait below lets that restore finish before
        // prefs is swapped.
        DownloadTaskStore store = new DownloadTaskStore(app);
        waitUntil(() -> !prefs.contains("7")); // its own restore has read the store; download 7 is unknown, so it goes

        // Every call goes to the real preferences, and task 8 is added right after getAll returns
        // its snapshot, so 8 is missing from what the restore read.
        store.prefs = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SharedPreferences.class}, (proxy, method, args) -> {
                    Object result = method.invoke(prefs, args);
                    if (method.getName().equals("getAll")) {
                        store.addTask(8, new DownloadTask("com.example.game", "http://127.0.0.1/game.apk"));
                    }
                    return result;
                });
        new TaskRestoreRunnable(store).run();
        // 8 must survive, so the restore may remove only the keys it read.
        assertTrue(prefs.contains("8"));
    }
}
