/*
 * Reads order and customer details from launch extras, opens Razorpay Checkout for the order, and
 * on success forwards the payment id and order details to PaymentGatewayResponseActivity. onCreate
 * preloads checkout resources and calls startPayment only when the required values are all
 * non-empty; otherwise it shows an error and goes back. The SDK reports the outcome through the
 * PaymentResultListener callbacks, and both of them finish this activity. When an analytics bundle
 * is present, a checkout_progress event is also logged at step 2.
 */
package com.almebex.app.lib.payment.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import org.json.JSONObject;

public class RazorpayPaymentActivity extends AppCompatActivity implements PaymentResultListener {
    private static final String TAG = "RazorpayPaymentActivity";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fields set to "" start empty rather than null when their extra group is missing; the others
     * stay null.
     */
    private String companyName, email, phone, currencyCode, amount, orderId, razorpayOrderId = "", address = "", webUrl = "", customerId = "", prefName = "", offerids = "", apiKey = "";
    /**
     * Starts as an empty bundle, so the analytics event still fires without the homeActivity
     * extra. Reading that extra when it lacks a bundle sets this to null, which skips the event.
     */
    Bundle ecommerceBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_payment);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if(getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            ecommerceBundle = (Bundle) getIntent().getBundleExtra("ecommerceBundle");
        }
        if(getIntent().hasExtra("companyName")) {
            companyName = getIntent().getStringExtra("companyName");
            email = getIntent().getStringExtra("email");
            phone = getIntent().getStringExtra("phone");
            currencyCode = getIntent().getStringExtra("currencyCode");
            amount = getIntent().getStringExtra("amount");
            orderId = getIntent().getStringExtra("orderId");
            razorpayOrderId = getIntent().getStringExtra("razorpayOrderId");
            offerids = getIntent().getStringExtra("offerids");
            apiKey = getIntent().getStringExtra("apiKey");
            address = getIntent().getStringExtra("address");
        }

        /**
         * Preload payment resources
         */
        Checkout.preload(getApplicationContext());
        // companyName, amount, orderId and currencyCode are only set when the "companyName" extra
        // exists, so any of these may be null and is treated as empty.
        if(!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(razorpayOrderId) && !TextUtils.isEmpty(apiKey)) {
            startPayment();
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            // Going back closes the screen, but onCreate keeps running and still reaches the
            // analytics check below.
            onBackPressed();
        }
        if(ecommerceBundle != null) {
            googleCheckoutEvent();
        }
    }

    public void startPayment() {
        /**
         * Instantiate Checkout
         */
        final Checkout co = new Checkout();

        /**
         * Reference to current activity
         */
        final Activity activity = this;

        co.setKeyID(apiKey);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", razorpayOrderId);
            options.put("name", companyName);
            options.put("description", "Online Order Payment");
            options.put("currency", currencyCode);
            options.put("payment_capture", "1");
            // The comma-separated offer ids are wrapped as a bracketed string, so "o1,o2" becomes
            // "[o1,o2]".
            options.put("offers", "["+offerids+"]");

            // A non-numeric amount throws here and lands in the catch below, which shows the error
            // and goes back.
            double total = Double.parseDouble(amount);
            // Multiplying with 100 because amount need to be send in paise
            total = total * 100;
            // Rounded to whole paise, so an amount of "499" is sent as
            // "49900".
            options.put("amount", String.valueOf(Math.round(total)));

            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", phone);

            options.put("prefill", preFill);

            JSONObject notes = new JSONObject();
            notes.put("address", address);
            notes.put("merchant_order_id", orderId);

            options.put("notes", notes);

            // Opens the checkout UI; the outcome arrives later through onPaymentSuccess or
            // onPaymentError.
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // The checkout payment id becomes transactionId. finish runs even if building or starting
        // the next screen throws, so this screen never stays open after success.
        try {
            Intent intent = new Intent(RazorpayPaymentActivity.this, PaymentGatewayResponseActivity.class);
            intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("customerId", customerId);
            intent.putExtra("prefName", prefName);
            intent.putExtra("transactionId", razorpayPaymentID);
            intent.putExtra("amount", amount);
            intent.putExtra("orderId", orderId);
            intent.putExtra("mode", "Razorpay");
            intent.putExtra("desc","Payment received through Razorpay");
            intent.putExtra("ecommerceBundle", ecommerceBundle);
            RazorpayPaymentActivity.this.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
        finish();
    }

    /**
     * The name of the function has to be
     * onPaymentError
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        // Shows the SDK's error code and message, then closes without opening the result screen.
        try {
            Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
        finish();
    }

    /**
     * Adds the step to the same bundle object that onPaymentSuccess later forwards, so the
     * checkout_step key goes along to the next screen.
     */
    private void googleCheckoutEvent() {
        ecommerceBundle.putLong("checkout_step", 2);
        mFirebaseAnalytics.logEvent("checkout_progress",ecommerceBundle);
    }
}
