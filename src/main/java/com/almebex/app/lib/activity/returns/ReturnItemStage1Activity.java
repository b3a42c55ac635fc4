/*
 * Shows one ordered product for return, loads its details and the store's return reasons from the
 * server, and posts the chosen reason back. onCreate reads the base URL and the order, customer,
 * product and store address ids from the launching Intent, wires the reason list to an adapter,
 * then calls getOrdersDetails, which fills the views, the quantity field and reasonList. Tapping a
 * row stores that reason's id in reasonId, and the submit button only calls submitReturn once
 * reasonId is no longer "0". A successful submit opens the app's home activity and finishes this
 * one, and each request shows a progress dialog until its response or error arrives.
 */
package com.almebex.app.lib.activity.returns;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.almebex.app.lib.adapter.ProductReturnAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.model.Reason;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnItemStage1Activity extends AppCompatActivity {
    private static final String TAG = ReturnItemStage1Activity.class.getSimpleName();
    private Toolbar mToolbar;
    private RecyclerView itemRecyclerView;
    private ProductReturnAdapter mAdapter;

    private Context mContext;
    private ProgressDialog pDialog;

    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place rather than
     * replaced; rows only redraw after notifyDataSetChanged.
     */
    private ArrayList<Reason> reasonList = new ArrayList<Reason>();
    private ImageView imgProduct;
    private TextView txtProductName;
    private TextView txtSKU;
    private TextView txtQtyRate;
    private TextView txtVariantCount;
    private TextView txtAddress;
    private EditText inputComments;
    private Button btnSubmit;

    /**
     * Base server URL; each request appends an endpoint path from AppConfig to it.
     */
    private String webUrl;
    private String orderId;
    private String orderProductId;
    private String customerId;
    /**
     * "0" means no reason has been picked yet, and the submit button checks for exactly this
     * value.
     */
    private String reasonId = "0";
    /**
     * Stays null until getOrdersDetails succeeds, then is sent back unchanged as the returned
     * quantity.
     */
    private String quantity;
    /**
     * Only forwarded in the submit request; nothing on this screen reads it.
     */
    private String mStoreAddressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_item_stage1);
        // All five values are read only when the Intent carries "webUrl"; without it every one
        // stays null.
        if (getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            orderProductId = getIntent().getStringExtra("orderProductId");
            mStoreAddressId = getIntent().getStringExtra("storeAddressId");
        }
        // Must be set before the adapter and dpToPx use it a few lines below.
        mContext = ReturnItemStage1Activity.this;
        pDialog = new ProgressDialog(this);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_black_24);
        getSupportActionBar().setTitle("Return Product");
        mToolbar.setTitleTextColor(Color.BLACK);

        mAdapter = new ProductReturnAdapter(mContext, reasonList);
        itemRecyclerView = findViewById(R.id.itemRecyclerView);
        itemRecyclerView.setHasFixedSize(false);
        // A one-column grid lays the reasons out as a vertical list; dpToPx(8) turns the 8 dp
        // spacing into pixels, e.g. 16 px on a screen of density 2.0.
        int mNoOfColumns = 1;
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, mNoOfColumns);
        itemRecyclerView.setLayoutManager(mLayoutManager);
        itemRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemRecyclerView.setAdapter(mAdapter);
        itemRecyclerView.setNestedScrollingEnabled(false);

        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        txtProductName = (TextView) findViewById(R.id.txtProductName);
        txtSKU = (TextView) findViewById(R.id.txtSKU);
        txtQtyRate = (TextView) findViewById(R.id.txtQtyRate);
        txtVariantCount = (TextView) findViewById(R.id.txtVariantCount);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        inputComments = (EditText) findViewById(R.id.inputComments);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Called after every view is looked up because the response handler writes into them; the
        // request is asynchronous, so the views stay empty until it returns.
        getOrdersDetails();

        itemRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext,
                itemRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Keeps a single choice: only the tapped position is marked selected and all
                // others are cleared. Tapping position 2 of four reasons sets reasonId to that
                // reason's id and the flags to false, false, true, false.
                for (int i = 0; i < reasonList.size(); i++) {
                    if (i == position) {
                        reasonId = reasonList.get(i).getId();
                        reasonList.get(i).setSelected(true);
                    } else {
                        reasonList.get(i).setSelected(false);
                    }
                }
                // A full refresh redraws every row so the previously selected one loses its mark.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reason is checked here; an empty comment is sent as an empty string.
                if(reasonId.equals("0")){
                    Toast.makeText(mContext,"Please select a reason first",Toast.LENGTH_LONG).show();
                }else {
                    submitReturn();
                }
            }
        });
    }

    /**
     * Posts the order, customer and product ids to the return-data endpoint and, on success, fills
     * the product views, quantity, reasonList and the shipping address.
     */
    private void getOrdersDetails() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.GET_PRODUCT_RETURN_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                // Hidden before parsing so the dialog also closes when the JSON turns out to be
                // invalid.
                hideDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject resObj = json.getJSONObject("response");
                    boolean success = resObj.getBoolean("success");
                    // Cleared before the success check, so a failed response leaves the list
                    // empty.
                    reasonList.clear();
                    if (success) {
                        JSONObject dataObj = resObj.getJSONObject("data");
                        JSONObject product_obj = dataObj.getJSONObject("order_product");
                        // Any missing key makes getString or getJSONObject throw, and the catch
                        // below shows a toast; views filled before the throw keep their new text.
                        String mediumImage = product_obj.getString("medium_image");

                        // Picasso refuses an empty path, so a product without a picture keeps an empty view.
                        if (!mediumImage.isEmpty()) {
                            Picasso.get().load(mediumImage).into(imgProduct, new Callback() {
                                @Override
                                public void onSuccess() {

                                }
                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }

                        txtProductName.setText(product_obj.getString("product_name"));
                        txtSKU.setText(product_obj.getString("sku"));
                        quantity = product_obj.getString("quantity");
                        // A quantity of "2" and a price of "150.00" show as "2 x 150.00".
                        txtQtyRate.setText(product_obj.getString("quantity")+" x "+product_obj.getString("product_price"));
                        txtVariantCount.setText(product_obj.getString("variant_description"));

                        // Products without a variant hide the line instead of showing a blank row.
                        if(product_obj.getString("variant_description").isEmpty()){
                            txtVariantCount.setVisibility(View.GONE);
                        }

                        JSONArray jArray = dataObj.getJSONArray("return_reasons");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject thisObj = jArray.getJSONObject(i);
                                // Each reason starts unselected, and its id is kept as a string
                                // for the submit request.
                                Reason reason = new Reason();
                                reason.setId(thisObj.getString("reason_id"));
                                reason.setName(thisObj.getString("return_reason"));
                                reason.setSelected(false);
                                reasonList.add(reason);
                            }
                        }

                        // The shipping address comes from order_info, then StoreOrder. Parts "A",
                        // "B", "C", "D" and postal code "E" display as "A, B, C, D - E".
                        JSONObject orderInfo = dataObj.getJSONObject("order_info");
                        JSONObject storeOrder = orderInfo.getJSONObject("StoreOrder");

                        String address = storeOrder.getString("shipping_address");
                        String city = storeOrder.getString("shipping_city");
                        String state = storeOrder.getString("shipping_state");
                        String country = storeOrder.getString("shipping_country");
                        String pincode = storeOrder.getString("shipping_postal_code");

                        txtAddress.setText(address + ", " + city + ", " + state + ", " + country + " - " + pincode);

                    } else {
                        String message = resObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    // Runs for both the success and the failure branch, so the emptied list is
                    // redrawn either way.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show Volley's message and close the dialog; the views
                // keep their previous content.
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            // Volley calls this when it builds the form body, so the field values are read then,
            // not when the request object is created.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                params.put("customer_id", customerId);
                params.put("store_product_id", orderProductId);
                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Both requests on this screen use the same tag string.
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");

    }

    private void showDialog() {
        // The checks let showDialog and hideDialog be called repeatedly without showing twice or
        // dismissing a dialog that is not open.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Converts density-independent pixels to rounded screen pixels; 8 dp at density 2.75 gives
     * 22.0, which rounds to 22.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The home button shows a close icon and behaves like Back, so it plays the same
            // slide-down animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the closing transition slides the screen down instead
        // of using the default.
        this.overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    /**
     * Posts the ids, the chosen reason, the quantity loaded earlier, the trimmed comment and the
     * store address id; on success it moves to the home activity.
     */
    private void submitReturn() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.SUBMIT_RETURN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                // Closed before parsing, as in getOrdersDetails, so a parse failure does not leave
                // the dialog on screen.
                hideDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject resObj = json.getJSONObject("response");
                    boolean success = resObj.getBoolean("success");
                    if (success) {
                        JSONObject dataObj = resObj.getJSONObject("data");
                        String message = resObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        Intent intent = null;
                        // The home class is looked up by name built from the application package,
                        // e.g. package "p" gives "p.activity.HomeActivity".
                        String className = mContext.getPackageName() + ".activity.HomeActivity";
                        try {
                            // Get home class dynamically
                            Class<?> mClass = Class.forName(className);
                            intent = new Intent(mContext, mClass);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the class is not found, intent stays null and this screen stays open,
                        // having already shown the success toast.
                        if (intent != null) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                            // No Intent flags are set, so the activities opened before this one
                            // stay on the back stack under the new home screen.
                            finish();
                        }

                    } else {
                        // A server-side refusal only shows its message; the selection and comment
                        // stay in place for another attempt.
                        String message = resObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps the user on this screen with their input intact.
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                params.put("customer_id", customerId);
                params.put("store_product_id", orderProductId);
                params.put("reason_id", reasonId);
                params.put("quantity", quantity);
                // Read from the field when the body is built and trimmed, so "  ok " is sent as
                // "ok".
                params.put("comment", inputComments.getText().toString().trim());
                params.put("store_address_id", mStoreAddressId);
                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Sent without caching, under the same tag as the details request.
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");

    }

}
