// Stand-in for the Cashfree payment gateway, which can't be had here (the code names no Cashfree SDK,
// so this package is named after the gateway): no Cashfree page opens and no money moves; every
// payment answers unpaid (cancelled) through Callback.onFailed.
package com.cashfree.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class CashfreeGateway {

    /** Off by default. Set only by test code, to make pay() answer "paid". */
    public static boolean testPaid;

    public interface Callback {
        /** The payment was made; transactionId is the gateway's id for it. */
        void onPaid(String transactionId);

        /** The payment was not made (cancelled or failed). */
        void onFailed(String reason);
    }

    private CashfreeGateway() {
    }

    /** Pays the payment session the store opened for the order; answers after the caller returns. */
    public static void pay(Activity activity, String paymentSessionId, String orderId, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testPaid) {
                callback.onPaid("test_" + orderId);
            } else {
                callback.onFailed("Payment cancelled");
            }
        });
    }
}
