/*
 * Fetches a JSON version record over HTTP on a background thread, then on the UI thread offers an
 * update when it is newer than the installed package. The server's version_code is compared with
 * the installed versionCode. If it is higher and a download URL is present, a dialog offers three
 * choices: download, never show again, or next time. The showProgress flag controls both the
 * progress dialog during the request and the "latest version" toast, and cancelling that progress
 * dialog cancels the task. The never-show choice writes false under PREF_CHECK_UPDATE, and
 * shouldCheckUpdate reads that value back.
 */
package org.peltevia.yicihuiyou.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;
import org.peltevia.utils.DownloadHelper;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.dialog.CancelableProgressDialog;

/**
 * Check update, if available then prompt a dialog to download the latest APK.
 */
public class UpdateChecker extends AsyncTask<Void, Void, String> {

    /**
     * The stored value true means checks go ahead: shouldCheckUpdate defaults to true when the key
     * is absent, and the neutral button writes false.
     */
    private final static String PREF_CHECK_UPDATE = "neverCheckUpdate";
    
    // Version info fetched from server.
    private String latestVersionName;
    /**
     * Set from the response in handleResponse before the dialog can show, so the positive button
     * reads the value from this response.
     */
    private String downloadUrl;
    /**
     * Assigned only just before showUpdateDialog, as app name plus current millis plus ".apk",
     * e.g. "<app_name>12345.apk", so each download gets its own name.
     */
    private String apkFileName;
    // Show check update progress bar or not.
    private final boolean showProgress;

    private AppCompatActivity activity;
    private OkHttpClient httpClient = new OkHttpClient();
    private CancelableProgressDialog progressDialog;
    /**
     * One listener serves all three buttons: neutral saves the opt-out, positive hands downloadUrl
     * and apkFileName to DownloadHelper, and negative falls to default.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // 不再提示有更新
                    SharedPreferences preferences = activity.getSharedPreferences("setting",
                            Context.MODE_PRIVATE);
                    preferences.edit().putBoolean(PREF_CHECK_UPDATE, false).apply();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    DownloadHelper helper = new DownloadHelper(activity);
                    helper.download(downloadUrl, apkFileName);
                    break;
                default:
                    break;
            }

            // Runs after every button, including "next time", which does nothing else.
            di.dismiss();
        }
    };

    /**
     * The progress dialog is built even when showProgress is false, so handleResponse can dismiss
     * it without a check.
     */
    public UpdateChecker(AppCompatActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
        // 初始化progress dialog
        progressDialog = new CancelableProgressDialog(activity, new CancelableProgressDialog.CancelCallback() {
            @Override
            public void onCancel() {
                // cancel(true) interrupts the background request; a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so handleResponse does not run.
                UpdateChecker.this.cancel(true);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the UI thread and gets null when the request throws an IOException.
        return requestVersionInfo(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    /**
     * handle server response.
     *
     * @param result
     */
    protected void handleResponse(String result) {
        super.onPostExecute(result);
        // Dismissed every time; it was only shown when showProgress is true.
        progressDialog.dismiss();
        try {
            // 比较版本号，如果客户端版本比最新版本低，则提示更新
            PackageInfo pkgInfo = App.instance.getPackageManager().getPackageInfo(
                    App.instance.getPackageName(), 0);
            JSONObject jsonObject = new JSONObject(result);
            // Missing keys fall back to 0 and "", so a response without version_code is never
            // above a positive installed versionCode.
            int latestVersionCode = jsonObject.has("version_code") ? jsonObject.getInt("version_code") : 0;
            latestVersionName = jsonObject.has("version_name") ? jsonObject.getString("version_name") : "";
            downloadUrl = jsonObject.has("download_url") ? jsonObject.getString("download_url") : "";

            // 显示下载对话框
            String language = Locale.getDefault().getLanguage();
            // update_tip is filled with the installed versionName first, then the server's version
            // name.
            String updateTip = String.format(Locale.getDefault(),
                    activity.getString(R.string.update_tip),
                    pkgInfo.versionName, latestVersionName);
            String changeMsg = "";
            // Both Chinese locales share language "zh", so the country picks the text: zh_CN and
            // zh_HK get changed_msg_cn, zh_TW gets changed_msg_tw, and any other language gets
            // changed_msg_en.
            if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && !Locale.getDefault().getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                changeMsg= jsonObject.has("changed_msg_cn") ? jsonObject.getString("changed_msg_cn") : "";
            } else if (language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
                changeMsg = jsonObject.has("changed_msg_tw") ? jsonObject.getString("changed_msg_tw") : "";
            } else {
                changeMsg = jsonObject.has("changed_msg_en") ? jsonObject.getString("changed_msg_en") : "";
            }
            // The change text is appended straight after the tip, with no separator added here.
            String msg = updateTip + changeMsg;
            // A "debug" key, whatever its value, makes the result count as up to date.
            if (!jsonObject.has("debug")) {
                if (pkgInfo.versionCode < latestVersionCode
                        && !TextUtils.isEmpty(downloadUrl)) {
                    apkFileName = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".apk";
                    showUpdateDialog(msg);
                } else {
                    // Toasts only for a check with visible progress, so a silent check says
                    // nothing when no update exists.
                    if (showProgress) {
                        Toast.makeText(activity, R.string.latest_version,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (showProgress) {
                    Toast.makeText(activity, R.string.latest_version,
                            Toast.LENGTH_SHORT).show();
                }
            }


        } catch (Exception e) {
        }
    }

    private void showUpdateDialog(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(msg)
                .setNegativeButton(R.string.next_time, dialogClickListener) // The negative line
                .setNeutralButton(R.string.never_show, dialogClickListener) // The neutral line
                .setPositiveButton(R.string.update, dialogClickListener) // The positive line
                .create();
        // Back and outside taps are both disabled, so the dialog closes only through one of its
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads the same "setting" preferences and key that the neutral button writes.
     */
    public static boolean shouldCheckUpdate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_CHECK_UPDATE, true);
    }

    protected String requestVersionInfo(Void... params) {
        String  url = activity.getString(R.string.update_version_url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        String result = null;
        try {
            // A blocking OkHttp call; body().string() reads the whole response as text.
            result = httpClient.newCall(request).execute().body().string();
        } catch (IOException e) {
        }

        return result;
    }
}
