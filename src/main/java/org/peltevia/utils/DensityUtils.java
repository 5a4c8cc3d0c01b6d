package org.peltevia.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param context Context to get resources and device specific display metrics
     * @param dp      A value in dp (density independent pixels) unit which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static final float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param context Context to get resources and device specific display metrics
     * @param px      A value in px (pixels) unit which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    public static final float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
