/*
 * Shows the signed-in customer's wishlist as a one-column list, with an empty-state panel and a
 * button that returns to the home screen. onCreate keeps the host activity as the context, and
 * onCreateView inflates the layout and wires the list, the touch listener and the button.
 * getWishlist posts store, customer and session values to the given URL, then rebuilds productList
 * from the JSON reply. After that it notifies cartAdapter and switches between the list and the
 * empty panel. Tapping a row opens product details for the product at that position in
 * productList.
 */
package com.almebex.app.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistFragment extends Fragment {
    private static final String TAG = ShortlistFragment.class.getSimpleName();
    /**
     * Host activity, set in onCreate; it stays null until onCreate runs, so dpToPx and the request
     * callbacks depend on that having happened.
     */
    public Context mContext;
    public CartAdapter cartAdapter;
    public RecyclerView productRecyclerView;
    /**
     * Rows that cartAdapter draws and the tap handler reads by position; it is refilled in place
     * on each successful reply, never replaced.
     */
    public ArrayList<Product> productList = new ArrayList<>();
    public RelativeLayout emptyLayout;
    public SQLiteHandler db;
    public SessionManager session;
    /**
     * Read only when Volley builds the POST params, so callers must set it before the request is
     * sent, not just before getWishlist is called.
     */
    public String customerId;
    private Button mBtnContinueShopping;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        mBtnContinueShopping = (Button) view.findViewById(R.id.btnContinueShopping);
        mBtnContinueShopping.setOnClickListener(continueShoppingBtnClickListener);
        productRecyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);
        // The row count changes with every reply, so the list is not told its size is fixed.
        productRecyclerView.setHasFixedSize(false);
        // A grid with one span lays items out as a single vertical column; the decoration below
        // matches that span and adds 8dp gaps without outer edge spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.addOnItemTouchListener(wishListTouchListener);

        return view;
    }

    /**
     * Resets navigation to the home activity, which is looked up by name under this app's package
     * so the library does not need a compile-time reference to it.
     */
    private View.OnClickListener continueShoppingBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // For a package "p" this loads "p.activity.HomeActivity"; if no such class exists,
                // the catch below only prints the trace and nothing is started.
                Class<?> c = Class.forName(mContext.getPackageName() + ".activity.HomeActivity");
                Intent intent = new Intent(mContext, c);
                intent.putExtra("navItemIndex", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (getActivity() != null) {
                    // The host and the activities below it in its task are finished before the new
                    // start, so the back button cannot return to this screen.
                    getActivity().finishAffinity();
                }

                startActivity(intent);

                if (getActivity() != null) {
                    // The fade only applies when the host activity still exists to override its
                    // transition.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Converts density-independent pixels to pixels for the current display and rounds to the
     * nearest int, e.g. 8dp at density 2.0 gives 16px.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * domain, webUrl, storeId and token are captured now, while customerId and the session values
     * are read later, when Volley asks for the params.
     */
    public void getWishlist(String dURL, final String domain, final String webUrl, final String storeId, final String token) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, dURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: " + response.toString());
                try {
                    // Parse the String to a JSON Object
                    JSONObject jObj = new JSONObject(response);
                    // Retrieve the String value
                    JSONObject ressponse = jObj.getJSONArray("response").getJSONObject(0);
                    // The reply is expected to wrap its status in the first object of a "response"
                    // array; only the string "1" counts as a good status.
                    String status = ressponse.getString("status");
                    if (status.equals("1")) {
                        // Retrieve the String value
                        JSONObject data = jObj.getJSONArray("data").getJSONObject(0);
                        // The payload is the first object of a "data" array, with its own success
                        // flag separate from the status above.
                        boolean success = data.getBoolean("success");

                        // Refresh the productList
                        productList.clear();
                        // The list is emptied and the adapter told before success is checked, so a
                        // failed reply also leaves the list cleared.
                        cartAdapter.notifyDataSetChanged();

                        if (success) {

                            JSONArray wishList = data.getJSONArray("wishlists");
                            // An empty array is a valid wishlist and shows the empty panel instead
                            // of the list.
                            if (wishList.length() > 0) {

                                // Get the JSONArray
                                for (int i = 0; i < wishList.length(); i++) {
                                    // Get the JSONObject
                                    JSONObject obj = wishList.getJSONObject(i);

                                    // Instantiate a Product POJO
                                    Product product = new Product();

                                    // set the String returned to the destination POJO
                                    product.setId(obj.getString("product_id"));
                                    product.setName(obj.getString("product_name"));
                                    product.setImgUrl(obj.getString("medium_image_url"));
                                    product.setPrice(obj.getString("product_price"));
                                    product.setDiscount(obj.getString("discount_price"));

                                    // set the discount in percent
                                    if (obj.getDouble("discount_price") > 0) {
                                        // The percent is discount times 100 over price, e.g. 25
                                        // off 200 gives "12.50". The decimal separator follows the
                                        // default locale.
                                        product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f",
                                                (obj.getDouble("discount_price") * 100) / obj.getDouble("product_price")));
                                    } else {
                                        product.setDiscountPercent("");
                                    }

                                    product.setNetprice(obj.getString("net_price"));
                                    product.setVariantInfo("");
                                    productList.add(product);

                                }
                                // notify data changes to list adapater
                                cartAdapter.notifyDataSetChanged();

                                // The list and empty panel are toggled together so exactly one of
                                // them is visible after a reply.
                                productRecyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);

                            } else {
                                productRecyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // On an unsuccessful payload the server message is shown, but the
                            // visibility of the list and the panel stays as it was.
                            String message = data.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A status other than "1" shows the server's "errormsg" text and leaves
                        // the list untouched.
                        String errorMsg = ressponse.getString("errormsg");
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Any missing key or wrong type in the reply lands here, after any products
                    // added so far have been kept in productList.
                    e.printStackTrace();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Products Error: " + error.getMessage());
                // Network and HTTP failures only log and toast; the list keeps its previous
                // contents.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when it sends the request, so the session values reflect the state
            // at that moment.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to wishlist url
                Map<String, String> params = new HashMap<>();
                params.put("controller", "product");
                params.put("action", "get_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", ShortlistFragment.this.customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("store_address_id", session.getAddressID());

                Log.d("params", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        postRequest.setShouldCache(false);
        // Caching is turned off above, so each call fetches a fresh wishlist from the server.
        AppController.getInstance().addToRequestQueue(postRequest, "req_login");
    }

    /**
     * Built at field initialisation, before onCreateView runs; the click callback reads
     * productList and mContext when a tap happens, not now.
     */
    private RecyclerTouchListener wishListTouchListener = new RecyclerTouchListener(getContext(), productRecyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            // The position indexes productList directly, so the list must stay in the same order
            // as the adapter's rows.
            String itemId = productList.get(position).getId();
            Intent intent = new Intent(mContext, NewProductDetailsActivity.class);
            intent.putExtra("productId", itemId);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }

        // Long presses are ignored.
        @Override
        public void onLongClick(View view, int position) {

        }
    });
}
