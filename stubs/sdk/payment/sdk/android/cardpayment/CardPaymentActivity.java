// Stand-in for the N-Genius payment SDK's card screen, which can't be had here: it shows nothing and
// finishes at once with RESULT_CANCELED (unpaid), or, when PaymentClient.testPaid is on, first tells the
// store that the order is paid, as N-Genius's server would, then answers RESULT_OK with a captured-payment code.
package payment.sdk.android.cardpayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.almebex.app.lib.app.AppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import payment.sdk.android.PaymentClient;

public class CardPaymentActivity extends Activity {

    /** N-Genius result code of a captured payment. */
    private static final int STATUS_PAYMENT_CAPTURED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PaymentClient.testPaid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The store's payment link ends with the order number; the code is the payment's reference.
        final String orderNo = Uri.parse(getIntent().getStringExtra("gatewayUrl")).getLastPathSegment();
        final String code = getIntent().getStringExtra("code");
        // This screen has no display, so it must finish in onCreate: it waits for the store's answer,
        // asked off the main thread.
        Thread told = new Thread(() -> tellStore(orderNo, code));
        told.start();
        try {
            told.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent data = new Intent();
        data.putExtra(CardPaymentData.EXTRA_CODE, STATUS_PAYMENT_CAPTURED);
        data.putExtra(CardPaymentData.EXTRA_REASON, "");
        setResult(RESULT_OK, data);
        finish();
    }

    /** Posts the payment to the store at the app's store.url setting, as N-Genius's server notifies the merchant. */
    private static void tellStore(String orderNo, String code) {
        String storeUrl = System.getProperty(AppController.STORE_URL_SETTING);
        if (storeUrl == null || storeUrl.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(storeUrl + "/payment/rest_payment_notify.json").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new JSONObject().put("order_no", orderNo).put("tracking_no", code)
                    .put("payment_mode", "N-Genius").put("payment_comments", "Payment captured by N-Genius")
                    .toString().getBytes(StandardCharsets.UTF_8));
            Log.d("N-Genius", "store answered " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            Log.e("N-Genius", "store not told: " + e);
        }
    }
}
