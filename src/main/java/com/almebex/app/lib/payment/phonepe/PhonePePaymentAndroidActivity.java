/*
 * Launches the PhonePe app to pay for an order, then asks the store's own server whether the order
 * is paid before moving on to the payment result screen. onCreate reads the launch extras and
 * finishes at once if the signed payload extra is missing. Otherwise it initialises the SDK with
 * the merchant and app ids, wraps the payload and checksum in a request for the pay endpoint, and
 * starts the PhonePe app for a result. When that activity returns, checkOrderStatus posts the
 * order number to the order-info URL with the session bearer token. A payment status of "1"
 * forwards the order details to PaymentGatewayResponseActivity, and every other outcome simply
 * closes this screen.
 */
package com.almebex.app.lib.payment.phonepe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePePaymentAndroidActivity extends AppCompatActivity {

    private static final String TAG = "PhonePePaymentAndroidActivity";

    /**
     * These values are filled from intent extras in onCreate and read later by the order request
     * and its callbacks. webUrl and prefName start as empty strings, so they stay empty rather
     * than null when the homeActivity extra group is absent; the other fields stay null unless
     * their group is present.
     */
    private String orderId, customerId, base64Body, checksum, webUrl = "", merchantId, prefName = "" , amount, appId, storeId;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult to recognise the
     * return from the PhonePe app.
     */
    private static int B2B_PG_REQUEST_CODE = 777;
    private ProgressDialog pDialog;
    private SessionManager session;
    Context mContext;

    /**
     * Relative path set as the URL of the PhonePe request built in onCreate.
     */
    String apiEndPoint = "/pg/v1/pay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        pDialog = new ProgressDialog(mContext);
        if(getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }
        // When both groups are present, customerId from this group overwrites the value read from
        // the homeActivity group.
        if(getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            amount = getIntent().getStringExtra("amount");
        }
        // The payload group is required. Without it the activity finishes and returns before the
        // SDK is initialised, so no payment is started and no order check runs.
        if(getIntent().hasExtra("base64Body")) {
            base64Body = getIntent().getStringExtra("base64Body");
            checksum = getIntent().getStringExtra("checksum");
            merchantId = getIntent().getStringExtra("merchantId");
            appId = getIntent().getStringExtra("appId");
        } else {
            finish();
            return;
        }

        // Uses the release environment with the merchant and app ids from the extras, before any
        // other PhonePe call in this class.
        PhonePe.init(mContext, PhonePeEnvironment.RELEASE, merchantId, appId);

        String packageSignature = null;

        try {
            packageSignature = PhonePe.getPackageSignature();
        } catch (PhonePeInitException e) {
            // Rethrown unchecked, so an initialisation failure here crashes the activity instead
            // of closing it quietly.
            throw new RuntimeException(e);
        }

        Log.d(TAG, packageSignature);

        Log.d(TAG, base64Body);

        Log.d(TAG, checksum);

        B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder()
                .setData(base64Body)
                .setChecksum(checksum)
                .setUrl(apiEndPoint)
                .build();

        Intent intent = null;
        try {
            // Targets the PhonePe app package. If this throws, the error is only logged and this
            // activity stays open with nothing started.
            intent = PhonePe.getImplicitIntent(mContext, b2BPGRequest, "com.phonepe.app");
            startActivityForResult(intent, B2B_PG_REQUEST_CODE);
        } catch (PhonePeInitException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Confirms the payment with the server rather than trusting the PhonePe result. It shows the
     * progress dialog, posts order_no to webUrl plus the order-info path, and hides the dialog in
     * both the success and error listeners. The request is queued under a tag string, and caching
     * is turned off so each check reaches the server.
     */
    private void checkOrderStatus() {
        // Tag used to cancel the request
        String tag_string_req = "req_change_password";

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl+ AppConfig.GET_ORDER_INFO_BY_NO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Order Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONObject("response");
                    if(jResponse.getBoolean("success")) {
                        JSONObject jOrder = jResponse.getJSONObject("data").getJSONObject("order");
                        // The status is compared as a string, so only exactly "1" counts as paid;
                        // a value such as "0" closes the screen without forwarding.
                        if(jOrder.getString("payment_status_id").equals("1")) {
                            Intent mainIntent = new Intent(PhonePePaymentAndroidActivity.this, PaymentGatewayResponseActivity.class);
                            mainIntent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                            mainIntent.putExtra("webUrl", webUrl);
                            mainIntent.putExtra("customerId", customerId);
                            mainIntent.putExtra("prefName", prefName);
                            // Fixed to "0" because no payment id is read from the PhonePe result
                            // here.
                            mainIntent.putExtra("transactionId", "0");
                            mainIntent.putExtra("amount", amount);
                            mainIntent.putExtra("orderId", orderId);
                            mainIntent.putExtra("mode", "PhonePe");
                            mainIntent.putExtra("desc", "Payment received through PhonePe");
                            PhonePePaymentAndroidActivity.this.startActivity(mainIntent);
                            finish();
                            // Set right after finish so the slide animation applies to this
                            // close-and-open transition.
                            PhonePePaymentAndroidActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                        else {
                            finish();
                        }
                    }
                    else {
                        finish();
                    }
                } catch (JSONException e) {
                    // Covers a body that is not JSON or lacks the response, data, order or
                    // payment_status_id keys: the parse message is shown and the screen closes.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Order Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // The token is read statically from SessionManager each time headers are built.
                params.put("Authorization", "Bearer " +SessionManager.getAuthToken());
                params.put("Accept-Charset", "utf-8");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to order info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_no", orderId);
                Log.d("params", params.toString());

                return params;
            }

        };

        // Disable caching for this request
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * On RESULT_OK, waits 2000 ms on the main looper before checking the order status; any other
     * result code closes the screen.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Log.d(TAG, result.toString());
                    // Check the order status after 2 seconds
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkOrderStatus();
                        }
                    }, 2000);
                } else {
                    Log.d(TAG, result.toString());
                    finish();
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not inspected here; the server's order record decides what happens
        // next.
        if (requestCode == B2B_PG_REQUEST_CODE) {
            checkOrderStatus();
        } else {
            Log.d(TAG, "Something went wrong.");
            finish();
        }
    }
}
