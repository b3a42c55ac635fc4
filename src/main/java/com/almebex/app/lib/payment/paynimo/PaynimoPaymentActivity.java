/*
 * Opens the Worldline WL checkout with a JSON request string passed in the intent and reacts to
 * the SDK's listener callbacks. onCreate stores the intent extras in fields, registers this
 * activity as the static response listener, preloads SDK data and schedules the checkout to open
 * two seconds later on a Handler. The response callback reads the status from the returned message
 * and forwards order details to PaymentGatewayResponseActivity when it is "0300"; errors and other
 * statuses just close the screen. onDestroy drops the pending open so it cannot run after the
 * activity is gone.
 */
package com.almebex.app.lib.payment.paynimo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.weipl.checkout.WLCheckoutActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaynimoPaymentActivity extends AppCompatActivity implements WLCheckoutActivity.PaymentResponseListener {
    private static final String TAG = PaynimoPaymentActivity.class.getSimpleName();
    Context mContext;
    private SessionManager session;
    private String webUrl = "";
    private String customerId = "";
    private String storeId;
    private String prefName = "";
    private String orderId, amount;
    private String reqJson, transactionId, transactionAmount, customerName, customerEmail, customerPhone, currencyCode;
    /**
     * Created during construction on the main thread, so the delayed checkout open runs on the
     * main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynimo_payment);
        mContext = this;

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            amount = getIntent().getStringExtra("amount");
        }
        // reqJson is only set from this group, and it is the request later opened by the checkout.
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
            transactionAmount = getIntent().getStringExtra("transactionAmount");
            customerName = getIntent().getStringExtra("customerName");
            customerEmail = getIntent().getStringExtra("customerEmail");
            customerPhone = getIntent().getStringExtra("customerPhone");
            // Replaces any customerId read from the "homeActivity" group.
            customerId = getIntent().getStringExtra("customerId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            reqJson = getIntent().getStringExtra("reqJson");
        }

        session = new SessionManager(mContext, prefName);

        // Registered before the checkout opens so its success and error callbacks reach this
        // instance.
        WLCheckoutActivity.setPaymentResponseListener(this);
        WLCheckoutActivity.preloadData(getApplicationContext());

        // The 2000 ms delay runs after preloadData is called; if reqJson is not valid JSON the
        // error is only printed and the screen stays open.
        handler.postDelayed(() -> {
            try {
                WLCheckoutActivity.open(mContext, new JSONObject(reqJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending delayed open if the activity is destroyed within the two seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void wlCheckoutPaymentError(JSONObject jsonObject) {
        // Closes without forwarding any result.
        Log.d(TAG, jsonObject.toString());
        finish();
    }

    @Override
    public void wlCheckoutPaymentResponse(JSONObject jsonObject) {
        Log.d(TAG, jsonObject.toString());

        try {
            // The "msg" value is pipe-separated with the status first, e.g. "0300|..." gives
            // arr[0] = "0300"; the pipe is escaped because split takes a regex, and a message
            // without a pipe leaves the whole string in arr[0].
            String arr[] = jsonObject.getString("msg").split("\\|");
            Log.d(TAG, arr[0]);

            // Status code "0300" marks a successful transaction
            if (arr[0].equals("0300")) {
                Intent i = new Intent(mContext, PaymentGatewayResponseActivity.class);
                i.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                i.putExtra("webUrl", webUrl);
                i.putExtra("customerId", customerId);
                i.putExtra("prefName", prefName);
                // Forwards the transaction id received from the launching intent rather than one
                // parsed from the response.
                i.putExtra("transactionId", transactionId);
                i.putExtra("amount", amount);
                i.putExtra("orderId", orderId);
                i.putExtra("mode", "Paynimo WL");
                i.putExtra("desc", "Payment received through Paynimo WL");
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                Log.e(TAG, "payment failed");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }
}
