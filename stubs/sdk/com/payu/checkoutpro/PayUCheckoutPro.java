// Stand-in for the PayU CheckoutPro SDK, which can't be had here: no checkout page opens and no
// money moves; every payment answers unpaid through PayUCheckoutProListener.onPaymentCancel.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PayUCheckoutPro {

    /** Off by default. Set only by test code, to make open() answer "paid". */
    public static boolean testPaid;

    /**
     * Answers the listener after the caller returns: cancelled before any transaction started, or,
     * when testPaid is on, a success whose "payuResponse" carries status, txnid and amount.
     */
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!testPaid) {
                listener.onPaymentCancel(false);
                return;
            }
            HashMap<String, Object> response = new HashMap<>();
            try {
                JSONObject payuResponse = new JSONObject();
                payuResponse.put("status", "success");
                payuResponse.put("txnid", params.getTransactionId());
                payuResponse.put("amount", params.getAmount());
                response.put("payuResponse", payuResponse.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onPaymentSuccess(response);
        });
    }
}
