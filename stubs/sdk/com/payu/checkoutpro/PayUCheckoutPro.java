// Stand-in for the PayU CheckoutPro SDK, which can't be had here: no checkout page opens and no
// money moves. As the SDK does, it first asks the app for the payment hash (generateHash); once it
// has one, every payment answers unpaid through PayUCheckoutProListener.onPaymentCancel.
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

    private static final String PAYMENT_HASH = "payment_hash";

    /**
     * Asks the listener for the payment hash after the caller returns; with a hash it answers:
     * cancelled before any transaction started, or, when testPaid is on, a success whose
     * "payuResponse" carries status, txnid and amount. Without a hash it never answers.
     */
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        HashMap<String, String> hashRequest = new HashMap<>();
        hashRequest.put("hashName", PAYMENT_HASH);
        hashRequest.put("hashString", params.getPaymentHashString());
        new Handler(Looper.getMainLooper()).post(() -> listener.generateHash(hashRequest, hashes -> {
            String hash = hashes.get(PAYMENT_HASH);
            if (hash != null && !hash.isEmpty()) {
                answer(params, listener);
            }
        }));
    }

    private static void answer(PayUPaymentParams params, PayUCheckoutProListener listener) {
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
    }
}
