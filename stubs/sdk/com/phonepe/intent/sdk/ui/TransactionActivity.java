// Stand-in for the PhonePe app's payment screen, which can't be had here: it shows nothing and
// finishes at once with RESULT_CANCELED (unpaid), or RESULT_OK when PhonePe.testPaid is on.
package com.phonepe.intent.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.phonepe.intent.sdk.api.PhonePe;

public class TransactionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(PhonePe.testPaid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
