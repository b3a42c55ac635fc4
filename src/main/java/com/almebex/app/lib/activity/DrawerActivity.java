package com.almebex.app.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.LinearCategoryAdapter;
import com.almebex.app.lib.adapter.PagesAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.Masters;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for screens that share the side navigation drawer. A subclass supplies its layout
 * through getLayoutResourceId, and onCreate binds the toolbar, drawer, header and drawer rows from
 * that layout. Subclasses fill the drawer by calling getDrawerCategory and switch the store
 * currency with setNewCurrency. Several rows are registered with this object as their click
 * listener, and onClick is not implemented here, so every concrete subclass must implement it.
 */
public abstract class DrawerActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = DrawerActivity.class.getSimpleName();
    public static SQLiteHandler db;
    /**
     * Static, so one session is shared by every drawer screen in the process. The response
     * handlers and request parameters below read it, so it must be assigned before
     * getDrawerCategory or setNewCurrency runs.
     */
    public static SessionManager session;
    public Context mContext;
    public DrawerLayout drawer;
    public NavigationView navigationView;
    protected RelativeLayout mDeliveryLocationLayout;
    protected TextView mDeliveryLocationDataView;
    public LinearLayout layoutCurrency, btnLoginAccount,btnMyCart,btnMyOrder,btnMyWishlist,btnMyAccount,btnMyNotifications,layoutCategory,layoutPages,layoutBlog;
    public LinearLayout btnRecipes,btnBlog,btnTestimonial;
    public TextView btnLiveChat, btnSignIn,btnLegal, txtRateApp;
    public ImageView imgIcon;
    public EditText spinnerCurrency,inputSearch;
    public View navHeader;
    /**
     * Static base address shared by all instances and set by getDrawerCategory. The Blog, Recipes
     * and Testimonial rows do nothing while it is empty. Their paths are appended with no
     * separator, so a base ending in a slash plus "blog" gives that base followed directly by
     * blog.
     */
    public static String webUrl = "";
    public Toolbar mToolbar;
    public LinearLayout headerView;
    /**
     * The adapters created in bindActivity hold these same list objects, and getDrawerCategory
     * clears and refills them in place before notifying. If the fields were reassigned instead,
     * the adapters would keep showing the old lists.
     */
    public ArrayList<Category> categoryList = new ArrayList<Category>();
    public ArrayList<Masters> pagesList = new ArrayList<Masters>();
    public RecyclerView categoryRecyclerView,pagesRecyclerView;
    public LinearCategoryAdapter linearCategoryAdapter;
    public PagesAdapter pagesAdapter;


    /**
     * Filled from zopim_api_key on a successful drawer response; it stays empty until then.
     */
    public String zopimAPIKey = "";
    /**
     * Entries from the drawer response, each storing currency_code as its name and currency_id as
     * its id. The list is cleared whenever a drawer response with status "1" arrives.
     */
    public ArrayList<Masters> currencyList = new ArrayList<Masters>();

    public String customerId = "", customerName = "", customerEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below reads from it.
        setContentView(getLayoutResourceId());
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // A zero inset removes the gap the toolbar would otherwise leave between the navigation
        // icon and the title.
        mToolbar.setContentInsetStartWithNavigation(0);

        // Creating the Drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Navigation View Header
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header controls live inside the navigation view's first header view, not the activity
        // root, so they are looked up on navHeader.
        navHeader = navigationView.getHeaderView(0);
        headerView = (LinearLayout) navHeader.findViewById(R.id.headerView);
        imgIcon = (ImageView)navHeader.findViewById(R.id.imgIcon);
        btnSignIn = (TextView) navHeader.findViewById(R.id.btnSignIn);
        // The order is required: this reads headerView's layout params, so it runs after
        // headerView is found. setupNavigationView needs drawer and mToolbar. The rows are bound
        // last.
        getStatusBarHeight();
        setupNavigationView();
        bindActivity();
    }

    /**
     * Each subclass's layout must contain toolbar, drawer_layout, nav_view and every id looked up
     * in bindActivity. Otherwise the lookup returns null and the next call on it throws.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Looks up the drawer rows and lists, and wires clicks. Account, cart, order, wishlist,
     * notification, search, rate, legal, currency and change-location clicks go to the subclass's
     * onClick. Blog, Recipes, Testimonial and live chat get their own handlers here.
     */
    private void bindActivity() {

        btnLoginAccount = (LinearLayout) navHeader.findViewById(R.id.btnLoginAccount);
        // The search field is clickable and is routed to onClick, so a tap is handled by the
        // subclass like a button.
        inputSearch = findViewById(R.id.inputSearch);
        inputSearch.setOnClickListener(this);
        txtRateApp=findViewById(R.id.txtRateApp);
        txtRateApp.setOnClickListener(this);
        layoutCurrency = (LinearLayout) findViewById(R.id.layoutCurrency);

        layoutCategory = findViewById(R.id.layoutCategory);
        layoutPages = findViewById(R.id.layoutPages);

        mDeliveryLocationLayout = (RelativeLayout) findViewById(R.id.pinCode_selection_layout);
        mDeliveryLocationDataView = (TextView) findViewById(R.id.pincodeView);
        // Kept only as a local variable, because after this point only its click listener is
        // needed.
        TextView mChangeLocationBtn = (TextView) findViewById(R.id.pincodeChangeBtn);
        mChangeLocationBtn.setOnClickListener(this);
        spinnerCurrency = (EditText) findViewById(R.id.spinnerCurrency);

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        // The adapter keeps a reference to categoryList, which is empty at this point and is
        // filled later by getDrawerCategory.
        linearCategoryAdapter = new LinearCategoryAdapter(mContext, categoryList, true, false, null);
        categoryRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setAdapter(linearCategoryAdapter);
        // With nested scrolling off, the list scrolls together with the surrounding drawer content
        // instead of on its own.
        categoryRecyclerView.setNestedScrollingEnabled(false);

        pagesRecyclerView = findViewById(R.id.pagesRecyclerView);
        // pagesList is passed by reference, so refills in getDrawerCategory show up after
        // notifyDataSetChanged.
        pagesAdapter = new PagesAdapter(mContext, pagesList);
        pagesRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager pagesLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        pagesRecyclerView.setLayoutManager(pagesLayoutManager);
        pagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pagesRecyclerView.setAdapter(pagesAdapter);
        pagesRecyclerView.setNestedScrollingEnabled(false);


        btnMyAccount = (LinearLayout) findViewById(R.id.btnMyAccount);
        btnMyWishlist = (LinearLayout) findViewById(R.id.btnMyWishlist);
        btnMyCart = (LinearLayout) findViewById(R.id.btnMyCart);
        btnMyNotifications = (LinearLayout) findViewById(R.id.btnMyNotifications);
        btnMyOrder = (LinearLayout) findViewById(R.id.btnMyOrder);

        btnMyAccount.setOnClickListener(this);
        btnMyOrder.setOnClickListener(this);
        btnMyWishlist.setOnClickListener(this);
        btnMyCart.setOnClickListener(this);
        btnMyNotifications.setOnClickListener(this);

        spinnerCurrency.setOnClickListener(this);

        btnLegal =  (TextView) findViewById(R.id.btnLegal);
        btnLegal.setOnClickListener(this);

        btnLiveChat = (TextView) findViewById(R.id.btnLiveChat);
        // The chat row only closes the drawer. A successful drawer response hides this row.
        btnLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();


            }
        });


        // Looked up and stored, but no listener is attached to it.
        layoutBlog = findViewById(R.id.layoutBlog);
        btnBlog = (LinearLayout) findViewById(R.id.btnBlog);
        btnBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                // Skips opening the page until a drawer request has stored the base address. The
                // drawer still closes either way.
                if(!webUrl.isEmpty()) {
                    Intent myIntent = new Intent(mContext, BlogActivity.class);
                    myIntent.putExtra("title", "Blog");
                    // With a base ending in a slash, this loads the base followed by "blog" in
                    // BlogActivity under the title "Blog".
                    myIntent.putExtra("webUrl", webUrl + "blog");
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);

                }
            }
        });

        btnRecipes = findViewById(R.id.btnRecipes);
        btnRecipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                if(!webUrl.isEmpty()) {
                    Intent myIntent = new Intent(mContext, BlogActivity.class);
                    myIntent.putExtra("title", "Recipes");
                    // Same pattern as the Blog row, with the nested path "blog/category/recipes"
                    // appended to the base.
                    myIntent.putExtra("webUrl", webUrl + "blog/category/recipes");
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);

                }
            }
        });

        btnTestimonial = findViewById(R.id.btnTestimonial);
        btnTestimonial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                if(!webUrl.isEmpty()) {
                    Intent myIntent = new Intent(mContext, BlogActivity.class);
                    myIntent.putExtra("title", "Testimonial");
                    // This path keeps a trailing slash, unlike the other two rows.
                    myIntent.putExtra("webUrl", webUrl + "testimonials/");
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);

                }
            }
        });
    }

    /**
     * Ties the drawer to the toolbar's navigation icon, so tapping the icon opens or closes the
     * drawer and the icon follows the drawer state. Both overrides only call super, so opening and
     * closing add no behaviour of their own.
     */
    private void setupNavigationView() {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Despite its name, this returns nothing. It sets headerView's top margin to the status bar
     * height so the header content starts below the status bar; for example, a 72 px status bar
     * gives margins of 0, 72, 0, 0.
     */
    public void getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimension is not found, so the height then
        // stays 0 and no top margin is added.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // The action bar size is resolved from the theme and converted to pixels for the current
        // display metrics.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // The cast requires headerView's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        headerView.setLayoutParams(params);
    }


    /**
     * Posts the store parameters to storeFetch with Volley and fills the currency, category and
     * page lists from the reply. The reply must hold a "response" array whose first item has
     * "status", and a "data" array whose first item has "success" and the lists. All UI changes
     * happen in the listener, after the request completes.
     */
    public void getDrawerCategory(final String storeFetch, final String storeDomain, final String storeWeb, final String storeId, final String appToken) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // Stored before the request is sent, so the Blog rows work even if this request later
        // fails.
        webUrl = storeWeb;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                storeFetch, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    // Check for error node in json
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jObjResponse = jObj.getJSONArray("response").getJSONObject(0);
                    // status is compared as the string "1". Any other value shows the server's
                    // errormsg and leaves all three lists untouched.
                    if (jObjResponse.getString("status").equals("1")) {
                        JSONObject jResponse = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jResponse.getBoolean("success");
                        // The lists are cleared before success is checked. A reply with success
                        // false therefore empties them, and the adapters are notified, so the
                        // drawer rows disappear and a message is shown.
                        categoryList.clear();
                        pagesList.clear();
                        currencyList.clear();
                        if(success) {
                            zopimAPIKey = jResponse.getString("zopim_api_key");
                            btnLiveChat.setVisibility(View.GONE);


                            JSONArray currencyArray = jResponse.getJSONArray("currencies");
                            if(currencyArray.length() > 0) {
                                for (int i = 0; i < currencyArray.length(); i++) {
                                    JSONObject jCurrency = currencyArray.getJSONObject(i);
                                    Masters master = new Masters();
                                    master.setName(jCurrency.getString("currency_code"));
                                    master.setId(jCurrency.getString("currency_id"));
                                    // The currency field shows the code whose id matches the
                                    // session's current id. If none matches, its previous text
                                    // remains.
                                    if(jCurrency.getString("currency_id").equals(session.getCurrencyId())) {
                                        spinnerCurrency.setText(jCurrency.getString("currency_code"));
                                    }
                                    currencyList.add(master);
                                }
                                // The currency row is shown only when currencies exist, the
                                // session is multi-currency and hiding is off. Every other
                                // combination hides it.
                                if(session.isMultiCurrency()) {
                                    if(session.isHideCurrency()) {
                                        layoutCurrency.setVisibility(View.GONE);
                                    }
                                    else {
                                        layoutCurrency.setVisibility(View.VISIBLE);
                                    }
                                }
                                else {
                                    layoutCurrency.setVisibility(View.GONE);
                                }
                            }
                            else {
                                layoutCurrency.setVisibility(View.GONE);
                            }

                            JSONArray categoryArray = jResponse.getJSONArray("categories");
                            if(categoryArray.length() > 0) {
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject jCategory = categoryArray.getJSONObject(i);
                                    Category category = new Category();
                                    category.setName(jCategory.getString("category_name"));
                                    category.setId(jCategory.getString("id"));


                                    // A value of 0 means no child categories; any other integer,
                                    // such as 1 or 2, marks the category as having children.
                                    if(jCategory.getInt("is_children") == 0) {
                                        category.setHasChild(false);
                                    }
                                    else {
                                        category.setHasChild(true);
                                    }

                                    categoryList.add(category);
                                }
                                layoutCategory.setVisibility(View.VISIBLE);
                            }
                            else {
                                layoutCategory.setVisibility(View.GONE);
                            }

                            JSONArray pagesArray = jResponse.getJSONArray("pages");
                            if(pagesArray.length() > 0) {
                                for (int i = 0; i < pagesArray.length(); i++) {
                                    JSONObject jPage = pagesArray.getJSONObject(i);
                                    Masters master = new Masters();
                                    master.setName(jPage.getString("page_name"));
                                    // The page's slug_url is stored in the id slot, so the pages
                                    // adapter receives the slug as the id.
                                    master.setId(jPage.getString("slug_url"));
                                    pagesList.add(master);
                                }
                                layoutPages.setVisibility(View.VISIBLE);
                            }
                            else {
                                layoutPages.setVisibility(View.GONE);
                            }
                        }
                        else {
                            String message = jResponse.getString("message");

                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        // Runs for both success and failure once status is "1", so the lists
                        // always redraw after being cleared.
                        linearCategoryAdapter.notifyDataSetChanged();
                        pagesAdapter.notifyDataSetChanged();
                    } else {
                        String errormsg = jObjResponse.getString("errormsg");
                        Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Parsing stops at the first missing or mistyped key, and the exception
                    // message is shown as a toast.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here; they are logged and shown to the user, and
                // the lists are not changed.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            // Volley calls this when building the POST body, and the entries are sent
            // form-encoded.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to the drawer list url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "store");
                params.put("action", "get_drawer_list");
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", storeWeb);
                params.put("store_id", storeId);
                params.put("app_token", appToken);


                // Only the keys are logged, so the token and ids stay out of the log.
                Log.d(TAG, params.keySet().toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Queued on the app-wide queue with a tag that can be used to cancel it. Caching was
        // turned off above, so every call reaches the server.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Asks the server to switch the cart to newCurrencyId. On success, it stores the returned
     * currency in the session and restarts homeActivity's screen. The webUrl parameter shadows the
     * static field, so the request goes to this argument plus UPDATE_CURRENCY and the static value
     * is not used or changed.
     */
    public void setNewCurrency(final String newCurrencyId, final String webUrl, final String storeDomain, final String storeId, final String appToken, final Activity homeActivity) {
        // Tag used to cancel the request
        String tag_string_req = "req_change_password";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.UPDATE_CURRENCY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Update Currency Response: " + response);
                try {
                    // Check for error node in json
                    JSONObject jObj = new JSONObject(response);
                    // Unlike the drawer reply, "response" here is a single object that carries
                    // success directly.
                    JSONObject jResponse = jObj.getJSONObject("response");
                    boolean success = jResponse.getBoolean("success");
                    if (success) {
                        JSONObject dataResponse = jResponse.getJSONObject("data");
                        JSONObject currencyData = dataResponse.getJSONObject("currency");

                        // The session is updated before the restart, so the new screen reads the
                        // new currency code, symbol and rate.
                        session.setConversionRate(currencyData.getString("conversion_rate"));
                        session.setCurrencyCode(currencyData.getString("currency_code"));
                        session.setCurrencyId(currencyData.getString("currency_id"));
                        session.setCurrencySymbol(currencyData.getString("currency_symbol"));
                        session.setCurrencyValue(currencyData.getString("currency_value"));

                        spinnerCurrency.setText(currencyData.getString("currency_code"));

                        // A new Intent for the same class as homeActivity, combined with finishing
                        // this screen, swaps the current screen for a fresh instance with a fade.
                        Intent i = new Intent(mContext, homeActivity.getClass());
                        finish();
                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    } else {
                        String message = jResponse.getString("message");

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Update Currency Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the update currency url
                Map<String, String> params = new HashMap<String, String>();

                // The cart session id and order id come from the session, so the server can
                // reprice the existing cart.
                params.put("session_id", session.getCartSessionId());
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", newCurrencyId);
                // getParams runs when the request is sent, before the reply updates the session,
                // so this is still the previous currency id.
                params.put("old_currency_id", session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());

                // As with the drawer request, only the parameter names are logged.
                Log.d("params", params.keySet().toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off, so repeated currency changes always reach the server.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
