/*
 * Base for the address list screen. onCreate opens the session, reads the stored user for the
 * customer id and email, and binds the toolbar, empty text, button and a vertical list.
 * getAddressList fetches the addresses in one Volley POST and rebuilds addressList from the reply,
 * one map per address via readAddress. It then refreshes the empty text and the adapter. The reply
 * handler calls addressAdapter, so a subclass must set the adapter before calling getAddressList.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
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
import com.almebex.app.lib.adapter.AddressAdapter;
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
 * Base address-book screen. It takes the customer from the stored user; subclasses set
 * addressAdapter on mRecyclerView (over addressList), handle btnAddAddress and call
 * getAddressList.
 */
public abstract class AddressesActivity extends AppCompatActivity {

    private static final String TAG = AddressesActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    public Context mContext;
    public SessionManager sessionManager;
    public Toolbar mToolbar;
    public RecyclerView mRecyclerView;
    public Button btnAddAddress;
    public TextView txtEmpty;
    public AddressAdapter addressAdapter;
    /** One map per address, keyed as customer/get_customer_addresses sends it. */
    public ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
    /**
     * If no user is stored, the customer id stays "0" and the email stays empty.
     */
    public String customerId = "0", customerEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);
        mContext = this;

        pDialog = new ProgressDialog(mContext);
        sessionManager = new SessionManager(mContext, SessionManager.getSessionName());
        HashMap<String, String> user = new SQLiteHandler(mContext, SessionManager.getDatabaseName()).getUserDetails();
        // Only a record that holds customerId replaces the defaults; customerEmail comes from the
        // same map and is null if that key is absent.
        if (user.containsKey("customerId")) {
            customerId = user.get("customerId");
            customerEmail = user.get("customerEmail");
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Addresses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtEmpty = findViewById(R.id.txtEmpty);
        btnAddAddress = findViewById(R.id.btnAddAddress);
        mRecyclerView = findViewById(R.id.addressRecyclerView);
        // setHasFixedSize is false because the number of rows changes with every load.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Loads the customer's addresses (customer/get_customer_addresses) into addressList.
     */
    public void getAddressList(final String mainUrl, final String domain, final String webUrl, final String storeId, final String token) {
        // The dialog shown here is hidden by both listeners.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Address Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply has the same shape as the other calls, with status in response[0]
                    // and the payload in data[0]; a missing key ends in the "Json error" toast.
                    JSONObject jResp = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResp.getString("status");

                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jData.getBoolean("success");
                        // The list is cleared for every status "1" reply, so a reply with success
                        // false shows an empty list, not stale addresses.
                        addressList.clear();
                        if (success) {
                            JSONArray jAddresses = jData.getJSONArray("addresses");
                            for (int i = 0; i < jAddresses.length(); i++) {
                                addressList.add(readAddress(jAddresses.getJSONObject(i)));
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jData.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        // The empty text shows whenever nothing was loaded, whether the customer
                        // has no addresses or success was false.
                        txtEmpty.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        // For a status other than "1", addressList and the adapter keep their
                        // previous contents.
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
                Log.e(TAG, "Address Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("controller", "customer");
                params.put("action", "get_customer_addresses");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                // customer_id comes from the stored user read in onCreate, not from the method's
                // arguments; store_address_id comes from the session.
                params.put("customer_id", customerId);
                params.put("store_address_id", sessionManager.getAddressID());
                return params;
            }
        };

        // Caching is off, so every call asks the server afresh.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_address_list");
    }

    /** Copies one address object of the reply into a map under the same keys. */
    private HashMap<String, String> readAddress(JSONObject obj) throws JSONException {
        HashMap<String, String> address = new HashMap<>();
        // All ten keys must be present in each address, or getString throws; getString also turns
        // numbers into text, so 12 becomes "12".
        String[] keys = {"id", "first_name", "last_name", "phone", "address", "city_name", "state_name", "country_name", "pincode", "is_default"};
        for (String key : keys) {
            address.put(key, obj.getString(key));
        }
        return address;
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving slides left to right, unlike the slide down used by the review and blog screens.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so it can intercept view inflation on this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
