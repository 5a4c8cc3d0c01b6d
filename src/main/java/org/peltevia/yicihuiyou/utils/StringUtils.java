/*
 * Null-tolerant string helpers: isEmpty counts null as empty, and valueOf simply delegates to
 * toText.
 */
package org.peltevia.yicihuiyou.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// 显示用的文字：null 显示为空串
	public static String toText(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String valueOf(Object obj) {
		return toText(obj);
	}
}
