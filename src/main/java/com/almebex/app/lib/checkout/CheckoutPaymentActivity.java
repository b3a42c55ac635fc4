/*
 * Sets up the screen from the intent extras, then posts the cart to the store and fills modeList
 * and modeIds in step from the reply. The reply also gives the checkout's current mode, and its
 * index becomes the adapter's checked row. Continue checks that row against modeIds and posts that
 * id with the same cart fields. Only a successful reply opens the review screen, with the extras
 * passed on. Each request shows the progress dialog, and both its success and error paths hide it.
 */
package com.almebex.app.lib.checkout;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.ShippingAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Shipping;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment step of checkout, opened by CheckoutPickupActivity and CheckoutAddressActivity once the
 * order's addresses are saved: shows the amount to pay, lists the store's payment modes for this
 * cart (the checkout's mode checked), saves the chosen one and opens CheckoutReviewActivity.
 * Extras: payAmount, homeActivity, prefName, dbName, webUrl, mainUrl, domain, storeId, token.
 */
public class CheckoutPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CheckoutPaymentActivity.class.getSimpleName();
    private Context mContext;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    private Toolbar mToolbar;
    private TextView txtAmount;
    private RecyclerView recyclerView;
    private Button btnContinue;
    private ShippingAdapter modeAdapter;
    /**
     * Filled together with modeIds, so index i in each list is the same mode and the adapter's
     * checked position can be used directly as an index into modeIds.
     */
    private ArrayList<Shipping> modeList = new ArrayList<>();
    /** The payment_mode_id of each row of modeList. */
    private ArrayList<String> modeIds = new ArrayList<>();
    private String customerId;
    /**
     * Read once in onCreate and passed unchanged to CheckoutReviewActivity.
     */
    private String prefName, dbName, mainUrl, domain, webUrl, storeId, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_payment);
        mContext = this;

        prefName = getIntent().getStringExtra("prefName");
        dbName = getIntent().getStringExtra("dbName");
        mainUrl = getIntent().getStringExtra("mainUrl");
        domain = getIntent().getStringExtra("domain");
        webUrl = getIntent().getStringExtra("webUrl");
        storeId = getIntent().getStringExtra("storeId");
        token = getIntent().getStringExtra("token");

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Payment Method");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(mContext);
        session = new SessionManager(mContext, prefName);
        db = new SQLiteHandler(mContext, dbName);
        // Sent as customer_id in every request this screen makes, through cartParams.
        customerId = db.getUserDetails().get("customerId");

        txtAmount = findViewById(R.id.txtAmount);
        // Shown exactly as the caller passed it, with no formatting.
        txtAmount.setText(getIntent().getStringExtra("payAmount"));

        recyclerView = findViewById(R.id.recycler_view);
        modeAdapter = new ShippingAdapter(mContext, modeList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(modeAdapter);

        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        // Starts only after the adapter is attached, so the reply has a list to fill.
        getPaymentModes();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            // mSelectedItem is -1 when the checkout's mode was not among those loaded, and the
            // upper bound covers an empty list before the reply arrives; for example, with three
            // modes and none checked, -1 shows the toast.
            if (modeAdapter.mSelectedItem < 0 || modeAdapter.mSelectedItem >= modeIds.size()) {
                Toast.makeText(mContext, "Please select a payment method", Toast.LENGTH_LONG).show();
            } else {
                updatePaymentMode(modeIds.get(modeAdapter.mSelectedItem));
            }
        }
    }

    /** The cart's identifiers, as every checkout request sends them. */
    private Map<String, String> cartParams() {
        // A new map on each call, so updatePaymentMode can add its own key without touching the
        // fields other requests send.
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", customerId);
        params.put("session_id", session.getCartSessionId());
        params.put("order_id", session.getCartOrderId());
        params.put("currency_id", session.getCurrencyId());
        params.put("store_address_id", session.getAddressID());
        return params;
    }

    /** Loads the store's payment modes for this cart and checks the one the checkout holds. */
    private void getPaymentModes() {
        // Hidden again in both the success and the error listener.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.GET_PAYMENT_MODES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Payment Modes Response: " + response);
                // Hidden before parsing, so the dialog also closes when the JSON turns out to be
                // malformed.
                hideDialog();
                try {
                    // The reply is read as {"response": {"success", "message", "data":
                    // {"payment_modes": [...], "payment_mode_id"}}}.
                    JSONObject responseObj = new JSONObject(response).getJSONObject("response");
                    if (responseObj.getBoolean("success")) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        JSONArray jModes = dataObj.getJSONArray("payment_modes");
                        // Both lists are cleared together so they stay aligned if the modes are
                        // loaded again.
                        modeList.clear();
                        modeIds.clear();
                        for (int i = 0; i < jModes.length(); i++) {
                            JSONObject obj = jModes.getJSONObject(i);
                            // Each mode is stored as a Shipping row holding its name and
                            // description.
                            modeList.add(new Shipping(obj.getString("payment_mode_name"), obj.getString("description")));
                            modeIds.add(obj.getString("payment_mode_id"));
                        }
                        // Marks the checkout's saved mode as checked: with ids ["2","5","7"] and a
                        // saved id of "5", indexOf gives 1. If the id is missing, it gives -1 and
                        // nothing is checked.
                        modeAdapter.mSelectedItem = modeIds.indexOf(dataObj.getString("payment_mode_id"));
                        modeAdapter.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's message is shown and the list keeps
                        // its earlier contents.
                        Toast.makeText(getApplicationContext(), responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Payment Modes Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body, so the session values are read when
                // the request is sent, not when it is queued.
                return cartParams();
            }
        };

        // Caching is off, so every load asks the server for the current modes.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_payment_modes");
    }

    /** Sends the chosen mode to the store for this cart, then opens CheckoutReviewActivity. */
    private void updatePaymentMode(final String paymentModeId) {
        showDialog();

        // Posts the mode the user checked; the server's reply decides whether checkout moves on.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.UPDATE_PAYMENT_MODE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Payment Mode Response: " + response);
                hideDialog();
                try {
                    JSONObject responseObj = new JSONObject(response).getJSONObject("response");
                    if (responseObj.getBoolean("success")) {
                        // This activity is not finished, so going back from the review returns
                        // here.
                        Intent intent = new Intent(mContext, CheckoutReviewActivity.class);
                        // homeActivity is taken from this screen's own intent, since it is not
                        // kept in a field.
                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                        intent.putExtra("prefName", prefName);
                        intent.putExtra("dbName", dbName);
                        intent.putExtra("webUrl", webUrl);
                        intent.putExtra("mainUrl", mainUrl);
                        intent.putExtra("domain", domain);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("token", token);
                        startActivity(intent);
                        // Slides forward; onBackPressed plays the reverse slide.
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Toast.makeText(getApplicationContext(), responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Payment Mode Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The cart fields plus the chosen mode, e.g. payment_mode_id "5".
                Map<String, String> params = cartParams();
                params.put("payment_mode_id", paymentModeId);
                return params;
            }
        };

        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_payment_mode");
    }

    private void showDialog() {
        // The guard avoids showing the dialog twice when requests overlap.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard makes hiding harmless when the dialog is already closed.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as back, so it plays the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide applies to this activity's exit.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
