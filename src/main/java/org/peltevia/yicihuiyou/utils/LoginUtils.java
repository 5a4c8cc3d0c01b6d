/*
 * Treats a Parse user with an object id as signed in; startLoginIfNeeded opens the login screen
 * and returns true when that test fails.
 */
package org.peltevia.yicihuiyou.utils;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseUser;

import org.peltevia.yicihuiyou.activity.LoginActivity;

public class LoginUtils {

	public static boolean startLoginIfNeeded(Context context) {
		if (ParseUser.getCurrentUser() == null
				|| ParseUser.getCurrentUser().getObjectId() == null) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLoggedIn() {
		return ParseUser.getCurrentUser() != null
				&& ParseUser.getCurrentUser().getObjectId() != null;
	}
}
