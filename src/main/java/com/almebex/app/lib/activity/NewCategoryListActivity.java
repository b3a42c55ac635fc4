/*
 * Shows the child categories of the category named by the "catId" and "catName" intent extras,
 * loaded from the server each time the screen resumes. onResume refreshes the options menu, picks
 * up the customer id from the local user table when someone is logged in, and posts a JSON body to
 * the categories endpoint through the shared Volley queue. The response handler refills
 * categoryList, reads "item_config" to choose text rows, single-column image rows or a
 * multi-column grid, computes item pixel sizes and installs a fresh adapter. Tapping a row opens
 * another instance of this activity when the category has children, or the product list otherwise.
 * Menu items route to home, account, wishlist, cart and search screens whose classes are looked up
 * by name at runtime.
 */
package com.almebex.app.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.NewCategoryAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.utils.BadgeDrawable;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCategoryListActivity extends AppCompatActivity {

    private static final String TAG = "NewCategoryListActivity";

    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    public Context mContext;
    public Toolbar mToolbar;
    /**
     * The one list handed to every adapter and read by the click listener by position; each
     * response clears and refills it in place rather than replacing it.
     */
    public ArrayList<Category> categoryList;

    /**
     * catId and catName stay null when the intent lacks "catId", so the toolbar title is then null
     * and org.json's put drops category_id from the request body; customerId stays "0" until a
     * logged-in user is found in onResume.
     */
    private String catId, catName, customerId = "0";
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * These layout settings are overwritten by each successful response and then read when the
     * layout manager and adapter are built.
     */
    private boolean isLinear = true, isTextOnly = true;
    /**
     * elementsInRow is only taken from the config in grid mode and forced to 1 for image rows;
     * itemHeight and itemWidth stay 0 until an image layout computes them, and text rows leave
     * them at whatever an earlier load set.
     */
    private int elementsInRow = 1, itemHeight = 0, itemWidth = 0;
    /**
     * Height-to-width multiplier applied to the computed item width.
     */
    private double imageRatio = 1.0;

    /**
     * The list exists before onCreate, so the touch listener and the response handler never see a
     * null list.
     */
    public NewCategoryListActivity() {
        categoryList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);

        mContext = this;
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
        // Session and database helpers must be built here because onCreateOptionsMenu and onResume
        // both read the session.
        session = new SessionManager(mContext, SessionManager.getSessionName());
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());

        // Both extras are read only when "catId" is present; otherwise they keep their null
        // defaults.
        if (getIntent().hasExtra("catId")) {
            catId = getIntent().getStringExtra("catId");
            catName = getIntent().getStringExtra("catName");
        }

        mToolbar = findViewById(R.id.toolbar);
        // Removes the gap the toolbar would otherwise leave between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(catName);

        recyclerView = findViewById(R.id.categoryRecyclerView);
        // Size is not fixed because the layout manager and adapter are swapped on every load.
        recyclerView.setHasFixedSize(false);
        // The touch listener is added once here and survives every later adapter and layout
        // manager change made by the response handler.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes categoryList directly; this matches the adapter because the
                // adapter is given the same list instance.
                Category category = categoryList.get(position);
                if (category.isHasChild()) {
                    // A new instance is stacked for each level of nesting, so Back returns one
                    // level up.
                    Intent intent = new Intent(mContext, NewCategoryListActivity.class);
                    intent.putExtra("catId", category.getId());
                    intent.putExtra("catName", category.getName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    // The product screen is resolved by a class name built from the package name;
                    // if no such class exists the tap only logs the stack trace.
                    String cls = mContext.getPackageName() + ".activity.ProductListActivity";
                    try {
                        Class<?> classDefinition = Class.forName(cls);
                        Intent intent = new Intent(mContext, classDefinition);
                        intent.putExtra("catId", category.getId());
                        intent.putExtra("catName", category.getName());
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);
        final MenuItem menuHome = menu.findItem(R.id.action_home);
        // Each menu title is wrapped in a span so it renders white regardless of the menu's text
        // colour.
        SpannableString s = new SpannableString(getString(R.string.home));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menuHome.setTitle(s);

        final MenuItem menuWishlist = menu.findItem(R.id.action_wishlist);
        SpannableString s2 = new SpannableString(getString(R.string.shortlist));
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        menuWishlist.setTitle(s2);

        final MenuItem menuAccount = menu.findItem(R.id.action_account);
        SpannableString s4 = new SpannableString(getString(R.string.account));
        s4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s4.length(), 0);
        menuAccount.setTitle(s4);

        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        // The cart icon is cast to LayerDrawable, so the menu resource must define it as a layer
        // list with an ic_badge layer.
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        // The badge text comes from the session's stored cart count and is refreshed whenever
        // onResume invalidates the menu.
        setBadgeCount(this, icon, session.getCartCount());

        return true;
    }

    /**
     * Puts a count badge into the ic_badge layer of the given icon, reusing a BadgeDrawable
     * already in that layer, otherwise creating a new one.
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
        // Mutating before swapping the layer keeps the change off the drawable state shared with
        // other copies of the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when this screen was opened.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidate the cached options menu so onCreateOptionsMenu() is called again.
        invalidateOptionsMenu();

        // Check user login
        if (session.isLoggedIn()) {
            // When nobody is logged in, customerId keeps its current value, which is "0" on the
            // first resume.
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        // The list is fetched again on every resume, including when returning from a child
        // category or product screen.
        getCategoryData();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void getCategoryData() {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // POSTs to the categories endpoint on the session's web URL; the tag passes to
        // AppController along with the request.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                SessionManager.getWebUrl() + AppConfig.GET_ALL_CATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Clearing first means a failed parse or "success" false leaves the list
                        // empty or only partly filled.
                        categoryList.clear();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Expected shape:
                            // {"response":{"success":..,"data":{"item_config":{..},"categories":[..]}}}.
                            object = object.getJSONObject("response");
                            boolean success = object.getBoolean("success");

                            // When success is false, parsing stops here and the empty list still
                            // gets a new adapter below, built with the previous layout settings.
                            if (success) {
                                object = object.getJSONObject("data");
                                JSONObject configObject = object.getJSONObject("item_config");
                                // Every config key is read with the strict getters, so a missing
                                // key throws JSONException. The list was already cleared at that
                                // point, and the adapter is then not replaced, only notified.
                                isLinear = (configObject.getInt("device_is_category_linear") == 1);
                                if (isLinear) {
                                    // A value of 1 selects text rows; anything else selects image
                                    // rows.
                                    isTextOnly = (configObject.getInt("show_category_type") == 1);
                                } else {
                                    isTextOnly = false;
                                    // Must be at least 1, because the screen width is divided by
                                    // it below.
                                    elementsInRow = configObject.getInt("device_category_item_per_row");
                                }
                                // image_ratio arrives as a string and is parsed here. A
                                // non-numeric value throws NumberFormatException, which is
                                // handled by the same catch as JSONException.
                                imageRatio = Double.parseDouble(configObject.getString("image_ratio"));

                                // Every entry must carry all four keys; a missing key throws
                                // mid-loop and leaves only the categories parsed so far.
                                JSONArray jsonArray = object.getJSONArray("categories");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        object = jsonArray.getJSONObject(i);
                                        Category category = new Category();
                                        category.setName(object.getString("category_name"));
                                        category.setId(object.getString("category_id"));
                                        category.setImgUrl(object.getString("mobile_menu_image_path"));
                                        // has_children decides whether a tap drills down or opens
                                        // the product list.
                                        category.setHasChild((object.getInt("has_children") == 1));
                                        categoryList.add(category);
                                    }
                                }

                                // Drop decorations from an earlier load so they don't stack up
                                while (recyclerView.getItemDecorationCount() > 0) {
                                    recyclerView.removeItemDecorationAt(0);
                                }

                                // The metrics are only filled in the image branches; text rows
                                // don't need item sizes.
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                if (isLinear) {
                                    if (isTextOnly) {
                                        // Text rows: a plain vertical list with dividers and no
                                        // size calculation.
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                                    } else {
                                        // One image per row, so the item spans the full screen
                                        // width.
                                        elementsInRow = 1;
                                        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        // Zero spacing and no edge gap between full-width image
                                        // rows.
                                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), false));

                                        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                        // Example: a 1080 px wide screen with imageRatio 0.5 gives
                                        // itemWidth 1080 and itemHeight 540.
                                        itemWidth = (displaymetrics.widthPixels / elementsInRow);
                                        Log.d(TAG, "width " + itemWidth);
                                        itemHeight = (int) (itemWidth * imageRatio);
                                        Log.d(TAG, "height " + itemHeight);
                                    }
                                } else {
                                    GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, elementsInRow);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    // 10 dp gaps with includeEdge true, so the outer edges get a
                                    // gap as well.
                                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(elementsInRow, dpToPx(10), true));

                                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    // Columns plus one gaps are subtracted, both outer edges
                                    // included, to match the decoration added above.
                                    int total = dpToPx(10) * (elementsInRow + 1);
                                    // Example: 3 columns at density 2.625 gives dpToPx(10) = 26,
                                    // total = 104, and (1080 − 104) / 3 = 325 px; with ratio 1.5,
                                    // itemHeight = (int) 487.5 = 487.
                                    itemWidth = ((int) displaymetrics.widthPixels - total) / elementsInRow;
                                    Log.d(TAG, "width " + itemWidth);
                                    itemHeight = (int) (itemWidth * imageRatio);
                                    Log.d(TAG, "height " + itemHeight);
                                }
                            }

                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            // A new adapter is built on every parse that gets past the envelope,
                            // receiving the shared list, the text-only flag and the computed
                            // sizes.
                            recyclerView.setAdapter(new NewCategoryAdapter(mContext, categoryList, isTextOnly, itemHeight, itemWidth));

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            // The old adapter is only notified, since the list it holds was
                            // cleared or partly refilled above.
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            // The exception message is shown to the user as a warning toast.
                            toastManager.showWarningMessage("Json error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors leave the list and adapter untouched; only logging happens here.
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                // For server errors with a response, the body is decoded using the charset from
                // the response headers, defaulting to utf-8, and logged.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }

                } else if (error instanceof NetworkError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // The bearer token is read from SessionManager each time the headers are built.
                params.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                params.put("Accept-Charset", "utf-8");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is rebuilt from the current session values and customerId each time
                // Volley asks for it.
                JSONObject params = new JSONObject();
                try {
                    params.put("session_id", session.getCartSessionId());
                    params.put("customer_id", customerId);
                    params.put("store_address_id", session.getAddressID());
                    params.put("currency_id", session.getCurrencyId());
                    params.put("order_id", session.getCartOrderId());
                    params.put("language_id", session.getLanguageId());
                    params.put("category_id", catId);
                    String requestBody = params.toString();
                    Log.d(TAG, SessionManager.getWebUrl() + AppConfig.GET_ALL_CATEGORIES);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If building the body throws, the request is sent with no body.
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Declares the JSON body so the server parses it as utf-8 JSON.
                return "application/json; charset=utf-8";
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        strReq.setShouldCache(false);
        // The retry policy above gives a 30 s first attempt and one retry whose timeout grows by
        // 30 s × 1.0 to 60 s; with caching off, every resume reaches the network.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Converts dp to whole pixels for the current density, e.g. 10 dp at density 3.0 gives 30 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like Back, including its slide animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_home) {
            // Home is resolved by class name; a missing class only logs the stack trace.
            String cls = mContext.getPackageName() + ".activity.HomeActivity";
            try {
                Class<?> classDefinition = Class.forName(cls);
                Intent i = new Intent(mContext, classDefinition);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity before home starts, so Back from home won't return here.
                finishAffinity();
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.action_account) {
            // Logged-in users go to home with navItemIndex 3; others get the login screen pushed
            // on top without finishing this one.
            if (session.isLoggedIn()) {
                String cls = mContext.getPackageName() + ".activity.HomeActivity";
                try {
                    Class<?> classDefinition = Class.forName(cls);
                    Intent i = new Intent(mContext, classDefinition);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("navItemIndex", 3);
                    finishAffinity();
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String cls = mContext.getPackageName() + ".activity.LoginActivity";
                try {
                    Class<?> classDefinition = Class.forName(cls);
                    Intent i = new Intent(mContext, classDefinition);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (id == R.id.action_wishlist) {
            if (session.isLoggedIn()) {
                String cls = mContext.getPackageName() + ".activity.HomeActivity";
                try {
                    Class<?> classDefinition = Class.forName(cls);
                    Intent i = new Intent(mContext, classDefinition);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same routing as account, but with navItemIndex 2.
                    i.putExtra("navItemIndex", 2);
                    finishAffinity();
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String cls = mContext.getPackageName() + ".activity.LoginActivity";
                try {
                    Class<?> classDefinition = Class.forName(cls);
                    Intent i = new Intent(mContext, classDefinition);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (id == R.id.action_cart) {
            // The cart screen is pushed on top, so Back returns to this list.
            String cls = mContext.getPackageName() + ".activity.CartListActivity";
            try {
                Class<?> classDefinition = Class.forName(cls);
                Intent i = new Intent(mContext, classDefinition);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.action_search) {
            String cls = mContext.getPackageName() + ".activity.SearchActivity";
            try {
                Class<?> classDefinition = Class.forName(cls);
                Intent i = new Intent(mContext, classDefinition);
                // The search screen receives the current web URL as an extra.
                i.putExtra("webUrl", SessionManager.getWebUrl());
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
