/*
 * Pays the current cart's order through Paytm in two steps. First it posts the cart session,
 * order, currency and customer to the store's Paytm endpoint, which returns a merchant id, order
 * id, transaction token and amount. Those four then go to the Paytm gateway. A progress dialog
 * covers the server call. A refusal, a malformed reply or a network error toasts a message and
 * finishes. A paid result opens PaymentGatewayResponseActivity with the caller's context and the
 * server's order id and amount under mode "Paytm", then finishes.
 */
package com.almebex.app.lib.payment.paytm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.paytm.gateway.PaytmGateway;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the store to open a Paytm transaction for the cart's order, pays it through Paytm and opens
 * the shared result screen once it is paid; a refusal or a payment not made only shows a toast and
 * closes this screen.
 */
public class PaytmPaymentActivity extends AppCompatActivity {
    private static final String TAG = PaytmPaymentActivity.class.getSimpleName();
    Context mContext;

    /**
     * Spans only the server request. It is shown before posting and hidden in both the response
     * and error paths.
     */
    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * Stay empty when there is no homeActivity extra. The empty prefName then also becomes the
     * name SessionManager gets.
     */
    private String webUrl = "", customerId = "", prefName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // Created after prefName is read because the session is opened under that name. It must
        // exist before the request calls getParams.
        session = new SessionManager(mContext, prefName);
        pDialog = new ProgressDialog(mContext);
        getPaytmDataFromRemote();
    }

    /**
     * Gets the Paytm merchant id, order id, transaction token and amount for the cart's order.
     */
    private void getPaytmDataFromRemote() {
        showDialog();
        // The endpoint is appended directly to webUrl, so webUrl is expected to end with a slash.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + "payment/paytm/rest_payment_request.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response for Paytm payment data: " + response);
                        // Hidden before parsing, so the dialog is gone whichever branch follows.
                        hideDialog();

                        try {
                            // The reply is expected as
                            // {"response":{"success":...,"message":...,"data":{...}}}. A missing
                            // key or non-JSON body throws JSONException and takes the catch below.
                            JSONObject jObjMainResp = new JSONObject(response).getJSONObject("response");

                            // Only a true success flag starts payment. Otherwise the server's
                            // message is shown and the screen closes.
                            if (jObjMainResp.getBoolean("success")) {
                                JSONObject paymentDataJO = jObjMainResp.getJSONObject("data");
                                String merchantId = paymentDataJO.getString("merchant_id");
                                String orderId = paymentDataJO.getString("order_id");
                                String txnToken = paymentDataJO.getString("txn_token");
                                String amount = paymentDataJO.getString("amount");

                                // The order id and amount come from the server here, not from the
                                // intent, and they are what the result screen receives.
                                startPayment(merchantId, orderId, txnToken, amount);
                            } else {
                                Toast.makeText(getApplicationContext(), jObjMainResp.getString("message"), Toast.LENGTH_LONG).show();
                                finish();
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
                // Volley errors can carry a null message, and that value is what gets logged and
                // toasted.
                Log.e(TAG, "Paytm get Data Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
                finish();
            }
        }) {

            // Volley calls this when it builds the POST body, so the session values are read at
            // send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("customer_id", customerId);

                Log.d("params", params.toString());

                return params;
            }
        };

        // Turns off Volley's response cache so every call reaches the server.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_paytm_payment");
    }

    /**
     * orderId and amount are final so the anonymous callback can capture them for the result
     * screen.
     */
    private void startPayment(String merchantId, final String orderId, String txnToken, final String amount) {
        PaytmGateway.pay(this, merchantId, orderId, txnToken, amount, new PaytmGateway.Callback() {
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
                intent.putExtra("mode", "Paytm");
                intent.putExtra("desc", "Payment received through Paytm");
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
    }

    /**
     * The guard keeps a repeat call from showing the dialog a second time.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded so the error path can call this safely after the dialog is already gone.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
