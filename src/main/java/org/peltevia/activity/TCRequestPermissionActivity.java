/*
 * Runs one runtime-permission request for the caller that started it. The caller passes the
 * permissions, a request code and a ResultReceiver in the intent, and gets back the grant results
 * and permissions in a Bundle, with the request code as the result code. The screen then finishes
 * itself.
 */
package org.peltevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * PermissionHelper's request screen: asks for the permissions in its extras and answers through
 * the ResultReceiver, with the request code as the result code.
 */
public class TCRequestPermissionActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ResultReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again each time the activity is created, so a recreated instance can still answer.
        receiver = getIntent().getParcelableExtra("result_receiver");
        // Asking only on the first creation keeps a rotation from raising the dialog a second
        // time; the system delivers the result to the new instance.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permission_array"),
                    getIntent().getIntExtra("req_code", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Bundle result = new Bundle();
        // The reader must look this up under exactly "grunt_result".
        result.putIntArray("grunt_result", grantResults);
        result.putStringArray("permission_array", permissions);
        receiver.send(requestCode, result);
        finish();
    }
}
