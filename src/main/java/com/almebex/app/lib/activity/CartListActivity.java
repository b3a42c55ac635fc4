/*
 * Base for the cart screen. onCreate opens the session and local database and binds the totals
 * views, both layouts, both buttons and a vertical list. getCartList fetches the cart in one
 * Volley POST; the reply stores the order id and item count in the session, fills the totals text
 * and rebuilds productList. It then switches between the content and empty layouts and refreshes
 * the adapter. The session's cart session id, order id and currency settings go into every
 * request, and the order id sent next time is the one this reply stored.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base cart screen: the cart lines, the order totals and the continue buttons. Subclasses set
 * cartAdapter on cartRecyclerView (over productList) and customerId, then call getCartList; they
 * handle btnContinue and btnContinueShopping in onClick.
 */
public abstract class CartListActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CartListActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    public Context mContext;
    public SessionManager session;
    public SQLiteHandler db;
    public CartAdapter cartAdapter;
    public ArrayList<Product> productList = new ArrayList<>();
    public RecyclerView cartRecyclerView;
    public Toolbar mToolbar;
    public Button btnContinue, btnContinueShopping;
    public LinearLayout contentLayout, emptyLayout;
    /**
     * getCartList fills these as label, currency code and amount.
     */
    public TextView txtSubTotal, txtDiscount, txtShipping, txtTax, txtTotalAmount;
    /**
     * This stays "0" unless a subclass sets it before getCartList is called.
     */
    public String customerId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);
        mContext = this;

        pDialog = new ProgressDialog(mContext);
        session = new SessionManager(mContext, SessionManager.getSessionName());
        // The local database handler is opened here for subclasses to use.
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentLayout = findViewById(R.id.contentLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtShipping = findViewById(R.id.txtShipping);
        txtTax = findViewById(R.id.txtTax);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);

        btnContinue = findViewById(R.id.btnContinue);
        // The activity listens to both buttons, but it is abstract and does not implement onClick,
        // so each concrete subclass must.
        btnContinue.setOnClickListener(this);
        btnContinueShopping = findViewById(R.id.btnContinueShopping);
        btnContinueShopping.setOnClickListener(this);

        cartRecyclerView = findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setHasFixedSize(false);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Loads the cart (cart/get_cart_list) into productList and the totals, and stores the returned
     * cart order id and item count in the session. An empty cart shows the empty view.
     */
    public void getCartList(final String mainUrl, final String domain, final String webUrl, final String storeId, final String token) {
        // Both listeners hide the dialog shown here.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Cart Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResp = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResp.getString("status");

                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jData.getBoolean("success");
                        // The list is cleared for every status "1" reply, so the screen matches
                        // the server even when success is false.
                        productList.clear();
                        if (success) {
                            JSONObject cartObj = jData.getJSONObject("cart");
                            // The order id and product count are written to the session before the
                            // totals are parsed, so they stay updated even if a later key is
                            // missing and JSONException ends the handler.
                            session.setCartOrderId(cartObj.getString("order_id"));
                            session.setCartCount(cartObj.getString("total_products"));

                            JSONObject orderObj = jData.getJSONObject("order");
                            String currencyCode = orderObj.getString("currency_code");
                            // Each amount is shown exactly as the server sent it: currency_code
                            // "USD" with total_order_amount "12.50" gives "Sub Total: USD 12.50".
                            txtSubTotal.setText("Sub Total: " + currencyCode + " " + orderObj.getString("total_order_amount"));
                            txtDiscount.setText("Discount: " + currencyCode + " " + orderObj.getString("total_discount"));
                            txtShipping.setText("Shipping: " + currencyCode + " " + orderObj.getString("total_shipping"));
                            txtTax.setText("Tax: " + currencyCode + " " + orderObj.getString("total_tax"));
                            txtTotalAmount.setText("Total: " + currencyCode + " " + orderObj.getString("total_payable_amount"));

                            // Each product entry becomes one Product, and every key read below
                            // must be present.
                            JSONArray jProducts = jData.getJSONArray("products");
                            for (int i = 0; i < jProducts.length(); i++) {
                                JSONObject obj = jProducts.getJSONObject(i);
                                Product product = new Product();
                                product.setId(obj.getString("product_id"));
                                product.setVariantId(obj.getString("product_variant_id"));
                                product.setName(obj.getString("product_name"));
                                product.setImgUrl(obj.getString("medium_image_url"));
                                product.setVariantInfo(obj.getString("variant_description"));
                                product.setNetprice(obj.getString("net_price"));
                                product.setQty(obj.getString("quantity"));
                                // getBoolean accepts true or false, or the strings "true" and
                                // "false"; any other value throws.
                                product.setGiftCard(obj.getBoolean("is_gift_card"));
                                productList.add(product);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jData.getString("message"), Toast.LENGTH_LONG).show();
                        }

                        // An empty list, from an empty cart or from success false, hides
                        // contentLayout and shows emptyLayout.
                        if (productList.isEmpty()) {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // The subclass must have set cartAdapter before the reply arrives, because
                        // it is notified here.
                        cartAdapter.notifyDataSetChanged();
                    } else {
                        // For a status other than "1", the list, the totals and the session values
                        // keep their previous state.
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
                Log.e(TAG, "Cart Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("controller", "cart");
                params.put("action", "get_cart_list");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                // The cart is identified by the session id and order id held in the session,
                // together with customerId; the currency and address values also come from the
                // session.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };

        // Caching is off, so the cart is always fetched from the server.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_cart_list");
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
        // Leaving slides left to right, matching the address screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so it can intercept view inflation on this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
