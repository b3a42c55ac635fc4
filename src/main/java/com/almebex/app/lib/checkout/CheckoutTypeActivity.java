/*
 * Shows the order totals and lets the shopper choose home delivery or store pickup before
 * checkout. onCreate copies the store connection settings from the launching intent, opens the
 * session and SQLite handler to get the customer id, and binds the views. Each onResume posts the
 * cart identifiers to the delivery-type endpoint, fills the summary, and records which delivery
 * modes the store offers. onClick then opens the next checkout step with the chosen mode's id and
 * forwards the same settings. Both mode ids start at "0", so taps before a response arrives, or
 * for a mode the store does not list, do nothing.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CheckoutTypeActivity.class.getSimpleName();
    /**
     * Copied from the intent in onCreate and forwarded unchanged to the next checkout screen; they
     * stay null when the intent lacks the "homeActivity" extra.
     */
    public String token, storeId, mainUrl, domain, webUrl;
    private ProgressDialog pDialog;
    private SessionManager session;
    private Context mContext;
    private SQLiteHandler db;
    private Toolbar mToolbar;
    private String prefName, customerId, customerEmail;
    /**
     * "0" means the store has not offered that mode (yet); getPageData replaces pickUpId and
     * deliveryId with the matching entries' "id" values, and onClick checks them before
     * navigating.
     */
    private String allowCheckout = "0", pickUpId = "0", deliveryId = "0", dbName;

    private RelativeLayout btnOrderSummary;
    private LinearLayout layoutOrderSummary;
    private CardView btnCardStorePickUp;
    private CardView btnCardHomeDelivery;
    private Button btnHomeDelivery;
    private Button btnStorePickUp;
    private TextView txtSubTotal,txtBundleDiscount, txtTax, txtAmount, txtShippingName,txtShipping, txtStorePickup, txtPickupDesc, txtDelivery, txtDeliveryDesc;
    private RelativeLayout viewDiscount, viewTax, viewShipping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_type);
        mContext = this;

        // The settings are read only when the "homeActivity" extra is present; otherwise prefName,
        // dbName and webUrl stay null and are passed as null to SessionManager, SQLiteHandler and
        // the request URL.
        if (getIntent().hasExtra("homeActivity")) {
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        // setSupportActionBar must run first so getSupportActionBar returns the action bar backed
        // by this toolbar.
        getSupportActionBar().setTitle("Select Delivery Type");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(mContext);
        // The session supplies the cart session id, order id and currency id that getParams sends
        // with every request.
        session = new SessionManager(mContext, prefName);

        // SQLite database handler
        db = new SQLiteHandler(mContext, dbName);
        // Fetching user details from SQLite
        HashMap<String, String> user = db.getUserDetails();

        // customerId is sent as "customer_id" in getParams; customerEmail is kept but not sent.
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        // Views must be bound here because onResume, which always follows onCreate, calls
        // getPageData, and its callback writes into these views.
        bindActivity();
    }

    @Override
    public void onClick(View view) {
        Intent intentOpen = null;
        int viewId = view.getId();
        // library resource ids are not constant, so no switch here
        if (viewId == R.id.btnOrderSummary) {
            // Tapping the summary row toggles the detail section between shown and hidden.
            if (layoutOrderSummary.getVisibility() == View.GONE) {
                layoutOrderSummary.setVisibility(View.VISIBLE);
            } else {
                layoutOrderSummary.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btnStorePickUp) {
            // The button and the card for a mode build the same intent; the mode id is the store's
            // row "id", not the "3" type code.
            if (!pickUpId.equals("0")) {
                intentOpen = new Intent(mContext, CheckoutPickupActivity.class);
                intentOpen.putExtra("deliveryModeId", pickUpId);
                // The original "homeActivity" value is forwarded so the next screen takes the same
                // branch that reads these settings.
                intentOpen.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intentOpen.putExtra("prefName", prefName);
                intentOpen.putExtra("dbName", dbName);
                intentOpen.putExtra("webUrl", webUrl);
                intentOpen.putExtra("mainUrl", mainUrl);
                intentOpen.putExtra("domain", domain);
                intentOpen.putExtra("storeId", storeId);
                intentOpen.putExtra("token", token);
            }
        } else if (viewId == R.id.btnCardStorePickUp) {
            if (!pickUpId.equals("0")) {
                intentOpen = new Intent(mContext, CheckoutPickupActivity.class);
                intentOpen.putExtra("deliveryModeId", pickUpId);
                intentOpen.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intentOpen.putExtra("prefName", prefName);
                intentOpen.putExtra("dbName", dbName);
                intentOpen.putExtra("webUrl", webUrl);
                intentOpen.putExtra("mainUrl", mainUrl);
                intentOpen.putExtra("domain", domain);
                intentOpen.putExtra("storeId", storeId);
                intentOpen.putExtra("token", token);
            }
        } else if (viewId == R.id.btnCardHomeDelivery) {
            // deliveryId is set only from an entry whose delivery_mode_id is "2"; it stays "0" if
            // no such entry came back.
            if (!deliveryId.equals("0")) {
                intentOpen = new Intent(mContext, CheckoutAddressActivity.class);
                intentOpen.putExtra("deliveryModeId", deliveryId);
                intentOpen.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intentOpen.putExtra("prefName", prefName);
                intentOpen.putExtra("dbName", dbName);
                intentOpen.putExtra("webUrl", webUrl);
                intentOpen.putExtra("mainUrl", mainUrl);
                intentOpen.putExtra("domain", domain);
                intentOpen.putExtra("storeId", storeId);
                intentOpen.putExtra("token", token);
            }
        } else if (viewId == R.id.btnHomeDelivery) {
            if (!deliveryId.equals("0")) {
                intentOpen = new Intent(mContext, CheckoutAddressActivity.class);
                intentOpen.putExtra("deliveryModeId", deliveryId);
                intentOpen.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intentOpen.putExtra("prefName", prefName);
                intentOpen.putExtra("dbName", dbName);
                intentOpen.putExtra("webUrl", webUrl);
                intentOpen.putExtra("mainUrl", mainUrl);
                intentOpen.putExtra("domain", domain);
                intentOpen.putExtra("storeId", storeId);
                intentOpen.putExtra("token", token);
            }
        }

        // intentOpen is still null after the summary toggle or when the chosen mode is
        // unavailable, so nothing starts in those cases.
        if (intentOpen != null) {
            startActivity(intentOpen);
            // Slides forward; onBackPressed plays the mirrored slide when returning.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

    }

    /**
     * Looks up every view this screen uses; the summary row, both cards and both buttons route
     * their taps to onClick, and getPageData fills the text views.
     */
    private void bindActivity() {
        btnOrderSummary = (RelativeLayout) findViewById(R.id.btnOrderSummary);
        btnOrderSummary.setOnClickListener(this);
        layoutOrderSummary = (LinearLayout) findViewById(R.id.layoutOrderSummary);
        btnCardStorePickUp = (CardView) findViewById(R.id.btnCardStorePickUp);
        btnCardHomeDelivery= (CardView) findViewById(R.id.btnCardHomeDelivery);
        btnCardHomeDelivery.setOnClickListener(this);
        btnCardStorePickUp.setOnClickListener(this);
        btnHomeDelivery = (Button) findViewById(R.id.btnHomeDelivery);
        btnStorePickUp = (Button) findViewById(R.id.btnStorePickUp);
        btnHomeDelivery.setOnClickListener(this);
        btnStorePickUp.setOnClickListener(this);
        txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        txtBundleDiscount = (TextView) findViewById(R.id.txtBundleDiscount);
        txtTax = (TextView) findViewById(R.id.txtTax);
        txtShipping = (TextView) findViewById(R.id.txtShipping);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtShippingName = (TextView) findViewById(R.id.txtShippingName);
        viewDiscount = (RelativeLayout) findViewById(R.id.viewDiscount);
        viewTax = (RelativeLayout) findViewById(R.id.viewTax);
        viewShipping = (RelativeLayout) findViewById(R.id.viewShipping);
        txtStorePickup = (TextView) findViewById(R.id.txtStorePickup);
        txtPickupDesc = (TextView) findViewById(R.id.txtPickupDesc);
        txtDelivery = (TextView) findViewById(R.id.txtDelivery);
        txtDeliveryDesc = (TextView) findViewById(R.id.txtDeliveryDesc);
    }

    private void getPageData() {

        // The dialog is dismissed in both the success and the error callback.
        showDialog();

        // Posts form fields from getParams to webUrl + AppConfig.DELIVERY_TYPE; the reply is a
        // JSON string with a "response" object.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.DELIVERY_TYPE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "API Response: " + response.toString());
                // The dialog is hidden before parsing, so it still closes if a JSONException is
                // thrown.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply's shape is response.success, response.message on failure, and
                    // response.data with an "order" object and a "store_delivery_modes" array.
                    JSONObject jRes = jObj.getJSONObject("response");

                    boolean isSuccess = jRes.getBoolean("success");

                    if (isSuccess) {
                        JSONObject jRes2 = jRes.getJSONObject("data");
                        JSONObject jObjData = jRes2.getJSONObject("order");

                        String currency = jObjData.getString("currency_code");
                        String total_amount = jObjData.getString("total_payable_amount");
                        // Amounts are shown as the currency code, a space, then the server's
                        // string; for example, "USD" and "499.00" show "USD 499.00".
                        txtAmount.setText(currency + " " + total_amount);
                        String subTotal = jObjData.getString("total_order_amount");
                        txtSubTotal.setText(currency + " " + subTotal);
                        String total_discount = jObjData.getString("total_discount");
                        Float total_discount_amount = Float.parseFloat(total_discount);

                        // The discount row shows only for a positive amount; for example, "0.00"
                        // parses to 0 and hides the row.
                        if(total_discount_amount > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currency + " " + total_discount);
                        } else {
                            viewDiscount.setVisibility(View.GONE);
                        }

                        String total_shipping = jObjData.getString("total_shipping");
                        Float total_shipping_amount = Float.parseFloat(total_shipping);
                        txtShippingName.setText(jObjData.getString("shipping_option_name"));
                        // The shipping row is always visible: "50" shows "USD 50", while "0" or
                        // any value that is not positive shows "FREE".
                        if(total_shipping_amount > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currency + " " + jObjData.getString("total_shipping"));
                        } else {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText("FREE");
                        }

                        String total_tax = jObjData.getString("total_tax");
                        Float total_tax_amount = Float.parseFloat(total_tax);

                        // The tax row is hidden when the parsed tax is zero or less, as with the
                        // discount.
                        if(total_tax_amount > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currency + " " + total_tax);
                        } else {
                            viewTax.setVisibility(View.GONE);
                        }

                        allowCheckout = jRes2.getString("allow_checkout");


                        // Each entry's delivery_mode_id decides which card it fills; an empty
                        // array leaves both ids at "0".
                        JSONArray jDeliveryModes = jRes2.getJSONArray("store_delivery_modes");

                        if (jDeliveryModes.length() > 0) {
                            for (int i = 0; i < jDeliveryModes.length(); i++) {
                                JSONObject jObjDeliveryMode = jDeliveryModes.getJSONObject(i);

                                String deliveryModeId = jObjDeliveryMode.getString("delivery_mode_id");
                                // "2" fills home delivery and "3" fills store pickup; other codes
                                // are ignored, and if a code repeats, the later entry overwrites
                                // the earlier one.
                                switch (deliveryModeId) {
                                    case "2":
                                        deliveryId = jObjDeliveryMode.getString("id");
                                        txtDelivery.setText(jObjDeliveryMode.getString("delivery_mode_name"));
                                        txtDeliveryDesc.setText(jObjDeliveryMode.getString("delivery_mode_description"));
                                        break;
                                    case "3":
                                        pickUpId = jObjDeliveryMode.getString("id");
                                        txtStorePickup.setText(jObjDeliveryMode.getString("delivery_mode_name"));
                                        txtPickupDesc.setText(jObjDeliveryMode.getString("delivery_mode_description"));
                                        break;
                                }
                            }
                        }

                    } else {
                        // When success is false, the server's message is shown and the summary and
                        // mode ids keep their earlier values.
                        String errorMsg = jRes.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON ends parsing at that point, so views filled
                    // before the failure keep their new values.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network or HTTP failures; the error message is logged and shown, then
                // the dialog is closed.
                Log.e(TAG, "API Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the current session values are
                // used on every refresh.
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());

                Log.d("paramsget", params.toString());

                return params;
            }

        };

        // Disabling cache
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the page every time the screen returns to the front, including coming back
        // from the pickup or address step.
        getPageData();
    }

    private void showDialog() {
        // The guard stops a second show if a refresh starts while the dialog is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Dismisses only a showing dialog, so the success and error paths can both call this.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it plays the same exit
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the forward slide used in onClick.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before any view is inflated, so its inflation
        // interceptors apply to this screen's layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
