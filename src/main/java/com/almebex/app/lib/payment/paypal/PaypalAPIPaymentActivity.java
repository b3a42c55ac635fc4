/*
 * Builds a PayPal order from the customer and order details in the launching intent and pays it
 * through the PayPal gateway with the store's client id and secret. The order JSON comes from
 * getOrder, and it is built before the gateway call starts. If building it throws, the screen
 * toasts a generic error and finishes. A paid result opens PaymentGatewayResponseActivity with the
 * caller's context, transaction id, amount and order id under mode "PayPal". A failed one toasts
 * the gateway's reason. Either outcome finishes this screen.
 */
package com.almebex.app.lib.payment.paypal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.paypal.gateway.PayPalGateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the order through PayPal with the store's client id and secret, and opens the shared result
 * screen once it is paid; a payment not made only shows a toast and closes this screen.
 */
public class PaypalAPIPaymentActivity extends AppCompatActivity {
    private static final String TAG = PaypalAPIPaymentActivity.class.getSimpleName();
    Context mContext;

    /**
     * Empty strings are forwarded to the result screen when no homeActivity extra is present.
     */
    private String webUrl = "", customerId = "", prefName = "";

    /**
     * All of these come from the intent only when orderId is present. Otherwise they stay null and
     * getOrder leaves their keys out.
     */
    private String orderId, currencyCode, amount, clientId, secretKey, privUrl, termUrl, customerFirstName,
            customerLastName, customerAddress, customerCity, customerPhone, customerState, customerEmail,
            countryCode, postalCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }
        // privUrl and termUrl are passed straight to the gateway and are not used anywhere else
        // here.
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            amount = getIntent().getStringExtra("amount");
            clientId = getIntent().getStringExtra("clientId");
            secretKey = getIntent().getStringExtra("secretKey");
            privUrl = getIntent().getStringExtra("privUrl");
            termUrl = getIntent().getStringExtra("termUrl");
            customerFirstName = getIntent().getStringExtra("customerFirstName");
            customerLastName = getIntent().getStringExtra("customerLastName");
            customerAddress = getIntent().getStringExtra("customerAddress");
            customerCity = getIntent().getStringExtra("customerCity");
            customerPhone = getIntent().getStringExtra("customerPhone");
            customerState = getIntent().getStringExtra("customerState");
            customerEmail = getIntent().getStringExtra("customerEmail");
            countryCode = getIntent().getStringExtra("countryCode");
            postalCode = getIntent().getStringExtra("postalCode");
        }

        // The try catches JSONException from getOrder, which is evaluated before pay runs, so a
        // build failure never reaches the gateway.
        try {
            // getOrder is evaluated as an argument, so the whole order exists before the gateway
            // sees any credentials.
            PayPalGateway.pay(this, clientId, secretKey, privUrl, termUrl, getOrder(), new PayPalGateway.Callback() {
                @Override
                public void onPaid(String transactionId) {
                    Intent intent = new Intent(mContext, PaymentGatewayResponseActivity.class);
                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                    intent.putExtra("webUrl", webUrl);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("prefName", prefName);
                    intent.putExtra("transactionId", transactionId);
                    intent.putExtra("amount", amount);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("mode", "PayPal");
                    intent.putExtra("desc", "Payment received through PayPal");
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }

                @Override
                public void onFailed(String reason) {
                    Log.e(TAG, "payment failed: " + reason);
                    Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A generic message is shown in place of the exception text, which has already gone to
            // the stack trace.
            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The order as PayPal takes it: one purchase unit for this order's amount, shipped to the
     * customer's address, with the customer as payer.
     */
    private JSONObject getOrder() throws JSONException {
        // The amount is sent as the string from the intent, e.g. "250.00" with currency "USD",
        // with no reformatting.
        JSONObject amountObj = new JSONObject();
        amountObj.put("currency_code", currencyCode);
        amountObj.put("value", amount);

        // The city goes in admin_area_2 and the state in admin_area_1. On Android, org.json's put
        // with a null value drops the key, so an absent extra leaves that field out.
        JSONObject address = new JSONObject();
        address.put("address_line_1", customerAddress);
        address.put("admin_area_2", customerCity);
        address.put("admin_area_1", customerState);
        address.put("postal_code", postalCode);
        address.put("country_code", countryCode);

        JSONObject shipping = new JSONObject();
        // The full name joins the first and last names with one space: "Ana" and "Ruiz" give "Ana
        // Ruiz".
        shipping.put("name", new JSONObject().put("full_name", customerFirstName + " " + customerLastName));
        shipping.put("address", address);

        JSONObject unit = new JSONObject();
        // reference_id ties this purchase unit back to the store's order id.
        unit.put("reference_id", orderId);
        unit.put("amount", amountObj);
        unit.put("shipping", shipping);

        JSONObject payer = new JSONObject();
        payer.put("name", new JSONObject().put("given_name", customerFirstName).put("surname", customerLastName));
        payer.put("email_address", customerEmail);
        // The phone number is nested two levels deep, under phone and then phone_number.
        payer.put("phone", new JSONObject().put("phone_number", new JSONObject().put("national_number", customerPhone)));

        JSONObject order = new JSONObject();
        // CAPTURE with a single purchase unit asks for the whole amount of this one order to be
        // taken in one payment.
        order.put("intent", "CAPTURE");
        order.put("purchase_units", new JSONArray().put(unit));
        order.put("payer", payer);
        return order;
    }
}
