/*
 * Shows related products for one product in a two-column grid, with data fetched and parsed by a
 * static method. The product list, adapter, session and request values are static fields shared by
 * every instance. Callers must set webUrl, proId, domain, storeId, token, session and
 * productAdapter before calling getProductsList. Each reply clears productList, rebuilds the
 * products, their labels and their variant lists, and notifies the adapter. onCreateView only sets
 * up the grid's layout and spacing.
 */
package com.almebex.app.lib.fragment.product;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedFragment extends Fragment {
    private static final String TAG = RelatedFragment.class.getSimpleName();
    public Context mContext;
    public RecyclerView productRecyclerView;
    /**
     * Static, so the list and the adapter outlive any single fragment and are shared with whatever
     * code sets them up.
     */
    public static ArrayList<Product> productList = new ArrayList<>();
    public static GridProductAdapter productAdapter;
    public SQLiteHandler db;
    public static SessionManager session;
    /**
     * customerId starts at "0" and is sent as-is unless a caller replaces it; the other values
     * have no defaults and must be set before getProductsList runs.
     */
    public static String customerId="0", domain, webUrl, storeId, token, proId, mainUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        productRecyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);
        productRecyclerView.setHasFixedSize(false);
        // Two spans give a two-column grid; the decoration uses the same span count and adds 8dp
        // gaps including the outer edges.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), true));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid does not take part in nested scrolling with a scrolling parent.
        productRecyclerView.setNestedScrollingEnabled(false);

        return view;
    }

    /**
     * Fetches the related products and refreshes the product list
     */
    public static void getProductsList() {
        // The endpoint is webUrl followed by the related-product path, so webUrl must already be
        // set when this is called.
        StringRequest postRequest = new StringRequest(Request.Method.POST, RelatedFragment.webUrl + AppConfig.RELATED_PRODUCT, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: " + response);
                try {
                    // Parse the String to a JSON Object
                    JSONObject jObj = new JSONObject(response);
                    // Here "response" is a single object holding the success flag and data, unlike
                    // an array-wrapped reply.
                    JSONObject responseInfo = jObj.getJSONObject("response");

                    // Retrieve the String success value
                    boolean success = responseInfo.getBoolean("success");

                    // Refresh the productList
                    productList.clear();

                    if (success) {

                        JSONObject responseData = responseInfo.getJSONObject("data");
                        JSONArray dataArray = responseData.getJSONArray("related_products");

                        if (dataArray.length() > 0) {
                            // Get the JSONArray
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Get the JSONObject
                                JSONObject obj = dataArray.getJSONObject(i);

                                // Instantiate a Product POJO
                                Product product = new Product();

                                // set the String returned to the destination POJO
                                product.setId(obj.getString("id"));
                                product.setName(obj.getString("product_name"));
                                product.setImgUrl(obj.getString("medium_image_url"));
                                product.setPrice(obj.getString("product_price"));
                                product.setDiscount(obj.getString("discount_price"));
                                product.setVariantInfo(obj.getString("variant_count_text"));

                                // set the discount in percent
                                if (obj.getDouble("discount_price") > 0) {
                                    // Discount percent is discount times 100 over price, e.g. 30
                                    // off 120 gives "25.00", with a locale-dependent decimal
                                    // separator. Zero or negative discounts give an empty string.
                                    product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f",
                                            (obj.getDouble("discount_price") * 100) / obj.getDouble("product_price")));
                                } else {
                                    product.setDiscountPercent("");
                                }

                                product.setNetprice(obj.getString("net_price"));

                                // Add product label
                                product.setLabel("");
                                // The checks run in order and each match overwrites the label, so
                                // a custom tag beats New, New beats Popular, and Popular beats
                                // Sold Out. If none match, the label stays empty.
                                if (obj.getString("is_out_of_stock").equals("1")) {
                                    product.setLabel("Sold Out");
                                }
                                if (obj.getString("is_popular").equals("1")) {
                                    product.setLabel("Popular");
                                }
                                if (obj.getString("is_new").equals("1")) {
                                    product.setLabel("New");
                                }
                                if (obj.getString("is_custom_field_enabled").equals("1")) {
                                    product.setLabel(obj.getString("custom_tag"));
                                }

                                String gc = obj.getString("product_varient_id");
                                product.setVariantId(gc);
                                // set gift card status
                                String isGiftCard = obj.getString("is_gift_card");
                                // Only the string "1" marks a gift card; any other value is false.
                                product.setGiftCard(isGiftCard.equals("1"));

                                // Again create array of variants
                                ArrayList<Variant> variantList = new ArrayList<>();
                                // Each option value becomes a Variant with its own price, discount
                                // percent and net price, computed the same way as for the product.
                                JSONArray optionValue = obj.getJSONArray("option_value");
                                for (int j = 0; j < optionValue.length(); j++) {
                                    // Get the JSONObject
                                    JSONObject variantObj = optionValue.getJSONObject(j);

                                    // Instantiate a Variant POJO
                                    Variant variant = new Variant();

                                    // set the String returned to the destination POJO
                                    variant.setId(variantObj.getString("id"));
                                    variant.setName(variantObj.getString("name"));
                                    variant.setPrice(variantObj.getString("product_price"));
                                    variant.setDiscount(variantObj.getString("discount_price"));

                                    // set the variant discount in percent
                                    if (variantObj.getDouble("discount_price") > 0) {
                                        variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f",
                                                (variantObj.getDouble("discount_price") * 100) / variantObj.getDouble("product_price")));
                                    } else {
                                        variant.setDiscountPercent("");
                                    }

                                    variant.setNetprice(variantObj.getString("net_price"));
                                    variant.setMain(variantObj.getString("show_as_main").equals("1"));

                                    // The name of a variant flagged as main becomes the product's
                                    // selected value; if several are flagged, the last one wins.
                                    if (variant.isMain()) {
                                        product.setSelectedVariantValue(variantObj.getString("name"));
                                    }

                                    variantList.add(variant);
                                }
                                product.setVariantName(obj.getString("option_name"));
                                product.setVariantList(variantList);

                                // A product is added only after all its fields and variants have
                                // parsed, so a bad entry stops the loop before that product is
                                // added.
                                productList.add(product);
                            }

                        }


                    } else {
                        String errorMsg = responseInfo.getString("message");
                    }

                    // One notify after both branches covers both outcomes: a filled list on
                    // success and an empty list on failure.
                    productAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A parse error midway leaves the products parsed so far in the list, and the
                    // adapter is notified so the grid matches them.
                    e.printStackTrace();
                    productAdapter.notifyDataSetChanged();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; productList and the grid keep their previous
                // contents.
                Log.e(TAG, "Products Error: " + error.getMessage());
            }
        }) {

            // Volley calls this at send time, so the static fields and the session are read then;
            // a null session fails here.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to related products url
                Map<String, String> params = new HashMap<>();
                // proId selects the product whose related items are requested.
                params.put("product_id", proId);
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("session_id", session.getCartSessionId());
                params.put("store_address_id", session.getAddressID());

                Log.d("productList", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        postRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postRequest, "req_login");
    }

    /**
     * Same conversion as the wishlist screen, e.g. 8dp at density 3.0 gives 24px; it needs
     * mContext, so it only works after onCreate.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
