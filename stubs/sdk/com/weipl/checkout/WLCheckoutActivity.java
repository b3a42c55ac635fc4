// Stand-in for the Worldline (WEIPL) checkout SDK, which can't be had here: no checkout page opens
// and no money moves; every payment answers unpaid (cancelled, error code "0399") through the
// listener's wlCheckoutPaymentError.
package com.weipl.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class WLCheckoutActivity {

    /** Off by default. Set only by test code, to make open() answer "paid" (status "0300"). */
    public static boolean testPaid;

    private static PaymentResponseListener listener;

    public interface PaymentResponseListener {
        void wlCheckoutPaymentError(JSONObject jsonObject);

        void wlCheckoutPaymentResponse(JSONObject jsonObject);
    }

    public static void setPaymentResponseListener(PaymentResponseListener paymentResponseListener) {
        listener = paymentResponseListener;
    }

    /** Nothing to preload: there is no checkout page here. */
    public static void preloadData(Context context) {
    }

    /** Answers the listener set before, after the caller returns. */
    public static void open(Context context, JSONObject request) {
        final PaymentResponseListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject answer = new JSONObject();
            try {
                if (testPaid) {
                    answer.put("msg", "0300|success|Transaction successful");
                    target.wlCheckoutPaymentResponse(answer);
                } else {
                    answer.put("error_code", "0399");
                    answer.put("error_desc", "Transaction cancelled by the user");
                    target.wlCheckoutPaymentError(answer);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
