/*
 * Runs a product search screen with tag suggestions. Typing two or more characters posts the text
 * to the tag endpoint, and the reply fills two parallel lists of suggestion names and seo_urls;
 * picking a suggestion stores its seo_url in SEO_URL, and any later edit clears it. The keyboard
 * search action posts the keyword, that seo_url, the customer, the currency and the store address
 * to the result endpoint. The reply is parsed into products with variants in the static
 * productList, and the static productAdapter is then notified. The menu shows the session's cart
 * count as a badge and opens the cart screen or the QR scanner.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.utils.BadgeDrawable;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract. It reads the static productAdapter and session but never assigns them, so a subclass
 * must set them before the menu is built or any request is sent.
 */
public abstract class SearchActivity extends AppCompatActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    public Context mContext;
    public Toolbar mToolbar;
    public AutoCompleteTextView autoCompleteTextView;
    public RecyclerView productRecyclerView;
    // Progress dialog
    private ProgressDialog pDialog;
    public SQLiteHandler db;
    public static GridProductAdapter productAdapter;
    public static SessionManager session;
    AppEventsLogger logger;

    /**
     * Sent as customer_id only while the session reports a logged-in user; otherwise "0" is sent
     * whatever this holds.
     */
    public static String customerId = "0";
    private ToastManager toastManager;
    /**
     * Static, so it outlives earlier instances of the screen. Each product search reply refills it
     * in place and then notifies productAdapter.
     */
    public static ArrayList<Product> productList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Parallel with seoUrlText: index i of both comes from the same tag_list entry, because both
     * are cleared and appended together.
     */
    private ArrayList<String> autoCompleteText = new ArrayList<>();
    private ArrayList<String> seoUrlText = new ArrayList<>();
    /**
     * Holds the seo_url of the last chosen suggestion and is sent with the product search. It is
     * reset to "" when the tag lookup returns nothing or fails, and whenever the text changes; a
     * suggestion tap changes the text first and then sets it.
     */
    private String SEO_URL = "";
    /**
     * Base URL for both search endpoints; stays empty when no webUrl extra is passed, and is
     * forwarded to the QR scanner.
     */
    private String webUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Keeps the keyboard open on entry so typing can start at once; the search action switches
        // it to hidden later.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        logger = AppEventsLogger.newLogger(this);
        // The static list may still hold results from an earlier instance, so it is emptied before
        // this screen shows anything.
        productList.clear();
        mContext = this;
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
        if(getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_black_24);

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        autoCompleteTextView.requestFocus();
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                SEO_URL = "";
                // A lookup runs once the text holds two or more characters, whether typed or
                // pasted.
                if(charSequence.length() > 1) {
                    // One request per qualifying change; each reply rebuilds the suggestion lists
                    // from scratch.
                    searchTagResult(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // handle the keypad search action
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a product search; other actions return false
                // so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Uses the field's text and whatever SEO_URL holds at that moment.
                    getProductsList();
                    return true;
                }
                return false;
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen text is found in autoCompleteText, and its index picks from seoUrlText,
                // which is filled in step. The two lists must stay the same length and order.
                SEO_URL = seoUrlText.get(autoCompleteText.indexOf(adapterView.getItemAtPosition(i)));
            }
        });

        productRecyclerView = findViewById(R.id.productRecyclerView);
        productRecyclerView.setHasFixedSize(false);
        // Two-column grid; the item spacing is 8 dp converted to pixels by dpToPx.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        productRecyclerView.setLayoutManager(mLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), true));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Posts the keyword to webUrl + SEARCH_TAG and rebuilds the suggestions from
     * response.data.tag_list. Both lists are cleared as soon as success has been read, so a reply
     * with success false empties them too. No progress dialog is shown for this lookup.
     */
    private void searchTagResult(final String keyword) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, webUrl + AppConfig.SEARCH_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Search Response: "+response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jResponse = jObj.getJSONObject("response");
                            boolean success = jResponse.getBoolean("success");
                            autoCompleteText.clear();
                            seoUrlText.clear();

                            if(success) {
                                JSONObject data = jResponse.getJSONObject("data");
                                JSONArray tag_list = data.getJSONArray("tag_list");
                                if(tag_list.length() > 0) {
                                    for(int i=0;i<tag_list.length();i++) {
                                        JSONObject tag = tag_list.getJSONObject(i);
                                        autoCompleteText.add(tag.getString("tag_name"));
                                        seoUrlText.add(tag.getString("seo_url"));
                                    }
                                }else {
                                    SEO_URL = "";
                                }

                                // A new adapter over autoCompleteText is built and attached on
                                // every successful reply, including one with an empty tag_list.
                                adapter = new ArrayAdapter<String>(mContext,R.layout.dialog_autocomplete,autoCompleteText);
                                autoCompleteTextView.setAdapter(adapter);
                            } else {
                                SEO_URL = "";
                            }
                            // When success is false no new adapter is made. The previous one,
                            // which wraps the same cleared autoCompleteText, is notified instead,
                            // and the null check covers the case where no reply has succeeded yet.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only log and toast; the suggestion lists and SEO_URL keep their last
                // values.
                Log.e(TAG, "Search Error: " + error.getMessage());Toast.makeText(mContext,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the search tag url
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyword", keyword);
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };
        // Adding request to request queue
        stringRequest.setShouldCache(false);// stop volley cache
        AppController.getInstance().addToRequestQueue(stringRequest,"req_reset_password");
    }

    /**
     * Posts the search to webUrl + SEARCH_RESULT and refills productList from
     * response.data.products, each product with the variants in its option_value array. A
     * successful reply is also recorded as a searched event through the Facebook app events
     * logger.
     */
    private void getProductsList()
    {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.SEARCH_RESULT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: "+response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONObject("response");
                    boolean success = jResponse.getBoolean("success");
                    // Cleared once success has been read. A reply with success false leaves it
                    // empty, and a parse error keeps only the products added before the failure.
                    productList.clear();

                    if(success) {
                        logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
                        JSONObject data = jResponse.getJSONObject("data");
                        JSONArray productsArray = data.getJSONArray("products");
                        if(productsArray.length() > 0) {
                            for(int i=0;i<productsArray.length();i++) {
                                JSONObject json = productsArray.getJSONObject(i);
                                Product product = new Product();

                                product.setId(json.getString("id"));
                                product.setName(json.getString("product_name"));
                                product.setImgUrl(json.getString("medium_image_url"));
                                product.setPrice(json.getString("product_price"));
                                product.setDiscount(json.getString("discount_price"));
                                product.setVariantInfo(json.getString("variant_count_text"));
                                // The product percent uses doubles and is formatted to two
                                // decimals in the device locale. Example: discount 25 on price 200
                                // gives 25 * 100 / 200 = 12.50.
                                if(json.getDouble("discount_price") > 0) {
                                    product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f",(json.getDouble("discount_price") * 100 / json.getDouble("product_price"))));
                                }else {
                                    product.setDiscountPercent("");
                                }
                                product.setNetprice(json.getString("net_price"));
                                // Labels overwrite one another in order, so the last matching flag
                                // wins: custom_tag beats New, New beats Popular, Popular beats
                                // Sold Out. Example: a new product that is out of stock is
                                // labelled "New".
                                product.setLabel("");
                                if(json.getString("is_out_of_stock").equals("1")) {
                                    product.setLabel("Sold Out");
                                }
                                if(json.getString("is_popular").equals("1")) {
                                    product.setLabel("Popular");
                                }
                                if(json.getString("is_new").equals("1")) {
                                    product.setLabel("New");
                                }
                                if(json.getString("is_custom_field_enabled").equals("1")) {
                                    product.setLabel(json.getString("custom_tag"));
                                }
                                product.setVariantId(json.getString("product_varient_id"));
                                product.setGiftCard(json.getBoolean("is_gift_card"));

                                // product variants
                                ArrayList<Variant> array = new ArrayList<>();
                                // option_value is read with getJSONArray, so a product without it
                                // aborts the whole parse.
                                JSONArray variants = json.getJSONArray("option_value");
                                for(int j=0;j<variants.length();j++) {
                                    JSONObject jsonObject = variants.getJSONObject(j);
                                    Variant variant = new Variant();
                                    variant.setId(jsonObject.getString("id"));
                                    variant.setName(jsonObject.getString("name"));
                                    variant.setPrice(jsonObject.getString("product_price"));
                                    variant.setDiscount(jsonObject.getString("discount_price"));
                                    // Variant prices are read as ints, so percents truncate.
                                    // Example: 33 of 200 gives "16". Non-integer prices can cause
                                    // a JSONException, and a zero price leaves the percent empty.
                                    if(jsonObject.getInt("discount_price") > 0 && jsonObject.getInt("product_price") != 0) {
                                        variant.setDiscountPercent(String.valueOf(jsonObject.getInt("discount_price") * 100 / jsonObject.getInt("product_price")));
                                    }else {
                                        variant.setDiscountPercent("");
                                    }
                                    variant.setNetprice(jsonObject.getString("net_price"));
                                    // A variant flagged show_as_main gives its name to the
                                    // product's selected variant value. If several are flagged the
                                    // last one wins; if none is, that value is not set here.
                                    if(jsonObject.getString("show_as_main").equals("1")) {
                                        variant.setMain(true);
                                    }else {
                                        variant.setMain(false);
                                    }
                                    if(variant.isMain()) {
                                        product.setSelectedVariantValue(jsonObject.getString("name"));
                                    }
                                    array.add(variant);
                                }
                                product.setVariantName(json.getString("option_name"));
                                product.setVariantList(array);
                                productList.add(product);
                            }
                        }
                        // Reports how many products were parsed, for example "3 products", or "0
                        // products" for an empty array.
                        toastManager.showInfoMessage(productList.size() + " products");
                    }else {
                        String message = jResponse.getString("message");
                        toastManager.showInfoMessage(message);
                    }
                    // Runs for both success and failure replies, since the list was cleared in
                    // either case.
                    productAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    productAdapter.notifyDataSetChanged();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path hides the dialog and shows the message; productList keeps its
                // previous rows.
                hideDialog();
                Log.e(TAG, "Products Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read at send time, so the request carries the field's text as it is when Volley
                // builds the body.
                params.put("keyword", autoCompleteTextView.getText().toString());
                if(session.isLoggedIn()) {
                    params.put("customer_id", customerId);
                }else {
                    params.put("customer_id", "0");
                }
                params.put("currency_id", session.getCurrencyId());
                // Empty unless a suggestion was tapped after the last edit.
                params.put("seo_url", SEO_URL);
                params.put("store_address_id", session.getAddressID());
                Log.d("params",params.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);// stop volley cache
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_cart_black, menu);
        MenuItem item = menu.findItem(R.id.action_cart);
        MenuItem scannerIcon = menu.findItem(R.id.action_qr);
        // The scanner icon is hidden for two fixed store ids and shown for every other store.
        if(SessionManager.getStoreId().equals("2940") || SessionManager.getStoreId().equals("21")) {
            scannerIcon.setVisible(false);
        }else {
            scannerIcon.setVisible(true);
        }
        // The cast requires the cart icon to be a LayerDrawable with an ic_badge layer; the
        // session's cart count is drawn into it.
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        setBadgeCount(this, icon, session.getCartCount());
        return true;
    }

    /**
     * Puts count into the ic_badge layer, reusing a BadgeDrawable already in that layer or
     * creating a new one. mutate() makes the icon's state its own, so the change does not spread
     * to other users of the same drawable.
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
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The cart screen is looked up by name under the app's package plus ".activity". If that
        // class is not found, the error is only printed and nothing opens. On success this screen
        // finishes. There is no return in this branch, so the call goes on to the superclass
        // handler.
        if (id == R.id.action_cart) {
            Class<?> cls = null;
            try {
                cls = Class.forName(mContext.getPackageName() +".activity"+".CartListActivity");
                Intent i = new Intent(mContext, cls);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        if (id == R.id.action_qr) {
            // The scanner receives the same webUrl this screen was started with.
            Intent i = new Intent(mContext, QRCodeScannerActivity.class);
            i.putExtra("webUrl", webUrl);
            startActivity(i);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade applies to both the system back and the toolbar close, since the home item
        // calls this method.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated here pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Converts dp to pixels with the display density and rounds the result. Example: 8 dp at
     * density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
