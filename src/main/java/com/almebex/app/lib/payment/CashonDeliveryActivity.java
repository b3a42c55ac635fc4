/*
 * Shows the confirmation for a cash-on-delivery order. On creation it posts the cart's customer,
 * session, order, currency and address ids to the COD endpoint under webUrl. On success it fills
 * in the order number, payable total, payment mode name and bank details from the reply. A
 * successful reply also logs a purchase to Facebook app events and Firebase, shows the continue
 * button and clears the stored cart under a fresh session id. The continue button, the back key
 * and the toolbar up arrow all reset the cart the same way and relaunch the home activity whose
 * class name came in the intent.
 */
package com.almebex.app.lib.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashonDeliveryActivity extends AppCompatActivity {

    private static final String TAG = CashonDeliveryActivity.class.getSimpleName();
    private Context mContext;
    private Toolbar mToolbar;
    private Button btnContinue;
    private TextView txtOrderNo, txtTotalAmount, txtPaymentMethod, txtBankDetails;

    private ProgressDialog pDialog;
    private SessionManager session;

    private FirebaseAnalytics mFirebaseAnalytics;
    AppEventsLogger logger;

    /**
     * One generator is reused for every session id this activity makes.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * These stay empty unless the intent carries a homeActivity extra, so without it the request
     * goes to AppConfig.COD with no base URL and an empty customer id.
     */
    private String webUrl = "", customerId = "", prefName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cod);
        mContext = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        logger = AppEventsLogger.newLogger(this);

        // Only a launch that names a home activity supplies the store base URL, preference name
        // and customer id.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // Set the toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Order Confirmation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(this);
        // Created only after prefName is read, since the name is passed to it; the request and
        // every cart reset below go through this instance.
        session = new SessionManager(mContext, prefName);

        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);
        txtBankDetails = (TextView) findViewById(R.id.txtBankDetails);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        // Resets the cart and returns home in the same steps as onBackPressed.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // New session_id, count and order_id
                session.setCartSessionId("");
                session.setCartCount("0");
                session.setCartOrderId("0");
                session.setCartSessionId(nextSessionId());

                String homeActivity = getIntent().getStringExtra("homeActivity");

                try {
                    // The home screen is resolved by reflection from the class name passed in the
                    // intent; forName runs first, so an unknown name reaches the catch before
                    // anything is finished and the user stays on this screen.
                    Class<?> c = Class.forName(homeActivity);
                    Intent i = new Intent(mContext, c);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // finishAffinity closes the task's activities with this affinity before the
                    // home activity starts, and CLEAR_TOP clears anything above an existing
                    // instance of it.
                    finishAffinity();
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (ClassNotFoundException | NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
        });

        // Sends the order request as soon as the views are bound; the text views keep their layout
        // contents until the reply arrives.
        setBankTransfer();

    }

    /**
     * The up arrow is routed through onBackPressed so both ways out reset the cart; other items
     * get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is never called, so leaving this screen always means clearing the cart and restarting
     * the home activity, or staying put if that class can't be loaded.
     */
    @Override
    public void onBackPressed() {

        // New session_id, count and order_id
        session.setCartSessionId("");
        session.setCartCount("0");
        session.setCartOrderId("0");
        session.setCartSessionId(nextSessionId());

        String homeActivity = getIntent().getStringExtra("homeActivity");

        try {
            Class<?> c = Class.forName(homeActivity);
            Intent i = new Intent(mContext, c);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(i);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } catch (ClassNotFoundException | NullPointerException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Draws a random non-negative 160-bit integer and writes it in base 32 (digits 0-9 then a-v),
     * five bits per digit, so the id has at most 32 characters; 2^160-1 prints as 32 v's, and
     * smaller values are shorter because leading zeros are dropped.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    /**
     * Posts the COD order request; Volley calls getParams when it builds the body, so the session
     * values sent are the ones the SessionManager holds at that moment. The dialog shown here is
     * hidden by both the success and the error callback.
     */
    private void setBankTransfer() {

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.COD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Order Response: " + response.toString());
                hideDialog();

                try {
                    // The reply is read as response.success, response.message and
                    // response.data.order and payment_mode_info; a missing key or a non-JSON body
                    // throws JSONException and ends in the toast at the bottom.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONObject("response");
                    boolean success = jResponse.getBoolean("success");

                    // Check for success node in json
                    if (success) {

                        JSONObject responseData = jResponse.getJSONObject("data");
                        JSONObject order = responseData.getJSONObject("order");

                        // Set details
                        txtOrderNo.setText(order.getString("order_no"));
                        txtTotalAmount.setText(order.getString("total_payable_amount"));
                        txtPaymentMethod.setText(order.getString("payment_mode_name"));
                        // Only the first entry's value1 is shown; an empty array leaves the bank
                        // details view as laid out.
                        JSONArray paymentModeInfo = responseData.getJSONArray("payment_mode_info");
                        if (paymentModeInfo.length() > 0) {
                            JSONObject bankInfo = paymentModeInfo.getJSONObject(0);
                            String bankDetails = bankInfo.getString("value1");
                            txtBankDetails.setText(bankDetails);
                        }

                        // BigDecimal needs total_payable_amount as a plain decimal string such as
                        // 499.00, and Currency.getInstance needs an ISO 4217 code, throwing
                        // IllegalArgumentException otherwise.
                        BigDecimal price = new BigDecimal(order.getString("total_payable_amount"));
                        Bundle params = new Bundle();
                        logger.logPurchase(price, Currency.getInstance(session.getCurrencyCode()), params);

                        // Must come after the setText calls above, because the event reads the
                        // order number and total back from those views.
                        googleCheckoutEvent();

                        btnContinue.setVisibility(View.VISIBLE);

                        // New session_id, count and order_id
                        session.setCartSessionId("");
                        session.setCartCount("0");
                        session.setCartOrderId("0");
                        session.setCartSessionId(nextSessionId());

                        String successMsg = jResponse.getString("message");
                        Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_LONG).show();

                    } else {

                        // A rejected order closes the screen at once; the message still appears
                        // because the toast uses the application context.
                        finish();

                        // Hide continue button
                        btnContinue.setVisibility(View.GONE);

                        // Get the error message
                        String errorMsg = jResponse.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the message is shown, and the cart is left as
                // it was.
                Log.e(TAG, "Order Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customerId);
                // session_id and order_id must still belong to the cart being ordered when the
                // body is built; nothing in this screen clears them before the reply.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());

                Log.d("params", params.toString());

                return params;
            }
        };

        // Disabling request cache
        strReq.setShouldCache(false);

        // Setting timeout policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    /**
     * Both helpers check isShowing first, so a repeated call does nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Wraps the base context with ViewPump so every view this activity inflates passes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the Firebase purchase from what is on screen: the order number as transaction id, the
     * shown total parsed as a double ("499.00" gives 499.0), an empty affiliation and the session
     * currency code.
     */
    private void googleCheckoutEvent(){
        Bundle ecommerceBundle = new Bundle();
        ecommerceBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, txtOrderNo.getText().toString());
        ecommerceBundle.putString(FirebaseAnalytics.Param.AFFILIATION, "");
        ecommerceBundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(txtTotalAmount.getText().toString()));
        ecommerceBundle.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, ecommerceBundle);
    }

}
