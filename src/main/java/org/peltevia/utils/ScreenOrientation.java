/*
 * Translates the display's current rotation and the configuration's landscape or portrait flag
 * into the matching ActivityInfo screen-orientation constant, for example to hold an activity in
 * its present orientation.
 */
package org.peltevia.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class ScreenOrientation {

    /**
     * Get display orientation.
     *
     * @param activity the activity.
     * @return the screen orientation constant of {@link ActivityInfo} matching the current display.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int orientation;
        // Both inputs are needed because rotation is relative to the device's natural orientation.
        // In landscape, rotations 0 and 90 map to LANDSCAPE and 180 and 270 to reverse landscape.
        // In portrait, 0 and 270 map to PORTRAIT and 90 and 180 to reverse portrait.
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
            }
        }
        return orientation;
    }

}
