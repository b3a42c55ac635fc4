// Stand-in for the Google Pay API's AutoResolveHelper, which can't be had here: once the task is done
// it opens the stand-in PaymentSheetActivity, which hands the task's outcome back to the activity's
// onActivityResult under requestCode (RESULT_CANCELED when the task failed).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            Intent intent = new Intent(activity, PaymentSheetActivity.class);
            if (done.isSuccessful()) {
                intent.putExtra(PaymentData.EXTRA_PAYMENT_DATA, done.getResult().toJson());
            }
            activity.startActivityForResult(intent, requestCode);
        });
    }
}
