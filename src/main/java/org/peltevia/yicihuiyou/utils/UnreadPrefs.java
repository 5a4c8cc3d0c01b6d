/*
 * Stores two unread counters, general and chat, in a private preferences file, each defaulting to
 * 0; the setters save asynchronously through apply.
 */
package org.peltevia.yicihuiyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.peltevia.yicihuiyou.App;

public class UnreadPrefs {

	/**
	 * Created when the class loads, so App.context must already be set by then.
	 */
	private static SharedPreferences prefs = App.context
			.getSharedPreferences("unread", Context.MODE_PRIVATE);

	
	public static int getUnread() {
		return prefs.getInt("unread", 0);
	}
	public static void setUnread(int unread) {
		prefs.edit().putInt("unread", unread).apply();
	}
	
	public static int getUnreadChat() {
		return prefs.getInt("unreadChat", 0);
	}
	public static void setUnreadChat(int unread) {
		prefs.edit().putInt("unreadChat", unread).apply();
	}
}
