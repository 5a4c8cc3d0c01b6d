/*
 * Robolectric tests of the app's update check, both the automatic one that runs when MainActivity
 * starts and the on-demand one started from AboutDialog's neutral button. Each test first sets the
 * installed version in the shadow package manager. It then waits for the update AlertDialog and
 * clicks its buttons. Results are read back from Robolectric's shadows: the latest dialog, the
 * latest toast, started activities and DownloadManager requests. Because the check runs as a
 * background AsyncTask, the tests poll with waitUntil or take over the AsyncTask executor. They
 * also drain the main looper so that the work a click posts has run before anything is asserted.
 */
package org.peltevia.yicihuiyou.update;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.activity.TCRequestPermissionActivity;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.dialog.AboutDialog;
import org.peltevia.yicihuiyou.dialog.CancelableProgressDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The stand-in (stubs/parse-server/update/version.json) offers version 1, "1.0". */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * JUnit builds a new instance for each test, and every helper below reads and writes this
     * application's shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void installedVersion(String name, int code) {
        // Writes into the package manager's own PackageInfo for this package, so any later version
        // lookup by the app sees the name and code set here. For example, ("0.9", 0) is older than
        // the offered version 1.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = name;
        info.setLongVersionCode(code);
    }

    private static AlertDialog waitForUpdateDialog() throws InterruptedException {
        // Both checks are needed. An AlertDialog that was shown earlier and then dismissed does
        // not count, and neither does a progress dialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as a dismissal, a new dialog
        // or a started activity, so callers can assert on it right away.
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    private static void checkOnDemand(MainActivity main) {
        // This is the on-demand path: the About dialog's neutral button starts a check.
        AboutDialog about = new AboutDialog(main);
        about.show();
        click(about, BUTTON_NEUTRAL);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aNewerVersionShowsBothNamesAndTheChangesInTheDevicesLanguageElseTheLatestIsSaid()
            throws Exception {
        installedVersion("0.9", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = waitForUpdateDialog();
        // The message is update_tip formatted with the installed name and then the offered name.
        // The change note in the zh-rTW language follows it directly, with no separator.
        assertEquals(main.getString(R.string.update_tip, "0.9", "1.0") + "修正了一些問題。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismisses the first dialog before the same activity runs its on-demand check.
        click(dialog, BUTTON_NEGATIVE);

        // The installed code now equals the offered code of 1, so the check should report the
        // latest version in a toast instead of showing a dialog.
        installedVersion("1.0", 1);
        checkOnDemand(main);
        String latest = main.getString(R.string.latest_version);
        waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateDownloadsTheFileAfterThePermissionAndItsCompletionOpensTheInstaller()
            throws Exception {
        installedVersion("0.9", 0);
        // Makes a package with the downloads provider's name known to the package manager, as on a
        // device where that provider is installed.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // The public Downloads folder, which is also used later to build the file the install
        // intent must point at.
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // as on a device, public Downloads lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(downloadsDir.getParentFile().toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(waitForUpdateDialog(), BUTTON_POSITIVE);

        // The positive button starts an activity. Its intent is fed to
        // TCRequestPermissionActivity, which is then given a granted result for request code 10.
        Intent ask = shadowOf(main).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TCRequestPermissionActivity screen = Robolectric.buildActivity(TCRequestPermissionActivity.class, ask)
                .setup().get();
        screen.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the grant reach the update code, which should then enqueue exactly one download.
        shadowOf(main.getMainLooper()).idle();

        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse("http://127.0.0.1:1337/update/yicihuiyou.apk"), request.getUri());
        String fileName = request.getDestination().getLastPathSegment();
        // The saved file is the app name, one or more digits, then .apk. For example, the app name
        // followed by 42 and .apk matches.
        assertTrue(fileName, fileName.matches(main.getString(R.string.app_name) + "\\d+\\.apk"));

        // The broadcast carries id 0, which this test treats as the id of the first enqueued
        // request.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(main.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must carry a FileProvider content URI under the package name plus
        // ".provider" for the file in Downloads, not a plain file path.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider",
                new File(downloadsDir, fileName)), install.getData());
        // once its download is done the helper stops listening: another completion opens nothing
        shadowOf(main).clearNextStartedActivities();
        // Id 1 matches no enqueued request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(main.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void neverShowStopsTheAutomaticCheckAndNextTimeKeepsIt() throws Exception {
        List<Runnable> checks = new ArrayList<>();
        // Every task is recorded and still runs on the real pool, so checks counts the background
        // checks started across all three launches.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            checks.add(task);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        installedVersion("0.9", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The negative button only closes the dialog, so the second launch checks again.
        click(waitForUpdateDialog(), BUTTON_NEGATIVE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The neutral button stops automatic checks, so the third launch starts none. That gives 2
        // tasks in total, not 3.
        click(waitForUpdateDialog(), BUTTON_NEUTRAL);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, checks.size());
    }

    @Test
    public void cancellingTheProgressStopsAnOnDemandCheck() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Tasks are held without running, so the on-demand check stays pending while its progress
        // dialog is up.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        checkOnDemand(main);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CancelableProgressDialog && progress.isShowing());
        progress.onBackPressed();
        shadowOf(main.getMainLooper()).idle();

        // The on-demand check is the last task queued, and earlier held tasks are left unrun. It
        // runs on its own thread because that is where its background work belongs, and joining
        // waits for it to finish.
        Thread check = new Thread(held.get(held.size() - 1));
        check.start();
        check.join();
        // Delivers the finished check's result to the main thread. After cancelling, it neither
        // leaves the progress showing nor shows a toast.
        shadowOf(main.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
