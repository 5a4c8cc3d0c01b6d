/*
 * Loads the font asset once and returns the cached Typeface afterwards; the LRU cache counts
 * entries by default, so its limit is a number of fonts, not bytes.
 */
package org.peltevia.yicihuiyou.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public class FontUtils {

	private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(
			1024 * 1024 * 10);

	public static Typeface getTypeface(Context context) {

		String fontName = "fonts/hksjt.ttf";
		Typeface font = cache.get(fontName);
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), fontName);
			cache.put(fontName, font);
		}
		return font;
	}
}
