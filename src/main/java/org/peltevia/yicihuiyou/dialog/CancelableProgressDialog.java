package org.peltevia.yicihuiyou.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.peltevia.yicihuiyou.R;

/**
 * A spinning "please wait" dialog that the user may cancel (back key or a touch outside);
 * cancelling it tells the callback, which stops the work it waits for.
 */
public class CancelableProgressDialog extends ProgressDialog {

    public interface CancelCallback {
        void onCancel();
    }

    public CancelableProgressDialog(Activity activity, final CancelCallback callback) {
        super(activity);
        setMessage(activity.getString(R.string.please_wait));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }
}
