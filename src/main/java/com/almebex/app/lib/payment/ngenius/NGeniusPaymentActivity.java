/*
 * Reads order and gateway details from the launching intent, starts an N-Genius hosted card
 * payment with them, and turns the SDK's activity result into a next step. Fields filled in
 * onCreate are read again in onActivityResult, so both depend on the same intent extras. A result
 * code from the success set forwards the order details to PaymentGatewayResponseActivity; failure
 * or user cancel only logs and closes this screen.
 */
package com.almebex.app.lib.payment.ngenius;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import payment.sdk.android.PaymentClient;
import payment.sdk.android.cardpayment.CardPaymentData;
import payment.sdk.android.cardpayment.CardPaymentRequest;

public class NGeniusPaymentActivity extends AppCompatActivity {
    private static final String TAG = NGeniusPaymentActivity.class.getSimpleName();
    Context mContext;
    private SessionManager session;
    private ProgressDialog pDialog;
    private String webUrl = "";
    private String customerId = "";
    private String storeId;
    private String prefName = "";
    private String gatewayUrl = "";
    private String code = "";
    private String orderId, amount;
    /**
     * Request code handed to launchCardPayment; the SDK's result comes back through
     * onActivityResult.
     */
    private final int CARD_ACTIVITY_REQUEST_CODE = 501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        pDialog = new ProgressDialog(mContext);

        // The three extra groups are read independently; when both "homeActivity" and "orderId"
        // are present, the customerId from the order group replaces the one read here.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            amount = getIntent().getStringExtra("amount");
        }
        if (getIntent().hasExtra("gatewayUrl")) {
            gatewayUrl = getIntent().getStringExtra("gatewayUrl");
            code = getIntent().getStringExtra("code");
        }

        // gatewayUrl starts as an empty string, so an intent without a "gatewayUrl" extra closes
        // the screen before any session or payment client is created.
        if (gatewayUrl.isEmpty()) {
            finish();
            return;
        }
        session = new SessionManager(mContext, prefName);
        // The request carries only the gateway URL and code from the intent; the card entry screen
        // is run by the SDK.
        PaymentClient paymentClient = new PaymentClient(this, "");
        paymentClient.launchCardPayment(new CardPaymentRequest.Builder().gatewayUrl(gatewayUrl).code(code).build(), CARD_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            CardPaymentData cardPaymentData = CardPaymentData.getFromIntent(data);

            // Result codes 1, 2 and 3 are treated as a successful payment
            if (cardPaymentData.getCode() == 1 || cardPaymentData.getCode() == 2 || cardPaymentData.getCode() == 3) {
                // Passes on the values captured in onCreate; amount and orderId are null when the
                // launching intent had no "orderId" extra, and the transaction id is the fixed
                // string "0".
                Intent i = new Intent(mContext, PaymentGatewayResponseActivity.class);
                i.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                i.putExtra("webUrl", webUrl);
                i.putExtra("customerId", customerId);
                i.putExtra("prefName", prefName);
                i.putExtra("transactionId", "0");
                i.putExtra("amount", amount);
                i.putExtra("orderId", orderId);
                i.putExtra("mode", "N-Genius");
                i.putExtra("desc", "Payment received through N-Genius");
                startActivity(i);
                // Finishing before overridePendingTransition makes the slide animation apply to
                // this transition away from the finished screen.
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                Log.e(TAG, cardPaymentData.getReason());
                Log.e(TAG, "payment failed");
                finish();
            }

        } else if (resultCode == RESULT_CANCELED) {
            Log.e(TAG, "payment cancelled by user");
            finish();
        }
    }
}
