/*
 * Shows a customer's order history as a one-column list. Data comes from a single POST request
 * sent through the app's shared Volley queue, and the screen switches between the list and an
 * empty-state layout. onCreate builds the toolbar and views. getOrders clears and refills the
 * shared orderList from the response, then notifies orderAdapter. getOrders reads orderAdapter,
 * session and customerId, which this class declares but does not assign (customerId only has its
 * default), so they must be set before it is called.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.OrderAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Order;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = OrderHistoryActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    public SQLiteHandler db;
    public SessionManager session;
    public OrderAdapter orderAdapter;

    public Context mContext;
    public RecyclerView itemRecyclerView;
    public Button btnContinueShopping;
    public Toolbar mToolbar;
    public RelativeLayout emptyLayout;
    /**
     * This list is cleared and refilled in place on every status "1" response, so an adapter built
     * on this same instance sees the new orders after notifyDataSetChanged.
     */
    public ArrayList<Order> orderList = new ArrayList<>();
    /**
     * customerId is sent as customer_id, so it stays "0" unless changed before the request body is
     * built; webUrl is overwritten by each getOrders call.
     */
    public String customerId = "0", webUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        mContext = this;

        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);

        mToolbar = findViewById(R.id.toolbar);
        // Removes the default gap between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Orders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after setContentView, since every findViewById in bindActivity depends on the
        // inflated layout.
        bindActivity();
    }

    private void bindActivity() {
        emptyLayout = findViewById(R.id.emptyLayout);
        btnContinueShopping = findViewById(R.id.btnContinueShopping);
        btnContinueShopping.setOnClickListener(this);

        itemRecyclerView = findViewById(R.id.itemRecyclerView);
        itemRecyclerView.setHasFixedSize(false);
        // A grid with a span count of 1 lays items out as a plain vertical list; the decoration's
        // span argument matches it.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        itemRecyclerView.setLayoutManager(mLayoutManager);
        // The 8 dp spacing is converted to pixels for the current screen density through dpToPx.
        itemRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * All arguments are captured by the listener and by getParams, which Volley calls later when
     * it builds the POST body.
     */
    public void getOrders(final String url, final String domain, final String webUrl, final String storeId, final String token) {
        this.webUrl = webUrl;
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                // The dialog is hidden before parsing, so a JSON failure or an error status still
                // dismisses it.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Status lives in the first element of the "response" array; only the string
                    // "1" counts as success, and orders come from the first element of "data".
                    JSONObject jResp = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResp.getString("status");

                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jData.getBoolean("success");
                        // The list is cleared even when success is false, so orders from an
                        // earlier load never stay visible beside the empty layout.
                        orderList.clear();
                        if (success) {
                            JSONArray jOrders = jData.getJSONArray("orders");
                            if (jOrders.length() > 0) {
                                for (int i = 0; i < jOrders.length(); i++) {
                                    JSONObject obj = jOrders.getJSONObject(i);
                                    Order order = new Order();
                                    order.setId(obj.getString("id"));
                                    order.setOrderNo(obj.getString("order_no"));
                                    order.setOrderDate(obj.getString("order_date"));
                                    order.setStatus(obj.getString("delivery_status_name"));
                                    // Currency and total are joined with a space, e.g. "USD" and
                                    // "25.00" give "USD 25.00".
                                    order.setAmount(obj.getString("currency_code") + " " + obj.getString("total_payable_amount"));

                                    // The field is optional; when absent, the Order keeps whatever
                                    // default it has.
                                    if (obj.has("is_cancellation_allowed")) {
                                        order.setIsCancellationAllowed(obj.getInt("is_cancellation_allowed"));
                                    }

                                    JSONArray jItems = obj.getJSONArray("order_products");
                                    ArrayList<String> itemList = new ArrayList<>();
                                    for (int j = 0; j < jItems.length(); j++) {
                                        JSONObject objItem = jItems.getJSONObject(j);
                                        // Each line item reads as quantity times name, e.g. "2 x
                                        // Shirt".
                                        itemList.add(objItem.getString("product_quantity") + " x " + objItem.getString("product_name"));
                                    }
                                    order.setItemList(itemList);
                                    orderList.add(order);
                                }
                                itemRecyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                itemRecyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            itemRecyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // This runs for the filled, empty and unsuccessful cases alike, so the
                        // adapter always matches the cleared or refilled list.
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        // When the status is not "1", the list and the view visibility stay as
                        // they were, and only the server's message is shown.
                        String errormsg = jResp.getString("errormsg");
                        toastManager.showErrorMessage(errormsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<>();
                params.put("controller", "order");
                params.put("action", "get_order_history");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                // Runs when the body is built, so session must already be assigned at that point.
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

        // disable caching
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    private void showDialog() {
        // The check keeps a repeated call from showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate goes through onBackPressed, so it plays the same slide
        // animation as the system back action.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        // Example: 8 dp at a density of 2.0 gives 16 px, and at 1.5 gives 12 px, rounded to the
        // nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
