// Stand-in for the Google Pay payment sheet, which can't be had here: it shows nothing and finishes at
// once, with RESULT_OK and the payment data it was given, or RESULT_CANCELED when it got none (unpaid).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentSheetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String paymentData = getIntent().getStringExtra(PaymentData.EXTRA_PAYMENT_DATA);
        if (paymentData != null) {
            Intent data = new Intent();
            data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, paymentData);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
