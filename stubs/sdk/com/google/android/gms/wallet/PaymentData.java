// Stand-in for the Google Pay API's payment result, which can't be had here; see PaymentsClient.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /** The payment data a result intent carries, or null when it has none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PAYMENT_DATA)) {
            return null;
        }
        return new PaymentData(data.getStringExtra(EXTRA_PAYMENT_DATA));
    }

    public String toJson() {
        return json;
    }
}
