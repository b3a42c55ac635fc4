package com.almebex.app.lib.payment.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the Google Pay sheet for the given amount and forwards the returned token as transactionId
 * to PaymentGatewayResponseActivity.
 */
public class GooglePayActivity extends AppCompatActivity {

    private static final String TAG = "GooglePayActivity";

    // arbitrarily-picked constant integer you define to track a request for payment data activity
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    // A client for interacting with the Google Pay API.
    private PaymentsClient mPaymentsClient;

    private String webUrl = "";

    private String customerId = "";

    private String prefName = "";

    private String merchantId = "";

    private String merchantName = "";

    private String gatewayName = "";

    private String gatewayMerchantId = "";

    private String currencyCode = "";

    private String amount = "";

    private String orderId = "";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_pay);

        mContext = this;

        if(getIntent().hasExtra("homeActivity")){
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            amount = getIntent().getStringExtra("amount");
            orderId = getIntent().getStringExtra("orderId");
        }

        if(getIntent().hasExtra("merchantId")){
            merchantId = getIntent().getStringExtra("merchantId");
            merchantName = getIntent().getStringExtra("merchantName");
            gatewayName = getIntent().getStringExtra("gatewayName");
            gatewayMerchantId = getIntent().getStringExtra("gatewayMerchantId");
        }

        // merchantId, gatewayName and gatewayMerchantId start as empty strings and are checked
        // here before any payments client is created.
        if (merchantId.isEmpty() || gatewayName.isEmpty() || gatewayMerchantId.isEmpty()) {
            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return; // Stop further execution
        }

        // Initialize a Google Pay API client.
        mPaymentsClient = PaymentUtil.createPaymentsClient(this);

        requestPayment();
    }

    // Builds the payment data request and opens the Google Pay payment sheet.
    public void requestPayment() {
        // An empty amount exits quietly, leaving this screen open with no payment sheet.
        if (amount.isEmpty()) {
            return;
        }

        // amount is a decimal in major units; it is turned into micros, e.g. "250.50" gives
        // 250500000.
        Optional<JSONObject> paymentDataRequestJson = PaymentUtil.getPaymentDataRequest((PaymentUtil.microToString(Math.round(Double.parseDouble(amount) * 1000000L))), currencyCode, merchantId, merchantName, gatewayName, gatewayMerchantId);
        // Returns quietly if no request JSON could be built.
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        if (request != null) {
            // The sheet's outcome comes back to onActivityResult under
            // LOAD_PAYMENT_DATA_REQUEST_CODE.
            AutoResolveHelper.resolveTask(mPaymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Handle a resolved activity from the Google Pay payment sheet.
     *
     * @param requestCode Request code originally supplied to AutoResolveHelper in requestPayment().
     * @param resultCode  Result code returned by the Google Pay API.
     * @param data        Intent from the Google Pay API containing payment or error data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        // A RESULT_OK with no payment data leaves this activity open.
                        if (paymentData != null) handlePaymentSuccess(paymentData);
                        break;

                    // Cancellation and errors close this screen without a message.
                    default:
                        finish();
                }
                break;

            default:
                // Do nothing.
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unlike the failure path, this does not finish this activity after starting the response
     * screen.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        final String paymentInfo = paymentData.toJson();
        if (paymentInfo == null) {
            return;
        }

        try {
            JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");

            final JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
            // The tokenization token is forwarded as transactionId.
            final String token = tokenizationData.getString("token");
            Log.d("GooglePaymentToken", token);

            Intent intent = new Intent(this, PaymentGatewayResponseActivity.class);
            intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("customerId", customerId);
            intent.putExtra("prefName", prefName);
            intent.putExtra("transactionId", token);
            intent.putExtra("amount", amount);
            intent.putExtra("orderId", orderId);
            intent.putExtra("mode", "Google Pay");
            intent.putExtra("desc", "Payment received through Google Pay");
            startActivity(intent);

        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
        }
    }
}
