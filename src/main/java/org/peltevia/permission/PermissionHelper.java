/*
 * Requests Android runtime permissions and reports the outcome through a PermissionCallback.
 * requestPermissions first asks hasPermissions. When everything is already granted it calls back
 * at once with all-granted results. Otherwise it launches TCRequestPermissionActivity carrying a
 * ResultReceiver, and the callback fires when that receiver gets a result bundle.
 */
package org.peltevia.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.Observable;

import org.peltevia.activity.TCRequestPermissionActivity;

/**
 * Helper to handle permissions
 */
public class PermissionHelper extends Observable {

	/**
	 * Receives the request code, the permissions asked for, and one PackageManager grant result
	 * per permission in matching order.
	 */
	public interface PermissionCallback {
		public void onResult(int requestCode, String[] requestPermissions,
				int[] granted);
	}

	public static void requestPermissions(final Context context,
			String[] permissions, final int requestCode,
			final PermissionCallback callback) {

		if (hasPermissions(context, permissions)) {
			int[] grantResults = new int[permissions.length];
			Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
			callback.onResult(requestCode, permissions, grantResults);
		} else {
			Intent intent = new Intent();
			// The Handler binds to the calling thread's Looper, so this method must run on a
			// thread that has one, and the callback is delivered on that thread.
			ResultReceiver receiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					int[] result = resultData.getIntArray("grunt_result");
					String[] requestPermissions = resultData
							.getStringArray("permission_array");
					// The receiver's resultCode is passed on as the request code, and the arrays
					// are read from the bundle keys "grunt_result" and "permission_array".
					callback.onResult(resultCode, requestPermissions, result);
				}
			};
			intent.putExtra("result_receiver", receiver);
			intent.putExtra("req_code", requestCode);
			intent.putExtra("permission_array", permissions);
			intent.setClass(context, TCRequestPermissionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (!(context instanceof Activity)) {
				// Starting an activity from a non-Activity context requires NEW_TASK, otherwise
				// startActivity throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		}
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		boolean granted = true;
		// Below Android 6.0 permissions are granted at install time, so the loop is skipped and
		// true is returned; an empty array also yields true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		return granted;
	}
}
