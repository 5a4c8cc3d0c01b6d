/*
 * Built entirely in the constructor. The installed versionName is read from the PackageManager and
 * formatted into the about_version string. An OK button and a check-update button are then added,
 * and the second runs an UpdateChecker.
 */
package org.peltevia.yicihuiyou.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.update.UpdateChecker;

/**
 * The About box: the app's name and its version, and a check for a newer one.
 */
public class AboutDialog extends AlertDialog {

    public AboutDialog(AppCompatActivity activity) {
        super(activity);
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the message is still shown, with an empty version.
            version = "";
        }
        setTitle(R.string.app_name);
        setMessage(activity.getString(R.string.about_version, version));
        // A null listener still dismisses the dialog on click, because AlertDialog buttons dismiss
        // by default.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
        setButton(BUTTON_NEUTRAL, activity.getString(R.string.check_update), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new UpdateChecker is built on every click.
                new UpdateChecker(activity, true).execute();
            }
        });
    }
}
