/*
 * Lets a signed-in customer pick a delivery address during checkout and send it to the server.
 * Each onResume posts to mainUrl to reload the customer's addresses into addressList. The inner
 * AddressRadioAdapter draws that list and holds the checked index in mSelectedItem, which both the
 * loader and row taps write. Continue checks that index and posts the chosen address as both
 * shipping and billing data to webUrl plus CHECKOUT_UPDATE_DATA; on success it starts
 * CheckoutPaymentActivity with the payable amount and the same store extras. A progress dialog is
 * shown for each request and hidden on reply or error.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-delivery step of checkout, the counterpart of CheckoutPickupActivity: lists the customer's
 * addresses (the default one preselected), saves the chosen one as the delivery and billing address
 * of the order, and opens CheckoutPaymentActivity. Extras: deliveryModeId (home delivery "2" when
 * absent), homeActivity, prefName, dbName, webUrl, mainUrl, domain, storeId, token.
 */
public class CheckoutAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for the request and response dumps below.
     */
    private static final String TAG = CheckoutAddressActivity.class.getSimpleName();
    private Context mContext;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    private Toolbar mToolbar;
    private RecyclerView addressRecyclerView;
    private TextView txtEmpty;
    private Button btnAddAddress, btnContinue;
    /**
     * Created once in onCreate and reused across reloads; only its data and selection change.
     */
    private AddressRadioAdapter addressAdapter;
    /** One map per address, keyed as customer/get_customer_addresses sends it. */
    private ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
    /**
     * customerId and customerEmail come from the local user record in onCreate and go into both
     * requests; deliveryModeId keeps its default unless the intent overrides it.
     */
    private String customerId, customerEmail, deliveryModeId = "2";
    /**
     * Store and storage settings from the intent, used to open the session and database and passed
     * on unchanged to the next screens.
     */
    private String prefName, dbName, mainUrl, domain, webUrl, storeId, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_address);
        mContext = this;

        // hasExtra is checked first because getStringExtra returns null for a missing key, which
        // would overwrite the default.
        if (getIntent().hasExtra("deliveryModeId")) {
            deliveryModeId = getIntent().getStringExtra("deliveryModeId");
        }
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
        // setSupportActionBar has just run, so getSupportActionBar is not null here.
        getSupportActionBar().setTitle("Select Delivery Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(mContext);
        // Both are opened with names taken from the intent, so this screen reads the preferences
        // and database that the intent names.
        session = new SessionManager(mContext, prefName);
        db = new SQLiteHandler(mContext, dbName);

        // Read once at creation; a user record changed while this screen is open is not picked up.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        txtEmpty = findViewById(R.id.txtEmpty);
        addressRecyclerView = findViewById(R.id.addressRecyclerView);
        // The adapter starts empty; rows appear after the first load in onResume.
        addressAdapter = new AddressRadioAdapter();
        addressRecyclerView.setHasFixedSize(false);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
        addressRecyclerView.setAdapter(addressAdapter);

        btnAddAddress = findViewById(R.id.btnAddAddress);
        btnAddAddress.setOnClickListener(this);
        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
    }

    /** Reloads the list on every return, so an address just added shows up. */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here. Each reload
        // resets the selection to the default address, so a row picked by hand before leaving the
        // screen is not kept.
        getAddressList();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnAddAddress) {
            // The add screen gets the store extras but not deliveryModeId or homeActivity; those
            // stay on this screen's intent.
            Intent intent = new Intent(mContext, CheckoutAddAddressActivity.class);
            intent.putExtra("prefName", prefName);
            intent.putExtra("dbName", dbName);
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("mainUrl", mainUrl);
            intent.putExtra("domain", domain);
            intent.putExtra("storeId", storeId);
            // The first address a customer adds becomes the default one.
            intent.putExtra("isDefault", addressList.isEmpty());
            intent.putExtra("token", token);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        } else if (vId == R.id.btnContinue) {
            // Rejects -1, which remains when no address is default and none was tapped, and any
            // index past the end of the list.
            if (addressAdapter.mSelectedItem < 0 || addressAdapter.mSelectedItem >= addressList.size()) {
                Toast.makeText(mContext, "Please select a delivery address", Toast.LENGTH_LONG).show();
            } else {
                // The map itself is passed, so the request reads the address fields when Volley
                // builds the body.
                updateCheckoutDetails(addressList.get(addressAdapter.mSelectedItem));
            }
        }
    }

    /**
     * Loads the customer's addresses (customer/get_customer_addresses) and preselects the default.
     */
    private void getAddressList() {
        // Shown before queuing; both the reply path and the error path hide it.
        showDialog();

        // Posted to mainUrl rather than to an AppConfig path; the server picks the handler from
        // the controller and action fields of the body.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Address Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // This reply wraps status and data in one-element arrays: response[0] carries
                    // status and errormsg, and data[0] carries success, message and addresses.
                    JSONObject jResp = jObj.getJSONArray("response").getJSONObject(0);
                    // Compared as the string "1"; any other value shows errormsg and leaves the
                    // current list and selection as they were.
                    String status = jResp.getString("status");

                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        // Cleared and unselected before parsing, so when success is false the old
                        // rows vanish and the empty view shows.
                        addressList.clear();
                        addressAdapter.mSelectedItem = -1;
                        if (jData.getBoolean("success")) {
                            JSONArray jAddresses = jData.getJSONArray("addresses");
                            // Every key must be present on every address: getString throws
                            // JSONException for a missing key, which ends the whole parse in the
                            // catch below. It also turns numbers into strings, so an is_default of
                            // 1 still matches "1".
                            String[] keys = {"id", "first_name", "last_name", "phone", "address", "city_name", "state_name", "country_name", "pincode", "is_default"};
                            for (int i = 0; i < jAddresses.length(); i++) {
                                JSONObject obj = jAddresses.getJSONObject(i);
                                HashMap<String, String> address = new HashMap<>();
                                for (String key : keys) {
                                    address.put(key, obj.getString(key));
                                }
                                // When several addresses are default, the last one stays selected:
                                // with rows 0 and 2 marked, mSelectedItem ends at 2.
                                if (address.get("is_default").equals("1")) {
                                    addressAdapter.mSelectedItem = i;
                                }
                                addressList.add(address);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jData.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        // Shown when the list is empty, either after success is false or when the
                        // addresses array has no entries.
                        txtEmpty.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
                        // Rebinds every row so each radio reflects the new index.
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jResp.getString("errormsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden on failure too, so the screen does not stay blocked.
                Log.e(TAG, "Address Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These two fields choose the server handler; the rest identify the store, the app
                // and the customer.
                params.put("controller", "customer");
                params.put("action", "get_customer_addresses");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                // The store address id comes from the session, not from the intent.
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };

        // Caching is off, so every resume asks the server again instead of reusing an earlier
        // reply.
        strReq.setShouldCache(false);
        // The tag names the request in the shared queue, so requests can be cancelled by tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_address_list");
    }

    /**
     * Saves the chosen address as shipping and billing address of the order (the same form
     * CheckoutPickupActivity posts, with no pickup store), then opens CheckoutPaymentActivity with
     * the amount to pay.
     */
    private void updateCheckoutDetails(final HashMap<String, String> address) {
        showDialog();

        // Built by concatenation, so webUrl must end with a slash for the path to join correctly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.CHECKOUT_UPDATE_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "CheckOut Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Unlike the address reply, this one is a plain object, with a boolean success
                    // flag and its message in the same object.
                    JSONObject responseObj = jObj.getJSONObject("response");
                    if (responseObj.getBoolean("success")) {
                        JSONObject orderObj = responseObj.getJSONObject("data").getJSONObject("order");
                        // Currency code and amount are joined by one space: currency_code "USD"
                        // and total_payable_amount "25.00" give "USD 25.00", shown as received.
                        String payAmount = orderObj.getString("currency_code") + " " + orderObj.getString("total_payable_amount");

                        Intent intent = new Intent(mContext, CheckoutPaymentActivity.class);
                        intent.putExtra("payAmount", payAmount);
                        // homeActivity is read from this screen's own intent at reply time and
                        // passed on; deliveryModeId is not forwarded.
                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                        intent.putExtra("prefName", prefName);
                        intent.putExtra("dbName", dbName);
                        intent.putExtra("webUrl", webUrl);
                        intent.putExtra("mainUrl", mainUrl);
                        intent.putExtra("domain", domain);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("token", token);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        // On failure the screen stays, so the customer can pick another address
                        // and press Continue again.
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
                Log.e(TAG, "Checkout Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customerId);
                // Cart session, order and currency come from the session, tying the update to the
                // cart the session holds.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // Fixed flags for every submission: checkout_via 1, terms agreed 1, subscribe 0.
                params.put("StoreOrder[checkout_via]", "1");
                params.put("StoreOrder[is_agree_terms]", "1");
                params.put("StoreOrder[subscribe]", "0");
                // The delivery mode from the intent, or "2" when none was given.
                params.put("StoreOrder[store_delivery_mode_id]", deliveryModeId);
                params.put("StoreOrder[customer_address_id]", address.get("id"));
                // "0" for the pickup store, since this step delivers to an address.
                params.put("StoreOrder[store_pickup_address_id]", "0");

                // The address list carries names only, so the id, company, GSTIN and address-type
                // fields go empty.
                params.put("StoreOrder[shipping_first_name]", address.get("first_name"));
                params.put("StoreOrder[shipping_last_name]", address.get("last_name"));
                params.put("StoreOrder[shipping_email]", customerEmail);
                params.put("StoreOrder[shipping_company_name]", "");
                params.put("StoreOrder[shipping_gstin]", "");
                params.put("StoreOrder[shipping_phone]", address.get("phone"));
                params.put("StoreOrder[shipping_address]", address.get("address"));
                params.put("StoreOrder[shipping_country_id]", "");
                params.put("StoreOrder[shipping_state_id]", "");
                params.put("StoreOrder[shipping_state_name]", address.get("state_name"));
                params.put("StoreOrder[shipping_city_id]", "");
                params.put("StoreOrder[shipping_city_name]", address.get("city_name"));
                params.put("StoreOrder[shipping_zip]", address.get("pincode"));
                params.put("StoreOrder[shipping_address_type_id]", "");

                // Billing fields repeat the shipping values from the same map, so the chosen
                // address is used for both.
                params.put("StoreOrder[payment_first_name]", address.get("first_name"));
                params.put("StoreOrder[payment_last_name]", address.get("last_name"));
                params.put("StoreOrder[payment_email]", customerEmail);
                params.put("StoreOrder[payment_phone]", address.get("phone"));
                params.put("StoreOrder[payment_address]", address.get("address"));
                params.put("StoreOrder[payment_country_id]", "");
                params.put("StoreOrder[payment_state_id]", "");
                params.put("StoreOrder[payment_state_name]", address.get("state_name"));
                params.put("StoreOrder[payment_city_id]", "");
                params.put("StoreOrder[payment_city_name]", address.get("city_name"));
                params.put("StoreOrder[payment_zip]", address.get("pincode"));
                // Sent as "1" for every address, whatever the chosen row's is_default value.
                params.put("StoreOrder[default_address_id]", "1");
                // The same session address id that the list request sent.
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };

        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_checkout_update");
    }

    private void showDialog() {
        // Guarded so overlapping calls do not show it twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Guarded so a second hide, or a hide with nothing shown, does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same exit
            // animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so it replaces the default exit transition with a slide back.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for ViewPump, so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Single-choice list of the customer's addresses; mSelectedItem is the checked row, -1 for
     * none.
     */
    private class AddressRadioAdapter extends RecyclerView.Adapter<AddressRadioAdapter.MyViewHolder> {

        /**
         * Written by the loader when it finds the default and by row taps; read by bind and by the
         * Continue check.
         */
        private int mSelectedItem = -1;

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RadioButton radio;
            private TextView txtName, txtAddress, txtPhone;

            MyViewHolder(View view) {
                super(view);
                radio = view.findViewById(R.id.radio);
                txtName = view.findViewById(R.id.txtName);
                txtAddress = view.findViewById(R.id.txtAddress);
                txtPhone = view.findViewById(R.id.txtPhone);

                // One listener serves both the row and its radio, so tapping either selects the
                // same position.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click while a layout is pending (NO_POSITION) is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // getAdapterPosition is read at click time, not when the holder was made,
                        // so a reused holder selects its current row.
                        mSelectedItem = getAdapterPosition();
                        // Every row is rebound because the old checked row may be anywhere in the
                        // list; without this, two radios could look checked.
                        notifyDataSetChanged();
                    }
                };
                view.setOnClickListener(listener);
                radio.setOnClickListener(listener);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_checkout_address, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            HashMap<String, String> address = addressList.get(position);
            // The checked state comes only from mSelectedItem, overwriting the radio's own toggle
            // from the tap.
            holder.radio.setChecked(position == mSelectedItem);
            holder.txtName.setText(address.get("first_name") + " " + address.get("last_name"));
            // Joined as address, city, state and country separated by commas, then " - " and the
            // pincode.
            holder.txtAddress.setText(address.get("address") + ", " + address.get("city_name") + ", " + address.get("state_name") + ", " + address.get("country_name") + " - " + address.get("pincode"));
            holder.txtPhone.setText(address.get("phone"));
        }

        @Override
        public int getItemCount() {
            // Counts the activity's list directly, so the rows match addressList after each
            // notify.
            return addressList.size();
        }
    }
}
