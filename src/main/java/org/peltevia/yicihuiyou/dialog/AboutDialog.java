package org.peltevia.yicihuiyou.dialog;

import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.peltevia.yicihuiyou.R;

/**
 * The About box: the app's name and its version.
 */
public class AboutDialog extends AlertDialog {

    public AboutDialog(AppCompatActivity activity) {
        super(activity);
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        setTitle(R.string.app_name);
        setMessage(activity.getString(R.string.about_version, version));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }
}
