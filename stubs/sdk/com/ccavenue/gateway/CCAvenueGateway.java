// Stand-in for the CCAvenue payment gateway, which can't be had here (the code names no CCAvenue SDK,
// so this package is named after the gateway): no CCAvenue page opens and no money moves; every
// payment answers unpaid (cancelled) through Callback.onFailed.
package com.ccavenue.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class CCAvenueGateway {

    /** Off by default. Set only by test code, to make pay() answer "paid". */
    public static boolean testPaid;

    public interface Callback {
        /** The payment was made; transactionId is the gateway's id for it. */
        void onPaid(String transactionId);

        /** The payment was not made (cancelled or failed). */
        void onFailed(String reason);
    }

    private CCAvenueGateway() {
    }

    /** Pays the order through the merchant's CCAvenue account; answers after the caller returns. */
    public static void pay(Activity activity, String accessCode, String merchantId, String orderId,
                           String currencyCode, String amount, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testPaid) {
                callback.onPaid("test_" + orderId);
            } else {
                callback.onFailed("Payment cancelled");
            }
        });
    }
}
