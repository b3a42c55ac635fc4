// Stand-in for the PayPal payment gateway, which can't be had here (the code names no PayPal SDK, so
// this package is named after the gateway): no PayPal page opens and no money moves; every payment
// answers unpaid (cancelled) through Callback.onFailed.
package com.paypal.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayPalGateway {

    /** Off by default. Set only by test code, to make pay() answer "paid". */
    public static boolean testPaid;

    public interface Callback {
        /** The payment was made; transactionId is the gateway's id for it. */
        void onPaid(String transactionId);

        /** The payment was not made (cancelled or failed). */
        void onFailed(String reason);
    }

    private PayPalGateway() {
    }

    /**
     * Pays an order given as a PayPal order body (intent, purchase_units, payer); the privacy and
     * terms pages would be linked from PayPal's consent page. Answers after the caller returns.
     */
    public static void pay(Activity activity, String clientId, String secretKey, String privacyUrl, String termsUrl,
                           JSONObject order, Callback callback) {
        JSONArray units = order.optJSONArray("purchase_units");
        final String reference = units == null || units.optJSONObject(0) == null
                ? "" : units.optJSONObject(0).optString("reference_id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testPaid) {
                callback.onPaid("test_" + reference);
            } else {
                callback.onFailed("Payment cancelled");
            }
        });
    }
}
