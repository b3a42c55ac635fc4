/*
 * Shows the result of a gateway payment whose transaction id, mode, description, amount and order
 * id arrive as intent extras, along with the store URL, preference name, customer id and an
 * optional analytics bundle. On creation it fills the screen from those extras and logs a Facebook
 * purchase. If the transaction id is "0" it only resets the stored cart. Otherwise it posts the
 * payment details to the payment-response endpoint and resets the cart only when the server
 * reports success. A passed ecommerce bundle is completed and logged to Firebase, and the continue
 * button, back key and up arrow all reset the cart and relaunch the home activity named in the
 * intent.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayResponseActivity extends AppCompatActivity {

    private static final String TAG = PaymentGatewayResponseActivity.class.getSimpleName();
    private Context mContext;
    private Toolbar mToolbar;
    private Button btnContinue;
    private TextView txtOrderNo, txtTotalAmount, txtPaymentMethod;

    private ProgressDialog pDialog;
    private SessionManager session;

    private SecureRandom random = new SecureRandom();

    private FirebaseAnalytics mFirebaseAnalytics;

    private String webUrl = "", customerId = "", prefName = "";
    /**
     * Set only when the intent has a transactionId extra; they are shown, logged and sent in the
     * payment-response request.
     */
    private String transactionId, mode, desc, amount, orderId;

    /**
     * Replaced by the intent's bundle whenever homeActivity is present; googleCheckoutEvent adds
     * keys to whichever bundle this holds.
     */
    Bundle ecommerceBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway_response);
        mContext = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            // getBundleExtra returns null when that extra is absent, which is why the checkout
            // event below is guarded.
            ecommerceBundle = getIntent().getBundleExtra("ecommerceBundle");
        }

        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId"); // Do not send to server if it is 0
            mode = getIntent().getStringExtra("mode");
            desc = getIntent().getStringExtra("desc");
            amount = getIntent().getStringExtra("amount");
            orderId = getIntent().getStringExtra("orderId");
        }

        pDialog = new ProgressDialog(mContext);
        // Created only after prefName is read, since the name is passed to it.
        session = new SessionManager(mContext, prefName);

        // Set the toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Order Confirmation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);

        // The order id from the intent is shown as the order number, and the total is prefixed
        // with the session currency code, so 499.00 with USD reads "USD 499.00".
        txtOrderNo.setText(orderId);
        txtPaymentMethod.setText(mode);
        txtTotalAmount.setText(session.getCurrencyCode() + " " + amount);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // amount must be a plain decimal string for BigDecimal, and the currency code an ISO 4217
        // code for Currency.getInstance, or these calls throw.
        BigDecimal price = new BigDecimal(amount);

        Bundle params = new Bundle();
        logger.logPurchase(price, Currency.getInstance(session.getCurrencyCode()), params);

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
        });

        // A transaction id of "0" is never reported, so the cart is cleared right away; any other
        // id is posted first, and the cart is cleared only on a successful reply.
        if (transactionId.equals("0")) {

            // New session_id, count and order_id
            session.setCartSessionId("");
            session.setCartCount("0");
            session.setCartOrderId("0");
            session.setCartSessionId(nextSessionId());

        } else {
            setBankTransfer();
        }

        session.isFeedbackSubmitted();

        // Skipped only when the intent had homeActivity but no ecommerceBundle; otherwise the
        // event is logged.
        if (ecommerceBundle != null)
            googleCheckoutEvent();

    }

    /**
     * The up arrow goes through onBackPressed so both ways out reset the cart.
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
     * super is never called: leaving always clears the cart and restarts the home activity found
     * by class name, and if that class can't be loaded only a stack trace is printed and the
     * screen stays open.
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
            // finishAffinity closes the task's activities with this affinity before the home
            // screen starts, and CLEAR_TOP clears anything above an existing instance of it.
            finishAffinity();
            startActivity(i);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } catch (ClassNotFoundException | NullPointerException exception) {
            exception.printStackTrace();
        }


    }

    /**
     * A random non-negative 160-bit integer written in base 32, at most 32 characters and fewer
     * when its top digits are zero.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    /**
     * Reports the gateway transaction to the payment-response endpoint; the dialog shown here is
     * hidden by either callback. Success clears the cart, while a failure or error only shows the
     * message and leaves the cart's ids in place.
     */
    private void setBankTransfer() {

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.PAYMENT_RESPONSE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Order Response: " + response.toString());
                hideDialog();

                try {
                    // The body must be JSON whose response object holds success and message;
                    // anything else reaches the JSONException toast.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONObject("response");
                    boolean success = jResponse.getBoolean("success");

                    // Check for success node in json
                    if (success) {

                        // New session_id, count and order_id
                        session.setCartSessionId("");
                        session.setCartCount("0");
                        session.setCartOrderId("0");
                        session.setCartSessionId(nextSessionId());

                        String successMsg = jResponse.getString("message");
                        Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_LONG).show();

                    } else {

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
                // The cart session and order ids are read from the session when the body is built,
                // so they must still belong to the paid cart then.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // tracking_no carries the gateway transaction id, which is never "0" here because
                // that case skips this request.
                params.put("tracking_no", transactionId);
                params.put("payment_comments", desc);
                params.put("payment_amount", amount);
                params.put("payment_mode", mode);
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
     * Both helpers check isShowing first, so a second call does nothing.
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
     * Adds the transaction id, the description as affiliation, the amount as a double ("499.00"
     * gives 499.0) and the currency code to the bundle, then logs it as a Firebase purchase; the
     * caller must make sure the bundle is not null.
     */
    private void googleCheckoutEvent(){
        ecommerceBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        ecommerceBundle.putString(FirebaseAnalytics.Param.AFFILIATION, desc);
        ecommerceBundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
        ecommerceBundle.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, ecommerceBundle);
    }

}
