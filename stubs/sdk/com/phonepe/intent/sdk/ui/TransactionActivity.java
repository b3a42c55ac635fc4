// Stand-in for the PhonePe app's payment screen, which can't be had here: it shows nothing and
// finishes at once with RESULT_CANCELED (unpaid), or, when PhonePe.testPaid is on, first tells the
// store that the order is paid, as PhonePe's server would, then answers RESULT_OK.
package com.phonepe.intent.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.almebex.app.lib.app.AppController;
import com.phonepe.intent.sdk.api.PhonePe;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public class TransactionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PhonePe.testPaid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String data = getIntent().getStringExtra("data");
        final String checksum = getIntent().getStringExtra("checksum");
        // This screen has no display, so it must finish in onCreate: it waits for the store's answer,
        // asked off the main thread.
        Thread told = new Thread(() -> tellStore(data, checksum));
        told.start();
        try {
            told.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Posts the payment of the request's merchantTransactionId (the order number) to the store at the
     * app's store.url setting, as PhonePe's server calls the merchant back.
     */
    private static void tellStore(String data, String checksum) {
        String storeUrl = System.getProperty(AppController.STORE_URL_SETTING);
        if (storeUrl == null || storeUrl.isEmpty()) {
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(storeUrl + "/payment/rest_payment_notify.json").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new JSONObject().put("order_no", request.getString("merchantTransactionId"))
                    .put("tracking_no", "PP" + checksum.substring(0, 12)).put("payment_mode", "PhonePe")
                    .put("payment_comments", "Payment received through PhonePe").toString().getBytes(StandardCharsets.UTF_8));
            Log.d("PhonePe", "store answered " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            Log.e("PhonePe", "store not told: " + e);
        }
    }
}
