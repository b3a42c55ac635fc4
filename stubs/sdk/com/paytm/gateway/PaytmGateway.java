// Stand-in for the Paytm payment gateway, which can't be had here (the code names no Paytm SDK, so
// this package is named after the gateway): no Paytm page opens and no money moves; every payment
// answers unpaid (cancelled) through Callback.onFailed.
package com.paytm.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PaytmGateway {

    /** Off by default. Set only by test code, to make pay() answer "paid". */
    public static boolean testPaid;

    public interface Callback {
        /** The payment was made; transactionId is the gateway's id for it. */
        void onPaid(String transactionId);

        /** The payment was not made (cancelled or failed). */
        void onFailed(String reason);
    }

    private PaytmGateway() {
    }

    /** Pays the transaction the store opened with Paytm (its token); answers after the caller returns. */
    public static void pay(Activity activity, String merchantId, String orderId, String txnToken, String amount,
                           Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testPaid) {
                callback.onPaid("test_" + orderId);
            } else {
                callback.onFailed("Payment cancelled");
            }
        });
    }
}
