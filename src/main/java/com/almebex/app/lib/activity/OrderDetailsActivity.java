/*
 * Shows one order's details, fetched from a server for the order id passed in the launching
 * intent. onCreate reads the intent extras and opens the local user store and session named by
 * them, which supply the customer id and the store address id. It then binds every view and
 * attaches the product list to the RecyclerView adapter. Each onResume checks connectivity and
 * either posts the order-detail request or shows a retry dialog. The response callback fills the
 * header, the addresses, the optional tracking rows, the totals and the shared product list. The
 * pending request is kept so onDestroy can cancel it, and the progress dialog is hidden on
 * success, on error and on destroy.
 */
package com.almebex.app.lib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.OrderProductsAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ConnectivityReceiver;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.OrderProducts;
import com.almebex.app.lib.utils.BadgeDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    /**
     * Sent to the server as order_id; orderNo, by contrast, is only shown in the toolbar title.
     */
    private String orderId;
    private TextView txtSubTotal, txtBundleDiscount, txtNetAmount, txtTax, txtShipping, txtBillingAddress, txtShippingAddress,
            txtCustomerName, txtCustomerPhone, txtCustomerEmail, txtCustomerName1, txtCustomerPhone1, txtOrderNo, txtOrderDate,
            txtPaymentStatus, txtOrderStatus, txtPaymentMode;
    /**
     * webUrl, orderNo, dbName and prefName are read only when the intent carries a webUrl extra,
     * and otherwise stay null; webUrl is the base that the order-detail path is appended to.
     */
    private String orderNo, userId, webUrl, dbName, prefName;

    private ProgressDialog pDialog;
    /**
     * Replaced on each fetch so onDestroy can cancel whichever request is still pending.
     */
    private StringRequest mOrderRequest;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Handed to mAdapter in onCreate; the response handler clears and refills this same list in
     * place and then calls notifyDataSetChanged, so the field is never reassigned.
     */
    private List<OrderProducts> productsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private OrderProductsAdapter mAdapter;
    private Context mContext;

    private Toolbar mToolbar;
    public TextView txtTitle;

    /**
     * Each row is made visible only when its matching total parses to a value above zero.
     */
    private RelativeLayout viewDiscount, viewTax, viewShipping;

    /**
     * Each tracking row is shown only when the response has its key with a non-empty value; if the
     * key is absent, the row keeps whatever visibility it already had.
     */
    private LinearLayout mTrackingNoLayout, mShippingDateLayout, mShippingAgencyLayout, mTrackingURLLayout;
    private TextView mTrackingNoTV, mShippingDateTV, mShippingAgencyTV, mTrackingUrlTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The presence of webUrl alone gates all five extras, so an intent without it leaves
        // orderId and the rest null as well.
        if (getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
            orderId = getIntent().getStringExtra("orderId");
            orderNo = getIntent().getStringExtra("orderNo");
            dbName = getIntent().getStringExtra("dbName");
            prefName = getIntent().getStringExtra("prefName");
        }

        // Must be bound before setupToolbar, which writes the order number into it.
        txtTitle = findViewById(R.id.txtTitle);
        setupToolbar();

        mContext = this;

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // dbName and prefName select which local database and preferences file are opened; the
        // stored user's customerId becomes userId, which is posted as customer_id and copied onto
        // every product.
        db = new SQLiteHandler(getApplicationContext(), dbName);
        session = new SessionManager(getApplicationContext(), prefName);
        HashMap<String, String> user = db.getUserDetails();

        userId = user.get("customerId");


        txtBillingAddress = findViewById(R.id.txtBillingAddress);
        txtShippingAddress = findViewById(R.id.txtShippingAddress);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCustomerPhone = findViewById(R.id.txtCustomerPhone);
        txtCustomerEmail = findViewById(R.id.txtCustomerEmail);
        txtCustomerName1 = findViewById(R.id.txtCustomerName1);
        txtCustomerPhone1 = findViewById(R.id.txtCustomerPhone1);
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtOrderDate = findViewById(R.id.txtOrderDate);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtBundleDiscount = findViewById(R.id.txtBundleDiscount);
        txtTax = findViewById(R.id.txtTax);
        txtShipping = findViewById(R.id.txtShipping);
        txtNetAmount = findViewById(R.id.txtNetAmount);
        txtPaymentMode =  findViewById(R.id.txtPaymentMode);
        txtPaymentStatus = findViewById(R.id.txtPaymentStatus);
        txtOrderStatus = findViewById(R.id.txtOrderStatus);
        viewDiscount = findViewById(R.id.viewDiscount);
        viewTax = findViewById(R.id.viewTax);
        viewShipping = findViewById(R.id.viewShipping);


        recyclerView = findViewById(R.id.recycler_view);
        // The adapter gets the session's store address id once, at construction, the same value
        // later posted as store_address_id.
        mAdapter = new OrderProductsAdapter(mContext, productsList, session.getAddressID());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);


        mTrackingNoLayout = findViewById(R.id.tracking_no_lay);
        mTrackingNoTV = findViewById(R.id.tracking_no_view);

        mShippingDateLayout = findViewById(R.id.shipping_date_lay);
        mShippingDateTV = findViewById(R.id.shipping_date_view);

        mShippingAgencyLayout = findViewById(R.id.shipping_agency_lay);
        mShippingAgencyTV = findViewById(R.id.shipping_agency_view);

        mTrackingURLLayout = findViewById(R.id.tracking_URL_lay);
        mTrackingUrlTV = findViewById(R.id.tracking_URL_view);
    }

    /**
     * Clears the default action bar title and shows "Order No. " plus orderNo in txtTitle instead;
     * both happen only when a support action bar exists.
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            txtTitle.setText("Order No. " + orderNo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a BadgeDrawable showing count into the ic_badge layer of a layered icon, reusing the
     * existing badge when that layer already holds one so repeated calls just update the count.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives the icon its own drawable state, so swapping the layer does not change
        // other places sharing the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }


    /**
     * Method checks if the device has an active Internet connection.
     * Otherwise displays a dialog informing the user that Internet is not available.
     */
    private void checkConnection() {
        // When there is no connection, nothing is requested; the dialog's button repeats this
        // check.
        if (ConnectivityReceiver.isConnected()) {
            //Device has an active Internet connection
            getOrdersDetails();
        } else {
            displayDialog();
        }
    }

    /**
     * Display a dialog with a Try Again option
     */
    private void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_title);
        builder.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The button dismisses the dialog and re-runs the check; while still
                        // offline a new dialog appears, and because it is not cancelable, this
                        // button is the only way to close it.
                        checkConnection();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fetch runs on every resume, not only the first, so coming back to the screen reloads
        // the order; invalidateOptionsMenu then has the menu rebuilt.
        checkConnection();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from delivering a response to views of a destroyed activity.
        if (mOrderRequest != null) {
            mOrderRequest.cancel();
        }
        // Dismissing here keeps the progress dialog from outliving its window.
        hideDialog();
        super.onDestroy();
    }

    /**
     * Fetches the order details and its products from the server
     */
    private void getOrdersDetails() {
        //showing progress dialog before making http call
        showDialog();

        // POSTs the form fields from getParams to webUrl plus the order-detail path; exactly one
        // of the two listeners below runs for each request.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.ORDER_DETAIL_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                // Hidden before parsing so the dialog closes even when parsing throws.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expected shape: an object holding "response", which has "success", then
                    // either "data" with "order" and "order_products", or "message".
                    JSONObject jResponse = jObj.getJSONObject("response");

                    boolean success = jResponse.getBoolean("success");

                    if (success) {
                        // Clearing first keeps repeated resumes from appending the same products
                        // twice.
                        productsList.clear();

                        JSONObject jData = jResponse.getJSONObject("data");

                        JSONObject jOrder = jData.getJSONObject("order");

                        txtOrderNo.setText(jOrder.getString("order_no"));
                        txtOrderDate.setText(jOrder.getString("order_date"));
                        txtCustomerName.setText(jOrder.getString("payment_first_name") + " " + jOrder.getString("payment_last_name"));
                        txtCustomerEmail.setText(jOrder.getString("payment_email"));
                        txtCustomerPhone.setText(jOrder.getString("payment_phone"));

                        String paymentAddress = jOrder.getString("payment_address");
                        String paymentCity = jOrder.getString("payment_city");
                        String paymentState = jOrder.getString("payment_state");
                        String paymentCountry = jOrder.getString("payment_country");
                        String paymentPostalCode = jOrder.getString("payment_postal_code");

                        // For example "12 Main St", "Springfield", "IL", "USA", "62701" is shown
                        // as "12 Main St, Springfield, IL, USA - 62701".
                        txtBillingAddress.setText(paymentAddress + ", " + paymentCity + ", " + paymentState + ", " + paymentCountry + " - " + paymentPostalCode);


                        txtCustomerName1.setText(jOrder.getString("shipping_first_name") + " " + jOrder.getString("shipping_last_name"));
                        txtCustomerPhone1.setText(jOrder.getString("shipping_phone"));

                        String shippingAddress = jOrder.getString("shipping_address");
                        // Despite its name, this holds the shipping city, placed second in the
                        // shipping address line.
                        String shippingAddress2 = jOrder.getString("shipping_city");
                        String shippingState = jOrder.getString("shipping_state");
                        String shippingCountry = jOrder.getString("shipping_country");
                        String shippingPostalCode = jOrder.getString("shipping_postal_code");

                        if(jOrder.has("tracking_no")){
                            String track_no = jOrder.getString("tracking_no");

                            if(!track_no.isEmpty()){
                                mTrackingNoTV.setText(track_no);
                                mTrackingNoLayout.setVisibility(View.VISIBLE);
                            } else {
                                mTrackingNoLayout.setVisibility(View.GONE);
                            }

                        }

                        if(jOrder.has("shipping_date")){
                            String shipping_date = jOrder.getString("shipping_date");
                            if(!shipping_date.isEmpty()){
                                mShippingDateTV.setText(shipping_date);
                                mShippingDateLayout.setVisibility(View.VISIBLE);
                            } else {
                                mShippingDateLayout.setVisibility(View.GONE);
                            }
                        }

                        if(jOrder.has("carrier_name")){
                            String shipping_agency = jOrder.getString("carrier_name");
                            if(!shipping_agency.isEmpty()){
                                mShippingAgencyTV.setText(shipping_agency);
                                mShippingAgencyLayout.setVisibility(View.VISIBLE);
                            } else {
                                mShippingAgencyLayout.setVisibility(View.GONE);
                            }
                        }

                        if(jOrder.has("tracking_url")){
                            String tracking_URL = jOrder.getString("tracking_url");
                            if(!tracking_URL.isEmpty()){
                                displayTrackingURL(tracking_URL);
                                mTrackingURLLayout.setVisibility(View.VISIBLE);
                            } else {
                                mTrackingURLLayout.setVisibility(View.GONE);
                            }
                        }


                        // Same comma and dash layout as the billing address.
                        txtShippingAddress.setText(shippingAddress + ", " + shippingAddress2 + ", " + shippingState + ", " + shippingCountry + " - " + shippingPostalCode);


                        String currencyCode = jOrder.getString("currency_code");

                        txtSubTotal.setText(currencyCode + " " + jOrder.getString("total_order_amount"));

                        // The parsed float only decides visibility; the raw string is what gets
                        // displayed. "0.00" hides the row, while "5.50" with currency USD shows
                        // "USD 5.50". Text that does not parse as a number throws
                        // NumberFormatException, which is caught below.
                        float discount = Float.parseFloat(jOrder.getString("total_discount"));
                        if (discount > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currencyCode + " " + jOrder.getString("total_discount"));
                        } else {
                            viewDiscount.setVisibility(View.GONE);
                        }

                        float shipping = Float.parseFloat(jOrder.getString("total_shipping"));
                        if (shipping > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currencyCode + " " + jOrder.getString("total_shipping"));
                        } else {
                            viewShipping.setVisibility(View.GONE);
                        }

                        float tax = Float.parseFloat(jOrder.getString("total_tax"));
                        if (tax > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currencyCode + " " + jOrder.getString("total_tax"));
                        } else {
                            viewTax.setVisibility(View.GONE);
                        }

                        txtNetAmount.setText(currencyCode + " " + jOrder.getString("total_payable_amount"));


                        // Any missing key in a product throws JSONException and ends the loop:
                        // products added so far stay in the list, but the adapter refresh and the
                        // three status fields below are skipped.
                        JSONArray jProducts = jData.getJSONArray("order_products");
                        for (int j = 0; j < jProducts.length(); j++) {
                            JSONObject objProduct = jProducts.getJSONObject(j);

                            OrderProducts products = new OrderProducts();
                            products.setId(objProduct.getString("product_id"));
                            products.setProductName(objProduct.getString("product_name"));
                            products.setQty(objProduct.getString("quantity"));
                            products.setRate(objProduct.getString("product_price"));
                            products.setSku(objProduct.getString("sku"));
                            products.setVariant(objProduct.getString("variant_description"));
                            products.setImgUrl(objProduct.getString("medium_image"));



                            // org.json's getBoolean accepts a JSON boolean or the strings "true"
                            // and "false"; anything else throws.
                            boolean isRet = objProduct.getBoolean("return_allowed");
                            products.setReturnAvailable(isRet);
                            products.setStoreProductId(objProduct.getString("id"));
                            products.setOrderId(objProduct.getString("order_id"));

                            // The customer id and base URL come from the activity, not from the
                            // product JSON.
                            products.setCustomerId(userId);
                            products.setWebUrl(webUrl);
                            productsList.add(products);
                        }

                        // One full refresh after the loop, since the whole list was rebuilt.
                        mAdapter.notifyDataSetChanged();

                        // Set only after every product parsed, so a bad product leaves these
                        // fields as they were.
                        txtPaymentStatus.setText(jOrder.getString("payment_status_name"));
                        txtPaymentMode.setText(jOrder.getString("payment_mode_name"));
                        txtOrderStatus.setText(jOrder.getString("order_status_name"));



                    } else {

                        // When success is false, the server's message is shown as a long toast and
                        // the screen keeps its previous contents.
                        String errorMsg = jResponse.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or HTTP failure, the Volley message is logged and toasted, and the
                // dialog is closed.
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Posting params to the order detail url
                Map<String, String> params = new HashMap<String, String>();
                // userId and orderId may be null here if the user record or the intent extras
                // lacked them.
                params.put("order_id", orderId);
                params.put("customer_id", userId);
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG, params.toString());

                return params;
            }

        };

        // disabling response caching for this request
        strReq.setShouldCache(false);
        // Stored before queueing so onDestroy can cancel it even while it is still in flight.
        mOrderRequest = strReq;

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    private void displayTrackingURL(String trackingURL){

        // htmlEncode escapes the tracking URL, so quotes or angle brackets in it cannot break out
        // of the href attribute; the visible link text is always "Track Shipment".
        String sourceString = "<a style='color:#3C7AFC;' href='" + TextUtils.htmlEncode(trackingURL) + "'>Track Shipment</a>" ;
        mTrackingUrlTV.setText(Html.fromHtml(sourceString));
        // Without LinkMovementMethod, the link would render but not respond to taps.
        mTrackingUrlTV.setMovementMethod(LinkMovementMethod.getInstance());
        // The link color is also set from the linkColor resource, on top of the inline style in
        // the markup.
        mTrackingUrlTV.setLinkTextColor(mContext.getResources().getColor(R.color.linkColor));

    }

    /**
     * Show only when not already showing, so overlapping calls do not show it twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call from both callbacks and from onDestroy, because it dismisses only a dialog that
     * is showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


}
