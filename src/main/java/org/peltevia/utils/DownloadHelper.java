/*
 * Downloads a URL into the public Downloads folder through the system DownloadManager, then opens
 * the result as an Android package. download first asks for write-storage permission through
 * PermissionHelper. Its callback checks that the downloads provider is enabled, enqueues the
 * request, stores the id, manager and file name in fields, and registers completeReceiver. On the
 * completion broadcast, checkDownloadStatus queries the stored id and either opens the file or
 * shows a failure toast. The fields hold only the latest download, so a second download on the
 * same helper replaces what the receiver and status check use.
 */
package org.peltevia.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import org.peltevia.permission.PermissionHelper;

import java.io.File;

public class DownloadHelper {

    /**
     * Used for permissions, system services, dialogs, broadcast registration and starting
     * activities. The receiver is registered and unregistered on this same context.
     */
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Set by enqueue in the permission callback and read by completeReceiver and
     * checkDownloadStatus; it stays 0 until a download is enqueued.
     */
    private long downloadId;
    private String fileName;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    public void download(String url) {
        // The current time in milliseconds serves as the file name, with no extension.
        download(url, "" + System.currentTimeMillis());
    }

    public void download(String url, String fileName) {
        download(url, fileName, null, null);
    }

    public void download(String url, final String fileName, @Nullable String title, @Nullable String description) {
        PermissionHelper.requestPermissions(context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Only one permission is requested, so index 0 holds its result. Any other
                        // outcome shows a no-permission toast.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Default or explicitly enabled states continue with the download. The
                            // three disabled states lead instead to a dialog pointing the user at
                            // that package's settings.
                            int downloadManagerState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");


                            if (downloadManagerState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                    && downloadManagerState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                                    && downloadManagerState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

                                // Stored so that openDownloadedFile can rebuild the destination
                                // path once the download completes.
                                DownloadHelper.this.fileName = fileName;
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.setAllowedOverRoaming(false);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // A null or empty title or description falls back to a string
                                // resource.
                                request.setTitle(TextUtils.isEmpty(title) ?
                                        context.getString(AppResources.StringRes.download) : title);
                                request.setDescription(TextUtils.isEmpty(description) ?
                                        context.getString(AppResources.StringRes.downloading) : description);
                                request.setVisibleInDownloadsUi(true);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DownloadHelper.this.fileName);

                                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                downloadId = downloadManager.enqueue(request);

                                // Registered only after a request is enqueued, and unregistered
                                // only in onReceive once the matching id arrives.
                                context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle(AppResources.StringRes.info)
                                        .setMessage(AppResources.StringRes.warn_download_manager_disable)
                                        .setPositiveButton(AppResources.StringRes.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();


                                                // Opens the downloads provider's app-details page.
                                                // If no activity handles that, it falls back to the
                                                // general application list.
                                                try {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                                    context.startActivity(intent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

                                                    context.startActivity(intent);
                                                }
                                            }
                                        })
                                        .setNegativeButton(AppResources.StringRes.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        } else {
                            Toast.makeText(context,
                                    AppResources.StringRes.no_write_permission,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast fires for every finished download. The receiver unregisters
            // only when the id matches, yet the status check runs on each broadcast and always
            // queries the stored id.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                DownloadHelper.this.context.unregisterReceiver(this);
            }
            checkDownloadStatus();
        }
    };

    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Pending, running and paused statuses fall through the switch and do nothing. The cursor
        // is closed whether or not a row was found.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    openDownloadedFile();
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context,
                            AppResources.StringRes.download_failed,
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
        cursor.close();
    }

    private void openDownloadedFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS), fileName);

        // Open apk file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because context need not be an Activity, and starting an activity from a
        // non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 24 and above, a FileProvider content Uri with read access granted replaces the
        // file Uri. Its authority, the package name plus ".provider", must match a provider the
        // app declares. The package-archive MIME type routes the intent to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }


        context.startActivity(intent);
    }

}
