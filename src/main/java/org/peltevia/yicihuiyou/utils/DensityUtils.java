/*
 * Converts between dp and pixels by multiplying or dividing by the display density; at density 2,
 * 8 dp is 16 px.
 */
package org.peltevia.yicihuiyou.utils;

import android.content.Context;

public class DensityUtils {

	public static final float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static final float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
