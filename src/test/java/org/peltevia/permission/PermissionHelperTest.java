/*
 * Checks PermissionHelper.requestPermissions under Robolectric. A permission not yet held starts
 * TCRequestPermissionActivity, which asks the system and passes the system's answer back through
 * the callback. A permission already held is reported straight away without any screen. The first
 * test runs a full round trip, then grants the permission and asks again. The second checks that a
 * request from an application context, which has no task of its own, sets FLAG_ACTIVITY_NEW_TASK
 * on the intent.
 */
package org.peltevia.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.activity.TCRequestPermissionActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void asksThroughTheRequestScreenUnlessAlreadyGranted() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Each callback call appends {requestCode, first result}, so results.get(0) and
        // results.get(1) match the two requests in the order they were made.
        List<int[]> results = new ArrayList<>();
        PermissionHelper.PermissionCallback callback = (code, permissions, granted) -> {
            assertArrayEquals(storage, permissions);
            results.add(new int[] {code, granted[0]});
        };

        PermissionHelper.requestPermissions(activity, storage, 10, callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is built into a real screen here; the request checked on the next line exists only after
        // this setup.
        TCRequestPermissionActivity screen = Robolectric.buildActivity(TCRequestPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        // The next recorded start is the system permission request action, read from the same
        // queue of started intents after the screen's own intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // the system's answer
        screen.onRequestPermissionsResult(10, storage, new int[] {PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs anything the screen posted while handling the answer, so the
        // finishing and callback checks see its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertArrayEquals(new int[] {10, PackageManager.PERMISSION_DENIED}, results.get(0));

        shadowOf(app).grantPermissions(storage);
        PermissionHelper.requestPermissions(activity, storage, 11, callback);
        // Once the permission is granted, no screen is started and the callback has already run
        // with PERMISSION_GRANTED under the new code 11.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertArrayEquals(new int[] {11, PackageManager.PERMISSION_GRANTED}, results.get(1));
    }

    @Test
    public void anApplicationContextOpensTheRequestScreenInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHelper.requestPermissions(app, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10,
                (code, permissions, granted) -> { });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TCRequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
