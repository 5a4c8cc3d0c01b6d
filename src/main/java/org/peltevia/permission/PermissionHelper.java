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

	public interface PermissionCallback {
		public void onResult(int requestReqCode, String[] requestPermissions,
				int[] granted);
	}

	public static void requestPermissions(final Context context,
			String[] permissions, final int requestReqCode,
			final PermissionCallback callback) {

		if (hasPermissions(context, permissions)) {
			int[] granteds = new int[permissions.length];
			Arrays.fill(granteds, PackageManager.PERMISSION_GRANTED);
			callback.onResult(requestReqCode, permissions, granteds);
		} else {
			Intent intent = new Intent();
			ResultReceiver receiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					int[] result = resultData.getIntArray("grunt_result");
					String[] requestPermissions = resultData
							.getStringArray("permission_array");
					callback.onResult(resultCode, requestPermissions, result);
				}
			};
			intent.putExtra("result_receiver", receiver);
			intent.putExtra("req_code", requestReqCode);
			intent.putExtra("permission_array", permissions);
			intent.setClass(context, TCRequestPermissionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		}
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String per : permissions) {
				if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		return granted;
	}
}
