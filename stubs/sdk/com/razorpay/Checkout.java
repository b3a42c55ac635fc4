// Stand-in for the Razorpay Checkout SDK, which can't be had here: no checkout page opens and no
// money moves; every payment answers unpaid (cancelled) through PaymentResultListener.onPaymentError.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    /** Off by default. Set only by test code, to make open() answer "paid". */
    public static boolean testPaid;

    /** The options of the last open(), as Razorpay's checkout page would get them. Read only by test code. */
    public static JSONObject lastOptions;

    /** Razorpay's code for a payment the user cancelled. */
    private static final int PAYMENT_CANCELED = 0;

    /** Nothing to preload: there is no checkout page here. */
    public static void preload(Context context) {
    }

    /** The key only identifies the merchant to Razorpay's servers, which aren't reached here. */
    public void setKeyID(String keyId) {
    }

    /**
     * Answers the activity, which must be the PaymentResultListener, after the caller returns:
     * cancelled, or paid with a test payment id when testPaid is on.
     */
    public void open(Activity activity, JSONObject options) {
        lastOptions = options;
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final String orderId = options.optString("order_id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testPaid) {
                listener.onPaymentSuccess("pay_test_" + orderId);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled");
            }
        });
    }
}
