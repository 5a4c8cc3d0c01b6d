/*
 * Checks whether a package is installed, and starts its launcher activity; if the launch fails, it
 * shows a short toast with the app_not_install string.
 */
package org.peltevia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class PackageUtils {

    /**
     * Returns false only when PackageManager throws NameNotFoundException for the given name.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void launchPackage(Context context, String packageName) {
        Intent intent = null;
        try {
            // Any exception from the intent lookup or from startActivity ends in the toast below
            // instead of reaching the caller.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        }  catch (Exception exp) {
            Toast.makeText(context, context.getString(AppResources.StringRes.app_not_install), Toast.LENGTH_SHORT).show();
        }
    }
}
