/*
 * Runs a PayU CheckoutPro payment for the current cart order. On first creation it checks
 * connectivity, then posts the cart session, order, currency and customer ids to the shop server,
 * builds PayU payment params from the returned data and opens the checkout. Each hash the checkout
 * asks for is computed by the server through a second POST and handed back to the SDK's listener.
 * A successful result is forwarded to PaymentGatewayResponseActivity, while failure, cancellation,
 * server refusal, network or JSON errors show a toast and leave the screen. The launch extras held
 * in fields feed both requests and that forward.
 */
package com.almebex.app.lib.payment.payubiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ConnectivityReceiver;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the launch extras in fields so that both server requests and the forward to the response
 * screen reuse the same values.
 */
public class PayUBizPaymentActivity extends AppCompatActivity {

    private static final String TAG = PayUBizPaymentActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * Request paths are appended to this base as is, so a base ending in "/" yields e.g. base +
     * "payment/payu/rest_payment_request.json".
     */
    private String webUrl = "";
    private String customerId = "";
    private String prefName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ubiz_payment);

        // The three extras are read only when the launching intent carries "homeActivity";
        // otherwise the fields keep their empty defaults.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // Created after the extras are read so it receives the intent's prefName; both requests
        // and the success path read cart ids from it.
        session = new SessionManager(PayUBizPaymentActivity.this, prefName);
        pDialog = new ProgressDialog(PayUBizPaymentActivity.this);
        // Only the first launch starts a payment request to the server. A recreated activity
        // does not send it again.
        if (savedInstanceState == null) {
            checkConnection();
        }
    }

    /**
     * Method to check Internet Connection
     **/
    private void checkConnection() {
        // When connected the payment data is fetched at once; otherwise a blocking dialog lets the
        // user retry, and each retry comes back here.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getPayUBizDataFromRemote();
        } else {
            displayDialog();
        }
    }

    /**
     * Alert Dialog Message to check if Internet is enabled
     */

    private void displayDialog() {
        // Not cancelable, so "Try Again" is the only way out; a retry while still offline shows a
        // fresh dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.network_title);
        dialog.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        checkConnection();
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Function to get PayUBiz Data from the remote end.
     */
    private void getPayUBizDataFromRemote() {
        // The progress dialog shown here is hidden in both the success and the error listener.
        showDialog();
        // POST whose form fields come from getParams below; the reply drives the whole checkout.
        StringRequest registerReq = new StringRequest(Request.Method.POST, webUrl + "payment/payu/rest_payment_request.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "Response for PayU payment data: " + response);

                        hideDialog();

                        try {
                            // Expects {"response":{"success":...}} with a "data" object on success
                            // or a "message" on refusal; any missing key throws JSONException and
                            // lands in the catch below.
                            JSONObject jObjMain = new JSONObject(response);

                            JSONObject jObjMainResp = jObjMain.getJSONObject("response");

                            if (jObjMainResp.getBoolean("success")) {
                                JSONObject paymentDataJO = jObjMainResp.getJSONObject("data");
                                String merchantKey = paymentDataJO.getString("merchant_id");
                                String txnId = paymentDataJO.getString("txnid");
                                String amount = paymentDataJO.getString("amount");
                                String firstname = paymentDataJO.getString("first_name");
                                String lastname = paymentDataJO.getString("last_name");
                                String email = paymentDataJO.getString("email");
                                String mobileNo = paymentDataJO.getString("phone");
                                String productInfo = paymentDataJO.getString("product_info");
                                String sUrl = paymentDataJO.getString("surl");
                                String fUrl = paymentDataJO.getString("furl");
                                String userCredentials = paymentDataJO.getString("user_credentials");

                                // Optional user-defined fields sent to PayU along with the
                                // payment.
                                HashMap<String, Object> additionalParams = getAdditionalParamsMap();

                                // Only the fields passed here reach PayU; the merchant key,
                                // transaction id and return URLs all come from the server's data.
                                PayUPaymentParams payUPaymentParams = getPayUBizPaymentParams(amount, productInfo, merchantKey,
                                        mobileNo, txnId, firstname, lastname, email, sUrl, fUrl, userCredentials, additionalParams);

                                // Initiate PayUBiz transaction
                                initiatePayUBizTransaction(payUPaymentParams);
                            } else {
                                // Display message through Toast
                                String message = jObjMainResp.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                // A refusal from the server leaves the screen after the toast.
                                onBackPressed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error while contacting to server: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            // Malformed server JSON ends the activity rather than opening the
                            // checkout.
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the Volley message is shown and the activity closes.
                Log.e(TAG, "PayU get Data Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Cart ids are read from the session when Volley builds the request body, not when
                // the request object is created.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("customer_id", customerId);

                Log.d("params", params.toString());

                return params;
            }
        };

        // Adding request to request queue
        registerReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(registerReq, "req_change_password");
    }

    /**
     * Returns keys udf1 to udf5, each mapped to an empty string.
     */
    private HashMap<String, Object> getAdditionalParamsMap() throws JSONException {
        //Optional parameter for merchant to be sent to PayU
        HashMap<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("udf1", "");
        additionalParams.put("udf2", "");
        additionalParams.put("udf3", "");
        additionalParams.put("udf4", "");
        additionalParams.put("udf5", "");

        return additionalParams;
    }

    /**
     * Guarded so repeated calls from both request flows do not stack the single shared dialog.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call when the dialog is already gone, which both listeners rely on.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private PayUPaymentParams getPayUBizPaymentParams(String amount, String productInfo,
                                                      String merchantKey, String mobileNo, String txnId,
                                                      String firstname, String lastname, String email,
                                                      String sUrl, String fUrl, String userCredentials, HashMap<String, Object> additionalParams) {

        // Copies the server's values into PayU's builder; the checkout is flagged as production.
        PayUPaymentParams.Builder payUPaymentParamsBuilder = new PayUPaymentParams.Builder();
        payUPaymentParamsBuilder.setAmount(amount)
                .setIsProduction(true)
                .setProductInfo(productInfo)
                .setKey(merchantKey)
                .setPhone(mobileNo)
                .setTransactionId(txnId)
                .setFirstName(firstname)
                .setEmail(email)
                .setSurl(sUrl)
                .setFurl(fUrl)
                .setUserCredential(userCredentials)
                .setAdditionalParams(additionalParams);

        return payUPaymentParamsBuilder.build();
    }

    private void initiatePayUBizTransaction(PayUPaymentParams payUPaymentParams) {
        // Opens PayU's checkout UI; from here on the listener callbacks below decide how the
        // activity ends.
        PayUCheckoutPro.open(
                this,
                payUPaymentParams,
                new PayUCheckoutProListener() {
                    @Override
                    public void onPaymentSuccess(Object response) {
                        //Cast response object to HashMap

                        HashMap<String, Object> responseMap = (HashMap<String, Object>) response;

                        handleTransactionResponse(responseMap);
                    }

                    @Override
                    public void onPaymentFailure(Object response) {
                        //Cast response object to HashMap

                        HashMap<String, Object> responseMap = (HashMap<String, Object>) response;

                        handleTransactionResponse(responseMap);
                    }

                    @Override
                    public void onPaymentCancel(boolean isTxnInitiated) {
                        // Cancellation closes the screen whether or not a transaction was already
                        // started.
                        Toast.makeText(getBaseContext(), "Transaction Cancelled.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        String errorMessage;
                        Log.e(TAG, String.valueOf(errorResponse));

                        // Falls back to a generic resource string when PayU gives no error text.
                        if (!TextUtils.isEmpty(errorResponse.getErrorMessage()))
                            errorMessage = errorResponse.getErrorMessage();
                        else
                            errorMessage = getResources().getString(R.string.some_error_occurred);

                        Toast.makeText(getBaseContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void setWebViewProperties(WebView webView, Object o) {
                        //For setting webView properties, if any
                    }

                    @Override
                    public void generateHash(HashMap<String, String> valueMap, PayUHashGenerationListener hashGenerationListener) {
                        // The SDK names the hash it needs and the string to sign; the request is
                        // sent to the server only when both are non-empty.
                        String hashName = valueMap.get("hashName");
                        String hashData = valueMap.get("hashString");
                        if (!TextUtils.isEmpty(hashName) && !TextUtils.isEmpty(hashData)) {

                            // Hash is generated on the server for the requested string
                            obtainDynamicHashAndProceed(hashName, hashData, hashGenerationListener);

                        }
                    }
                }
        );

    }

    private void obtainDynamicHashAndProceed(String hashName,
                                             String hashData,
                                             PayUHashGenerationListener hashGenerationListener) {
        // Shares the same progress dialog as the initial request.
        showDialog();

        // Second endpoint: posts the same cart ids plus the SDK's string under "dynamic_string"
        // and reads back "hash_string".
        StringRequest registerReq = new StringRequest(Request.Method.POST, webUrl + "payment/payu/rest_payment_dynamic_hash.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "PayUBiz Response: " + response);

                        hideDialog();

                        try {
                            JSONObject jObjMain = new JSONObject(response);

                            JSONObject jObjMainResp = jObjMain.getJSONObject("response");

                            if (jObjMainResp.getBoolean("success")) {
                                JSONObject dataObj = jObjMainResp.getJSONObject("data");

                                String hashStr = dataObj.getString("hash_string");

                                HashMap<String, String> dataMap = new HashMap<>();
                                // The result is keyed by the hash name the SDK asked for, so a
                                // request named "h" is answered with {h: hash_string}.
                                dataMap.put(hashName, hashStr);

                                // Resumes the checkout, which was waiting on this listener.
                                hashGenerationListener.onHashGenerated(dataMap);

                            } else {
                                // Display message through Toast
                                String message = jObjMainResp.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                // When the server refuses the hash, the SDK's hash request is
                                // answered with no hash before the activity is left.
                                hashGenerationListener.onHashGenerated(new HashMap<String, String>());
                                onBackPressed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error while contacting to server: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "PayU get Data Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Same cart fields as the initial request, read from the session at send time.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("customer_id", customerId);
                // The string PayU supplied to be signed, passed to the server unchanged.
                params.put("dynamic_string", hashData);

                Log.d("params", params.toString());

                return params;
            }
        };

        // Adding request to request queue
        registerReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(registerReq, "req_change_password");

    }

    /**
     * This method handles the PayU transaction response
     */
    private void handleTransactionResponse(HashMap<String, Object> response) {

        try {
            // Three nested checks, each ending in a toast and finish on failure: a non-empty map,
            // a non-blank "payuResponse" string, and a "status" equal to "success" ignoring case.
            if (response != null && !response.isEmpty()) {
                // A non-String value here throws ClassCastException, caught by the catch at the
                // end.
                String payuResponse = (String) response.get("payuResponse");

                if (payuResponse != null && !payuResponse.trim().isEmpty()) {
                    JSONObject payuJSONObj = new JSONObject(payuResponse);

                    String status = payuJSONObj.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                        // Transaction was successful.
                        String txnId = payuJSONObj.getString("txnid");
                        String orderId = session.getCartOrderId();
                        String amount = payuJSONObj.getString("amount");
                        // Defaults to "payu" when PayU's reply has no "payment_source" key.
                        String paymentSource = "payu";
                        if (payuJSONObj.has("payment_source"))
                            paymentSource = payuJSONObj.getString("payment_source");
                        redirectToPaymentResponseScreen(txnId, orderId, paymentSource, amount);
                    } else {

                        // Any status other than "success", including "failure", ends up here.
                        Toast.makeText(getBaseContext(), "Transaction Failed, No response received from PayU.", Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                } else { // Response was null or empty
                    Log.e(TAG, "Payment failed, as no response received from PayUBiz.");
                    Toast.makeText(this, "Transaction Failed, No response received from PayU.", Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            } else { // Response was null or empty
                Log.e(TAG, "Payment failed, as no response received from PayUBiz.");
                Toast.makeText(this, "Transaction Failed, No response received from PayU.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        } catch (Exception e) {
            // Catches both JSON errors and bad casts from the payload, so no malformed result
            // escapes this method.
            Log.e(TAG, "Unable to parse the PayUBiz payment response.");

            Toast.makeText(this, "Transaction is failed. Internal Error!!", Toast.LENGTH_LONG)
                    .show();
            finish();
        }

    }

    private void redirectToPaymentResponseScreen(
            String txnId, String orderId, String paymentSource, String amount
    ) {
        // Passes on the launch extras so the response screen can work with the same server,
        // preferences and customer.
        Intent intent = new Intent(this, PaymentGatewayResponseActivity.class);
        // Re-read from this activity's intent, since it is not stored in a field.
        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("customerId", customerId);
        intent.putExtra("prefName", prefName);
        intent.putExtra("transactionId", txnId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);
        intent.putExtra("mode", paymentSource);
        intent.putExtra("desc", "Payment received through PayU");
        startActivity(intent);
        // Closes the payment screen so Back does not return to a finished checkout.
        finish();
    }

}
