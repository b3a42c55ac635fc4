// Stand-in for the Google Pay API client, which can't be had here: no payment sheet is shown and no
// money moves; every payment request fails as cancelled (unpaid).
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    /** Off by default. Set only by test code, to make loadPaymentData answer "paid" with a test token. */
    public static boolean testPaid;

    PaymentsClient() {
    }

    /** A finished task: failed as cancelled, or, with testPaid, the payment data of a test card. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!testPaid) {
            return Tasks.forException(new Exception("Payment cancelled"));
        }
        try {
            JSONObject tokenizationData = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("token", "test_token");
            JSONObject paymentMethodData = new JSONObject()
                    .put("type", "CARD")
                    .put("description", "Test card")
                    .put("tokenizationData", tokenizationData);
            JSONObject paymentData = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", paymentMethodData);
            return Tasks.forResult(PaymentData.fromJson(paymentData.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
