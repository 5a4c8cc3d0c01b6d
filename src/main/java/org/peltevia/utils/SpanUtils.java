/*
 * Builds styled text: one method bolds the text before the first newline, and the other colors a
 * given range.
 */
package org.peltevia.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtils {
	public static CharSequence boldFirstLine(String text) {
		int index = text.indexOf("\n");
		SpannableString ss = new SpannableString(text);
		// Text without a newline gets no bold at all; for "ab\ncd" the bold covers indices 0 to 2,
		// excluding the newline.
		if (index != -1) {
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, index,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	public static CharSequence colorRange(CharSequence text, int start,
			int length, int color) {
		SpannableString ss = new SpannableString(text);
		// start + length must not exceed the text length, or setSpan throws
		// IndexOutOfBoundsException.
		ss.setSpan(new ForegroundColorSpan(color), start, start + length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
