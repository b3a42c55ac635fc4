/*
 * Shows the order confirmation screen for a bank transfer payment. On creation it reads the server
 * URL, preference name and customer id from the launching intent. It then posts the session's cart
 * id, order id, currency id and address id to the bank-transfer endpoint, and fills in the order
 * number, total, payment method and bank details from the JSON reply. On success it logs a
 * purchase to Facebook and Firebase and resets the cart in the session under a fresh session id.
 * The continue button, the toolbar up arrow and back all reset the cart the same way; when the
 * intent names a home activity class, they clear the task and start that class.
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

public class BankTransferActivity extends AppCompatActivity {
    private static final String TAG = BankTransferActivity.class.getSimpleName();
    private Toolbar mToolbar;
    /**
     * Shared source of randomness for every cart session id made by nextSessionId.
     */
    private SecureRandom random = new SecureRandom();
    private ProgressDialog pDialog;
    private SessionManager session;
    private TextView txtOrderNo,txtBankDetails,txtTotalAmount,txtPaymentMethod;
    private Button btnContinue;
    private Context mContext;
    /**
     * These keep their empty defaults unless the intent carries a "homeActivity" extra; with an
     * empty webUrl the request goes to AppConfig.BANK_TRANSFER alone.
     */
    private String webUrl = "",customerId="",prefName="";
    private FirebaseAnalytics mFirebaseAnalytics;
    AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);

        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logger = AppEventsLogger.newLogger(this);

        // The three extras are read only when "homeActivity" is present, so a caller must send all
        // of them together.
        if(this.getIntent().hasExtra("homeActivity")){
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Order Confirmation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(this);
        // Built after prefName is read, because the session uses that name; moving this above the
        // intent block would always pass an empty name.
        session = new SessionManager(mContext, prefName);

        txtOrderNo = (TextView) findViewById(R.id.txtOrderNo);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);
        txtBankDetails = (TextView) findViewById(R.id.txtBankDetails);
        btnContinue= (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the cart before leaving. The empty session id is overwritten two lines
                // later by a fresh random one.
                session.setCartSessionId("");
                session.setCartCount("0");
                session.setCartOrderId("0");
                session.setCartSessionId(nextSessionId());
                // Expected to hold a fully qualified activity class name; without it the screen
                // just closes.
                String HomeActivity = getIntent().getStringExtra("homeActivity");
                if (HomeActivity == null) {
                    finish();
                    return;
                }
                try {
                    // If the name does not resolve, only a stack trace is printed and the screen
                    // stays open, although the cart has already been reset.
                    Class homeClass = Class.forName(HomeActivity);

                    Intent intent = new Intent(mContext, homeClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Closes this activity and those below it in the task before starting home, so
                    // back from home cannot return to this confirmation.
                    finishAffinity();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        setBankTransfer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed so it gets the same cart reset and home
            // navigation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        session.setCartSessionId("");
        session.setCartCount("0");
        session.setCartOrderId("0");
        session.setCartSessionId(nextSessionId());
        String HomeActivity = getIntent().getStringExtra("homeActivity");
        // With no home class named, this falls back to the default back behaviour after the reset.
        if (HomeActivity == null) {
            super.onBackPressed();
            return;
        }
        try {
            Class homeClass = Class.forName(HomeActivity);

            Intent intent = new Intent(mContext, homeClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 160 random bits written in base 32. Each digit carries 5 bits, so the id is at most 32
     * characters, fewer when the leading bits are zero.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    private void setBankTransfer() {

        showDialog();
        // The progress dialog shown just before stays up until one of the two listeners below
        // hides it.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl+ AppConfig.BANK_TRANSFER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Order Response: " + response.toString());

                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must have the shape response.success, response.message and
                    // response.data.order plus response.data.payment_mode_info. Any missing key
                    // throws JSONException, which the catch below turns into a toast.
                    JSONObject jsonObjectRes = jObj.getJSONObject("response");
                    boolean success = jsonObjectRes.getBoolean("success");
                    // Check success flag in response
                    if (success) {
                        JSONObject jsonObject = jsonObjectRes.getJSONObject("data");
                        JSONObject obj = jsonObject.getJSONObject("order");
                        txtOrderNo.setText(obj.getString("order_no"));
                        txtTotalAmount.setText(obj.getString("total_payable_amount"));
                        txtPaymentMethod.setText(obj.getString("payment_mode_name"));
                        JSONArray paymentInfo = jsonObject.getJSONArray("payment_mode_info");
                        // Only the first entry's value1 is shown; an empty array leaves the bank
                        // details text as it was.
                        if (paymentInfo.length() > 0) {
                            JSONObject objBank = paymentInfo.getJSONObject(0);
                            String bankInfo = objBank.getString("value1");
                            txtBankDetails.setText(bankInfo);
                        }
                        // Parsed as BigDecimal so the logged amount keeps its exact decimals, e.g.
                        // "1250.50".
                        BigDecimal price = new BigDecimal(obj.getString("total_payable_amount"));
                        Bundle params = new Bundle();
                        logger.logPurchase(price, Currency.getInstance(session.getCurrencyCode()), params);

                        // Reads the order number and total back from the text views, so it must
                        // run after they are set above.
                        googleCheckoutEvent();

                        btnContinue.setVisibility(View.VISIBLE);
                        // The order is placed, so the cart is cleared and a new session id starts
                        // the next cart.
                        session.setCartSessionId("");
                        session.setCartCount("0");
                        session.setCartOrderId("0");
                        session.setCartSessionId(nextSessionId());

                        String msg = jsonObjectRes.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        // On a server-side failure the screen closes. The message toast uses the
                        // application context, so it still shows after finish.
                        finish();
                        btnContinue.setVisibility(View.GONE);
                        String msg = jsonObjectRes.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden here too, so a network failure does not leave the spinner
                // on screen.
                Log.e(TAG, "Order Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }

        ) {

            // Volley calls this when building the request body, so the session values are read at
            // send time rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to bank transfer url
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id",session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());

                Log.d("params",params.toString());
                return params;
            }

        };

        // disable cache
        strReq.setShouldCache(false);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    private void showDialog() {
        // The isShowing check makes repeated calls harmless; hideDialog below follows the same
        // rule.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation for this screen passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void googleCheckoutEvent() {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID,txtOrderNo.getText().toString());
        // No affiliation is tracked, so an empty string is sent.
        params.putString(FirebaseAnalytics.Param.AFFILIATION, "");
        // The total text must parse as a plain decimal, e.g. "1250.50" gives 1250.5; the
        // BigDecimal parse earlier already requires the same form.
        double pri=Double.parseDouble(txtTotalAmount.getText().toString());
        params.putDouble(FirebaseAnalytics.Param.VALUE, pri);

        params.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }

}
