/*
 * Lets the customer choose a store pickup address during checkout, shows the order totals, and
 * then saves the checkout and opens the payment screen. Every time the screen comes to the front,
 * onResume calls getPageData, which posts the cart identifiers to the server. The reply fills the
 * price summary, the list of store addresses, and the cached shipping and billing fields. The
 * Continue button then checks the static flags that this reply set. It either sends the customer
 * to add an address or calls updateCheckoutDetails. That call posts the cached fields together
 * with the chosen store address id, and on success it starts CheckoutPaymentActivity.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.almebex.app.lib.adapter.StoreRadioAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.StoreAddress;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the price-details link, the summary toggle and the Continue
 * button; onClick tells them apart by view id.
 */
public class CheckoutPickupActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CheckoutPickupActivity.class.getSimpleName();
    private Context mContext;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;

    /**
     * Holds the server's allow_checkout value as a string. It starts at "0", and getPageData sets
     * it to "0" again when the server reports failure, so Continue is blocked until a successful
     * load returns a different value. Because the field is static, its value stays in place across
     * instances of this activity for as long as the process lives.
     */
    public static String allowCheckout = "0";
    /**
     * Holds the address id that the server last returned as customer_address_id. The value "0"
     * tells onClick to open the add-address screen instead of submitting. The field is static, so
     * it keeps its value between instances.
     */
    public static String customerAddressId = "0";
    /**
     * Holds the delivery mode chosen on an earlier screen, copied from the "deliveryModeId" intent
     * extra when that extra is present. Otherwise it keeps its previous static value, and "0"
     * blocks Continue. Both requests send this value to the server.
     */
    public static String deliveryModeId = "0";
    /**
     * Index into addressList of the entry the server marked as default. updateCheckoutDetails
     * reads it to pick the store_pickup_address_id it sends. It is only set while parsing, so if
     * no entry is marked default it points at the first entry of the latest list.
     */
    public static int addressPosition;
    /**
     * The message Toasted when Continue is blocked. It is filled only from a failed getPageData
     * reply and otherwise keeps its initial value.
     */
    private String customerId, customerEmail, errorMessage = "";

    //Variable Init
    private String shipping_first_name, shipping_last_name, shipping_email, shipping_phone, shipping_gstin, shipping_address;
    /**
     * The shipping_* and payment_* strings are filled only by a successful getPageData reply.
     * updateCheckoutDetails sends them back to the server without changing them, so they must be
     * loaded before Continue can submit.
     */
    private String shipping_country_id, shipping_country;
    private String shipping_state_id, shipping_state_name;
    private String shipping_company_name, shipping_city_id, shipping_city_name;
    private String shipping_address_type_id, shipping_zip;

    private String payment_first_name, payment_last_name, payment_email, payment_phone, payment_address;
    private String payment_country_id, payment_country, payment_city_id, payment_city_name;
    private String payment_state_id, payment_state_name, payment_zip;

    //Toolbar
    private Toolbar mToolbar;

    //Intent Initialize
    public static String prefName, dbName, mainUrl, domain, webUrl, storeId, token;

    //Enter Address Filter Text
    private EditText inputSearch;

    //Bottom View Variable
    private TextView txtAmount, txtSubTotal, txtBundleDiscount, txtTax, txtShipping, txtTotalAmount, txtShippingName;
    private TextView btnPriceDetails;
    private LinearLayout layoutOrderSummary;
    private RelativeLayout btnOrderSummary, viewDiscount, viewTax, viewShipping;
    private Button btnContinue;

    /**
     * The same list instance is handed to StoreRadioAdapter, so getPageData changes its contents
     * in place and then notifies the adapter instead of replacing the list.
     */
    private ArrayList<StoreAddress> addressList = new ArrayList<>();
    private StoreRadioAdapter addressAdapter;
    private RecyclerView addressRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_pickup);
        // Keeps the keyboard hidden when the screen opens, even though the layout contains the
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;


        //Get Selected Method Value
        if (getIntent().hasExtra("deliveryModeId")) {
            // The delivery mode is read before anything else, so the later requests and the
            // Continue check see the value passed in by the caller.
            deliveryModeId = getIntent().getStringExtra("deliveryModeId");
        }

        //Get Intent Data
        if (getIntent().hasExtra("homeActivity")) {
            // The connection and storage settings are copied into static fields only when the
            // caller marks the launch with "homeActivity". Otherwise the values from an earlier
            // launch are reused. SessionManager and SQLiteHandler below are built from prefName
            // and dbName, so these fields must be set before those objects are created.
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }

        //Tool Bar
        mToolbar = findViewById(R.id.toolbar);
        // Removes the extra inset between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, which is
        // why this call must follow that line.
        getSupportActionBar().setTitle("Select Pickup Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Progress Dialog
        pDialog = new ProgressDialog(mContext);

        // Session Manager
        session = new SessionManager(mContext, prefName);

        // SQLite database handler
        db = new SQLiteHandler(mContext, dbName);

        // customerId and customerEmail come from the local user record. Both requests send the id,
        // and the email replaces the server's value in the shipping and billing email fields.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        // Views are bound only after the session and database exist. The listeners set up there
        // use both of them, and the URL fields, once a request runs.
        bindActivity();
    }

    private void bindActivity() {

        //Pickup Address Search
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        // Each change to the search text is passed to the adapter's filter. The watcher is
        // registered before the adapter is created further down, but no typing can happen until
        // onCreate has returned, so addressAdapter is set by the time onTextChanged runs.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        //Bottom View
        btnOrderSummary = (RelativeLayout) findViewById(R.id.btnOrderSummary);
        // The summary header and the price-details link both route to onClick, which shows or
        // toggles layoutOrderSummary.
        btnOrderSummary.setOnClickListener(this);

        layoutOrderSummary = (LinearLayout) findViewById(R.id.layoutOrderSummary);
        txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        txtBundleDiscount = (TextView) findViewById(R.id.txtBundleDiscount);
        txtTax = (TextView) findViewById(R.id.txtTax);
        txtShipping = (TextView) findViewById(R.id.txtShipping);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtShippingName = (TextView) findViewById(R.id.txtShippingName);
        viewDiscount = (RelativeLayout) findViewById(R.id.viewDiscount);
        viewTax = (RelativeLayout) findViewById(R.id.viewTax);
        viewShipping = (RelativeLayout) findViewById(R.id.viewShipping);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);

        btnPriceDetails = findViewById(R.id.btnPriceDetails);
        btnPriceDetails.setOnClickListener(this);

        addressRecyclerView = (RecyclerView) findViewById(R.id.addressRecyclerView);
        addressAdapter = new StoreRadioAdapter(mContext, addressList);
        // The list height changes with the number of store addresses, so fixed size is turned off.
        addressRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        addressRecyclerView.setLayoutManager(mLayoutManager);
        // A one-column spacing decoration, with 8 dp converted to pixels for the current screen
        // density.
        addressRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
        addressRecyclerView.setAdapter(addressAdapter);

        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The price-details link only opens the summary. The summary header switches it between
        // VISIBLE and GONE, so a summary that starts GONE opens on the first tap and closes on the
        // second.
        int vId = v.getId();
        if (vId == R.id.btnPriceDetails) {
            layoutOrderSummary.setVisibility(View.VISIBLE);
        } else if (vId == R.id.btnOrderSummary) {
            if (layoutOrderSummary.getVisibility() == View.GONE) {
                layoutOrderSummary.setVisibility(View.VISIBLE);
            } else {
                layoutOrderSummary.setVisibility(View.GONE);
            }
        } else if (vId == R.id.btnContinue) {

            // Blocks Continue when the last load did not allow checkout or no delivery mode was
            // given. The Toast shows the server message kept from the last failed load.
            if (allowCheckout.equals("0") || deliveryModeId.equals("0")) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                // An empty store list means the last load returned no store addresses, and that
                // case is reported as the city not being served.
                if (addressList.size() > 0) {
                    // The server returned no customer address id, so the customer is sent to add
                    // one before the order can be saved. When they come back, onResume reloads the
                    // page and picks up the new id.
                    if (customerAddressId.equals("0")) {
                        Intent registerIntent = new Intent(mContext, CheckoutAddAddressActivity.class);
                        registerIntent.putExtra("prefName", prefName);
                        registerIntent.putExtra("dbName", dbName);
                        registerIntent.putExtra("webUrl", webUrl);
                        registerIntent.putExtra("mainUrl", mainUrl);
                        registerIntent.putExtra("domain", domain);
                        registerIntent.putExtra("storeId", storeId);
                        // isDefault true is sent to the add-address screen along with the same
                        // connection settings this screen received.
                        registerIntent.putExtra("isDefault", true);
                        registerIntent.putExtra("token", token);
                        startActivity(registerIntent);
                        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                    } else {
                        // Only this branch saves the checkout, so every check above must pass
                        // first.
                        updateCheckoutDetails();
                    }
                } else {
                    Toast.makeText(mContext, "Sorry, Currently we are not serviceable in your selected city", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button, so it gets the same slide-out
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
        // The override runs after super.onBackPressed so that the exit animation replaces the
        // default one.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Uses applyDimension in DIP units, which multiplies by the screen density, and then rounds.
     * For example, 8 dp on a screen with density 2.0 gives 16 px, and on a screen with density 1.5
     * it gives 12 px.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     *
     * Reload pickup addresses and order summary
     * */
    @Override
    protected void onResume() {
        // Reloading on every resume also covers the return from the add-address screen, so a newly
        // added address updates customerAddressId before Continue is pressed again.
        super.onResume();
        getPageData();
    }

    /**
     *
     * Get pickup addresses, order summary and customer addresses
     * */
    private void getPageData() {
        // The progress dialog is shown here and dismissed in both the success and the error
        // callback, so it closes whichever way the request ends.
        showDialog();
        // The reply is expected to be an object whose "response" holds a success flag. On success
        // it also holds "data" with "order", "allow_checkout", "customer_address_id",
        // "store_addresses", "Shipping" and "Billing"; on failure it holds "message". Any missing
        // key throws JSONException, and the Toast in the catch reports it.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.DELIVERY_ADDRESS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "API Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject responseObj = jObj.getJSONObject("response");

                    // Check for error node in json
                    boolean success = responseObj.getBoolean("success");
                    // The list is emptied on every reply, before success is checked, so a reload
                    // never appends a second copy of the store addresses.
                    addressList.clear();
                    addressAdapter.notifyDataSetChanged();

                    if (success) {

                        JSONObject dataObj = responseObj.getJSONObject("data");
                        JSONObject orderObj = dataObj.getJSONObject("order");
                        String currencyCode = orderObj.getString("currency_code");
                        // The header amount and the total row both show the currency code followed
                        // by total_payable_amount as the server formatted it, for example "USD
                        // 120.00".
                        txtAmount.setText(currencyCode + " " + orderObj.getString("total_payable_amount"));
                        txtTotalAmount.setText(currencyCode + " " + orderObj.getString("total_payable_amount"));
                        txtSubTotal.setText(currencyCode + " " + orderObj.getString("total_order_amount"));

                        // The discount is parsed only to decide whether to show its row: "0.00"
                        // parses to 0 and hides the row, while "15.50" shows "USD 15.50".
                        Float totalBundleDiscount = Float.parseFloat(orderObj.getString("total_discount"));
                        if (totalBundleDiscount > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currencyCode + " " + orderObj.getString("total_discount"));
                        } else {
                            viewDiscount.setVisibility(View.GONE);
                        }

                        // The shipping row is made visible in both branches. A positive
                        // total_shipping shows the amount, and zero shows "FREE".
                        Float totalshipping = Float.parseFloat(orderObj.getString("total_shipping"));
                        txtShippingName.setText(orderObj.getString("shipping_option_name"));
                        if (totalshipping > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currencyCode + " " + orderObj.getString("total_shipping"));
                        } else {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText("FREE");
                        }

                        // The tax row follows the same rule as the discount row: it is hidden when
                        // total_tax parses to zero or less.
                        Float totalTax = Float.parseFloat(orderObj.getString("total_tax"));
                        if (totalTax > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currencyCode + " " + orderObj.getString("total_tax"));
                        } else {
                            viewTax.setVisibility(View.GONE);
                        }

                        //Get Address Details
                        allowCheckout = dataObj.getString("allow_checkout");//Check if delivery blocked
                        // These two values decide which branch Continue takes on the next tap.
                        customerAddressId = dataObj.getString("customer_address_id");//Customer selected address id
                        JSONArray addressArray = dataObj.getJSONArray("store_addresses");
                        // Each store address is copied field by field into a StoreAddress. All
                        // values are read as strings, including the coordinates.
                        if (addressArray.length() > 0) {
                            addressPosition = 0;
                            for (int i = 0; i < addressArray.length(); i++) {
                                JSONObject jsonObj = addressArray.getJSONObject(i);
                                StoreAddress itemMain = new StoreAddress();
                                itemMain.setId(jsonObj.getString("id"));
                                itemMain.setStoreName(jsonObj.getString("store_name"));
                                itemMain.setPhone(jsonObj.getString("contact_no"));
                                itemMain.setAddress(jsonObj.getString("address"));
                                itemMain.setCountry(jsonObj.getString("country_name"));
                                itemMain.setState(jsonObj.getString("state_name"));
                                itemMain.setCity(jsonObj.getString("city_name"));
                                itemMain.setZip(jsonObj.getString("pincode"));
                                itemMain.setLatitude(jsonObj.getString("latitude"));
                                itemMain.setLongitude(jsonObj.getString("longitude"));

                                // Any is_default value other than "0" marks the entry as default
                                // and records its index. If several entries are marked, the last
                                // one wins.
                                String isDefault = jsonObj.getString("is_default");
                                if (isDefault.equals("0")) {
                                    itemMain.setDefault(false);
                                } else {
                                    addressPosition = i;
                                    itemMain.setDefault(true);
                                }
                                addressList.add(itemMain);
                            }
                            // The adapter is notified only after all entries are added, so it
                            // redraws once per load.
                            addressAdapter.notifyDataSetChanged();
                        }

                        // Shipping Address
                        JSONObject shippingAddress = dataObj.getJSONObject("Shipping");
                        // The server's shipping fields are cached as they arrive, so
                        // updateCheckoutDetails can send them back unchanged.
                        shipping_first_name = shippingAddress.getString("shipping_first_name");
                        shipping_last_name = shippingAddress.getString("shipping_last_name");
                        shipping_phone = shippingAddress.getString("shipping_phone");
                        // The shipping email comes from the local user record, not from the server
                        // reply, and the billing email below does the same.
                        shipping_email = customerEmail;
                        shipping_address = shippingAddress.getString("shipping_address");
                        shipping_company_name = shippingAddress.getString("shipping_company_name");
                        shipping_gstin = shippingAddress.getString("shipping_gstin");
                        shipping_country_id = shippingAddress.getString("shipping_country_id");
                        shipping_country = shippingAddress.getString("shipping_country_name");
                        shipping_state_id = shippingAddress.getString("shipping_state_id");
                        shipping_state_name = shippingAddress.getString("shipping_state_name");
                        shipping_city_id = shippingAddress.getString("shipping_city_id");
                        shipping_city_name = shippingAddress.getString("shipping_city_name");
                        shipping_zip = shippingAddress.getString("shipping_zip");
                        shipping_address_type_id = shippingAddress.getString("shipping_address_type_id");

                        // Billing Address
                        JSONObject paymentAddress = dataObj.getJSONObject("Billing");
                        // The billing fields are cached the same way, with payment_ keys in place
                        // of shipping_ keys.
                        payment_first_name = paymentAddress.getString("payment_first_name");
                        payment_last_name = paymentAddress.getString("payment_last_name");
                        payment_phone = paymentAddress.getString("payment_phone");
                        payment_email = customerEmail;
                        payment_address = paymentAddress.getString("payment_address");
                        payment_country_id = paymentAddress.getString("payment_country_id");
                        payment_country = paymentAddress.getString("payment_country_name");
                        payment_state_id = paymentAddress.getString("payment_state_id");
                        payment_state_name = paymentAddress.getString("payment_state_name");
                        payment_city_id = paymentAddress.getString("payment_city_id");
                        payment_city_name = paymentAddress.getString("payment_city_name");
                        payment_zip = paymentAddress.getString("payment_zip");

                    } else {
                        // On a failed reply the message is shown now and kept in errorMessage, and
                        // allowCheckout is reset so that Continue shows that message again.
                        String message = responseObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        allowCheckout = "0";
                        errorMessage = responseObj.getString("message");
                    }
                } catch (JSONException e) {
                    // A parse failure partway through can leave some summary views or cached
                    // fields updated and others still holding their earlier values.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged and Toasted. The list and the flags
                // keep whatever the last reply set.
                Log.e(TAG, "API Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to delivery address url
                Map<String, String> params = new HashMap<>();
                // The cart is identified by the customer id and by the session, order and currency
                // ids that SessionManager keeps.
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("store_delivery_mode_id", deliveryModeId);
                // The load always sends "0" for the customer address. The id used in checkout
                // comes from the reply, not from this request.
                params.put("customer_address_id", "0");
                // The store address id that the session keeps is sent with both requests.
                params.put("store_address_id", session.getAddressID());
                Log.d("paramsget", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off on the request above, so each resume fetches fresh totals and
        // addresses. The request is queued on the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    /**
     * showDialog and hideDialog check isShowing first, so calling either of them twice does no
     * harm.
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
     *
     * Update checkout data and open payment
     * */
    private void updateCheckoutDetails() {
        // Sends the full order form in one POST. A successful reply carries the recalculated
        // payable amount, which is passed on to the payment screen.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl+AppConfig.CHECKOUT_UPDATE_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "CheckOut Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject responseObj = jObj.getJSONObject("response");
                    // Check for error node in json
                    boolean success = responseObj.getBoolean("success");
                    // Only a successful reply leads to the payment screen. A failure shows the
                    // server message and leaves the customer on this screen.
                    if (success) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        JSONObject orderObj = dataObj.getJSONObject("order");
                        // The pay amount is built the same way as the summary, for example "USD
                        // 120.00", and passed on as a ready-made string.
                        String payAmount = orderObj.getString("currency_code") + " " + orderObj.getString("total_payable_amount");

                        Intent chnPasIntent = new Intent(mContext, CheckoutPaymentActivity.class);
                        chnPasIntent.putExtra("payAmount", payAmount);
                        // The homeActivity extra this screen received is passed on unchanged, with
                        // the same connection settings as the other extras.
                        chnPasIntent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                        chnPasIntent.putExtra("prefName", prefName);
                        chnPasIntent.putExtra("dbName", dbName);
                        chnPasIntent.putExtra("webUrl", webUrl);
                        chnPasIntent.putExtra("mainUrl", mainUrl);
                        chnPasIntent.putExtra("domain", domain);
                        chnPasIntent.putExtra("storeId", storeId);
                        chnPasIntent.putExtra("token", token);
                        startActivity(chnPasIntent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    } else {
                        String message = responseObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are Toasted and the dialog is closed. Nothing is retried.
                Log.e(TAG, "Checkout Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to checkout update url
                Map<String, String> params = new HashMap<>();
                // getParams builds the form from the fields as they stand when Volley asks for the
                // body, so the values loaded by getPageData must already be in place.
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // checkout_via, is_agree_terms and subscribe are sent as fixed values for every
                // pickup checkout.
                params.put("StoreOrder[checkout_via]", "1");
                params.put("StoreOrder[is_agree_terms]", "1");
                params.put("StoreOrder[subscribe]", "0");
                params.put("StoreOrder[store_delivery_mode_id]", deliveryModeId);
                // The customer address id sent here is the one returned by the last getPageData
                // reply, which is not "0" here because onClick only calls this method when it is
                // not.
                params.put("StoreOrder[customer_address_id]", customerAddressId);
                // The pickup address is the list entry at addressPosition, the one the server
                // marked as default. The search filter does not affect which entry is chosen. An
                // empty list never reaches this line, because onClick checks the size first.
                params.put("StoreOrder[store_pickup_address_id]", addressList.get(addressPosition).getId());

                //Shipping Adress
                params.put("StoreOrder[shipping_first_name]", shipping_first_name);
                // The shipping and billing fields below are echoed exactly as getPageData cached
                // them, with only the two email fields taken from the local user record.
                params.put("StoreOrder[shipping_last_name]", shipping_last_name);
                params.put("StoreOrder[shipping_email]", shipping_email);
                params.put("StoreOrder[shipping_company_name]", shipping_company_name);
                params.put("StoreOrder[shipping_gstin]", shipping_gstin);
                params.put("StoreOrder[shipping_phone]", shipping_phone);
                params.put("StoreOrder[shipping_address]", shipping_address);
                params.put("StoreOrder[shipping_country_id]", shipping_country_id);
                params.put("StoreOrder[shipping_state_id]", shipping_state_id);
                params.put("StoreOrder[shipping_state_name]", shipping_state_name);
                params.put("StoreOrder[shipping_city_id]", shipping_city_id);
                params.put("StoreOrder[shipping_city_name]", shipping_city_name);
                params.put("StoreOrder[shipping_zip]", shipping_zip);
                params.put("StoreOrder[shipping_address_type_id]", shipping_address_type_id);

                //Billing Address
                params.put("StoreOrder[payment_first_name]", payment_first_name);
                params.put("StoreOrder[payment_last_name]", payment_last_name);
                params.put("StoreOrder[payment_email]", payment_email);
                params.put("StoreOrder[payment_phone]", payment_phone);
                params.put("StoreOrder[payment_address]", payment_address);
                params.put("StoreOrder[payment_country_id]", payment_country_id);
                params.put("StoreOrder[payment_state_id]", payment_state_id);
                params.put("StoreOrder[payment_state_name]", payment_state_name);
                params.put("StoreOrder[payment_city_id]", payment_city_id);
                params.put("StoreOrder[payment_city_name]", payment_city_name);
                params.put("StoreOrder[payment_zip]", payment_zip);
                // default_address_id is always sent as "1", and store_address_id comes from the
                // session as in the load request.
                params.put("StoreOrder[default_address_id]", "1");
                params.put("store_address_id", session.getAddressID());

                Log.d("checkparams", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off here too, so every Continue sends a new update to the server. Both
        // requests are queued under the same tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

}
