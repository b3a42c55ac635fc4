/*
 * Shows a paged two-column grid of products for a category, page slug or client tag, with a
 * three-column grid of child categories and a banner image above it. onCreate reads the intent
 * extras, builds the views and fills the five sort options. Paging is driven by the scroll
 * listener, which calls the static getProductsList when the bottom is reached and no load is
 * running. getProductsList posts the current category, sort, selected filters and page number,
 * parses the reply into productAllList, appends that to productList, and rebuilds the categories,
 * filter groups and sort and filter controls. Most state sits in static fields so the static
 * request and its callbacks can reach it; sort and filter changes set pageCount back to 1 before
 * the next request.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridCategoryAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.adapter.RadioAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.FilterData;
import com.almebex.app.lib.model.FilterGroup;
import com.almebex.app.lib.model.FilterValue;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.utils.BadgeDrawable;
import com.almebex.app.lib.view.AspectRatioImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so a concrete subclass is what actually runs; the category taps and the
 * re-login restart look that class up by the name package plus ".activity.ProductListActivity".
 */
public abstract class ProductListActivity extends AppCompatActivity {
    private static final String TAG = ProductListActivity.class.getSimpleName();
    private NestedScrollView nestedScrollView;
    public RecyclerView productRecyclerView;
    /**
     * Static so the static response handler can fill it with the child categories of the current
     * listing.
     */
    public static RecyclerView categoryRecyclerView;

    /**
     * Products shown in the grid. Each page is appended here, and it is cleared only when a sort
     * or a filter result starts a fresh set.
     */
    public static ArrayList<Product> productList;
    /**
     * Holds only the products parsed from the latest reply; it is cleared on every status "1"
     * reply, so its size tells whether the last page was empty.
     */
    public static ArrayList<Product> productAllList;
    public static GridProductAdapter productAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    public Toolbar mToolbar;
    public static AspectRatioImageView imgCategory;
    public RelativeLayout btnSort, btnFilter;

    public static Context mContext;
    public static SessionManager session;
    public static SQLiteHandler db;
    public static String domain, token, storeId;
    public static String webUrl, customerId = "0", mainUrl;
    private static ProgressDialog pDialog;
    private static ToastManager toastManager;
    int width, height;
    public static DialogPlus dialogPlus;
    /**
     * Sort choices shared with RadioAdapter; the selected entry supplies sort_by from getId and
     * order from getType in the request.
     */
    public static ArrayList<Masters> sortList = new ArrayList<>();
    /**
     * While this is "0" the request picks the category by pageSlug instead of by id.
     */
    public static String categoryId = "0";
    /**
     * Filter groups from the latest reply, with the user's selected values; FilterActivity's
     * result replaces it and getParams reads the selections from it.
     */
    public static ArrayList<FilterGroup> filterGroupList;
    /**
     * Next page to ask for; starts at 1 and goes up by one on each reply that reaches the success
     * listener, so after pages 1 and 2 arrive it reads 3.
     */
    public static int pageCount = 1;
    /**
     * isListisFull is set when a reply brings no products and stops further scroll loads;
     * isSortingApplied makes the next reply replace productList instead of extending it.
     */
    public static boolean isListisFull = false, isSortingApplied = false;
    /**
     * Guards against overlapping requests: set before the post and cleared in both the success and
     * error listeners.
     */
    private static boolean isLoading = false;
    public static String pageSlug = "";
    private static ArrayList<Category> categoryList = new ArrayList<>();
    private static RelativeLayout btnSort1;
    private static LinearLayout layoutSortFilter;
    /**
     * When non-empty, products are fetched by tag and the banner, category grid and filter bar are
     * hidden.
     */
    private static String clientTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // The paging fields are static and outlive earlier screens, so they are reset here;
        // without this a new screen would start from a leftover page number.
        pageCount = 1;
        clientTag = "";

        // Without the extra, pageSlug keeps its current static value, which onDestroy resets to
        // empty.
        if (getIntent().hasExtra("pageSlug")){
            pageSlug = getIntent().getStringExtra("pageSlug");
        }

        if (getIntent().hasExtra("clientTag")){
            clientTag = getIntent().getStringExtra("clientTag");
        }

        // New lists for this screen; because the fields are static they replace the lists of any
        // earlier instance.
        productList = new ArrayList<>();
        productAllList = new ArrayList<>();
        filterGroupList = new ArrayList<>();
        // mContext has to be set before bindActivity runs, since dpToPx and the layout managers
        // there use it.
        mContext = ProductListActivity.this;
        pDialog = new ProgressDialog(mContext);

        toastManager = new ToastManager(mContext);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindActivity();

        // sortList is static, so it is emptied before the five options are added again; only the
        // first, sort_order ASC, starts selected.
        sortList.clear();
        Masters obj = new Masters();
        obj.setName("Default");
        obj.setId("sort_order");
        obj.setType("ASC");
        obj.setSelected(true);
        sortList.add(obj);
        // Each option's id is sent as sort_by and its type as order; the two name options and the
        // two price options share an id and differ only in direction.
        obj = new Masters();
        obj.setName("Name (A - Z)");
        obj.setId("product");
        obj.setType("ASC");
        obj.setSelected(false);
        sortList.add(obj);
        obj = new Masters();
        obj.setName("Name (Z - A)");
        obj.setId("product");
        obj.setType("DESC");
        obj.setSelected(false);
        sortList.add(obj);
        obj = new Masters();
        obj.setName("Price (Low - High)");
        obj.setId("price");
        obj.setType("ASC");
        obj.setSelected(false);
        sortList.add(obj);
        obj = new Masters();
        obj.setName("Price (High - Low)");
        obj.setId("price");
        obj.setType("DESC");
        obj.setSelected(false);
        sortList.add(obj);

    }

    /**
     * Finds the views, sets up both grids and wires the sort, filter, scroll and category-tap
     * listeners.
     */
    private void bindActivity() {

        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setHasFixedSize(false);
        // Child categories are laid out three per row, products two per row, each with its own
        // spacing decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

        categoryRecyclerView.setLayoutManager(layoutManager);

        categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(1), false));

        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off for both grids so the outer NestedScrollView moves them as one
        // page; that is why paging listens to the scroll view and not to the RecyclerView.
        categoryRecyclerView.setNestedScrollingEnabled(false);

        imgCategory = (AspectRatioImageView)findViewById(R.id.imgCategory);

        productRecyclerView = (RecyclerView) findViewById(R.id.productRecyclerView);
        productRecyclerView.setHasFixedSize(false);
        mLayoutManager = new GridLayoutManager(mContext, 2);
        productRecyclerView.setLayoutManager(mLayoutManager);

        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), true));

        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.setNestedScrollingEnabled(false);

        btnSort = (RelativeLayout)findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySortDialog();
            }
        });

        btnFilter = (RelativeLayout)findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen opens only when the latest reply produced at least one filter
                // group; groups with no values are dropped while parsing, so they never count
                // here.
                if (filterGroupList.size()>0) {
                    displayFilterDialog();
                }else{
                    toastManager.showInfoMessage("No filter available");
                }
            }
        });


        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The bottom counts as reached when scrollY is at least the last child's height minus the
        // viewport height, and only while scrolling down; for a 3000px child in a 1000px view that
        // is scrollY of 2000 or more.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page when scrolled down to the bottom
                if (v.getChildAt(v.getChildCount() - 1) != null
                        && scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                        && scrollY > oldScrollY) {
                    // These counts are only logged. The paging decision rests on isListisFull
                    // and isLoading.
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisiblePosition = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    Log.d(TAG, "visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount
                            + " firstVisiblePosition: " + firstVisiblePosition + " scrollView Child: " + v.getChildCount());
                    // Both flags must be clear: isLoading blocks a second request while one is in
                    // flight, and isListisFull blocks requests after an empty page.
                    if (!isListisFull && !isLoading) {
                        getProductsList();
                    }
                }
            }
        });

        // layoutSortFilter holds the sort and filter buttons together; btnSort1 is the standalone
        // sort button shown when the filter bar is hidden.
        layoutSortFilter = (LinearLayout)findViewById(R.id.layoutSortFilter);

        btnSort1 = (RelativeLayout)findViewById(R.id.btnSort1);
        btnSort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySortDialog();
            }
        });

        // Tapping a child category finishes this screen and starts the looked-up class with catId
        // and catName extras and no transition animation.
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, categoryRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                try {
                    Class ProductClass;
                    // Class.forName runs before finish, so if the lookup throws, the exception is
                    // only printed and the current screen stays open.
                    ProductClass = Class.forName(mContext.getPackageName() + ".activity.ProductListActivity");

                    Intent intent = new Intent(mContext, ProductClass);
                    intent.putExtra("catId", categoryList.get(position).getId());
                    intent.putExtra("catName", categoryList.get(position).getName());
                    ((Activity) mContext).finish();
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        
    }

    /**
     * Copies up to 30 more items from productAllList into productList and refreshes the grid.
     * Example: with 30 shown and 45 held, 15 remain, which is under 30, so items 30 to 44 are
     * added; with 0 shown and 70 held, items 0 to 29 are added. When both lists have the same size
     * nothing is copied.
     */
    private void onScrolledToBottom() {
        if (productList.size() < productAllList.size()) {
            int start = productList.size(), end = 0;
            if (productAllList.size() - productList.size() >= 30) {
                end = start + 30;
            } else {
                end = start + (productAllList.size() - productList.size());
            }
            for (int i = start; i < end; i++) {
                productList.add(productAllList.get(i));
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the current groups to FilterActivity inside FilterData under "filterData"; request
     * code 101 is what onActivityResult matches to apply the returned selection.
     */
    private void displayFilterDialog() {
        Intent i1 = new Intent(mContext, FilterActivity.class);
        FilterData filterData = new FilterData(filterGroupList);
        i1.putExtra("filterData", filterData);
        startActivityForResult(i1, 101);
        overridePendingTransition( R.anim.slide_from_bottom, R.anim.slide_to_bottom );
    }

    /**
     * Marks the next reply as a fresh result set and restarts paging at page 1, then shows the
     * sort choices in a bottom sheet; its adapter works on the shared sortList, whose selected
     * entry getParams reads.
     */
    private void displaySortDialog() {
        isSortingApplied = true;
        pageCount = 1;
        final RadioAdapter myAdapter = new RadioAdapter(mContext, sortList);
        dialogPlus = DialogPlus.newDialog(mContext)
                .setAdapter(myAdapter)
                .setGravity(Gravity.BOTTOM)
                .setHeader(R.layout.dialogheader)
                .setExpanded(false)
                .create();
        dialogPlus.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);
        
        // The home, shortlist and account titles are wrapped in white foreground spans so their
        // text shows in white.
        MenuItem nav_menu = menu.findItem(R.id.action_home);
        SpannableString s = new SpannableString(getString(R.string.home));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        nav_menu.setTitle(s);

        MenuItem nav_menu2 = menu.findItem(R.id.action_wishlist);
        SpannableString s2 = new SpannableString(getString(R.string.shortlist));
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        nav_menu2.setTitle(s2);

        MenuItem nav_menu3 = menu.findItem(R.id.action_account);
        SpannableString s3 = new SpannableString(getString(R.string.account));
        s3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s3.length(), 0);
        nav_menu3.setTitle(s3);

        MenuItem item = menu.findItem(R.id.action_cart);
        // The cart icon must be a LayerDrawable with an ic_badge layer for this cast and
        // setBadgeCount to work; the badge shows session.getCartCount().
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        setBadgeCount(this, icon, session.getCartCount());

        return true;
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer when there is one, else makes a new
     * one. The icon is mutated before the layer is swapped so the change does not spread to other
     * users of the same drawable resource.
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
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right exit animation after the normal back handling.
        overridePendingTransition( R.anim.slide_from_left, R.anim.slide_to_right );
    }

    /**
     * Converts dp to whole pixels by rounding the platform conversion; at a density of 2.0, 8dp
     * gives 16px and 1dp gives 2px. It reads mContext, so it must run after onCreate sets it.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Posts one page request. The progress dialog and isLoading are set here and undone in both
     * listeners; a status "1" reply is parsed into productAllList and appended to productList, and
     * the category grid, banner and filter groups are rebuilt from that same reply.
     */
    public static void getProductsList() {

        isLoading = true;
        showDialog();
        // Creating volley request obj
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST,
                mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // pageCount moves on for any reply that reaches this listener, before the body is
                // checked, so an error status or bad JSON still advances the page.
                pageCount = pageCount + 1;
                isLoading = false;
                Log.d(TAG, "Products Response: " + response.toString());
                hideDialog();

                try {
                    // Expected shape: a "response" array whose first object has "status", and a
                    // "data" array whose first object holds the payload.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArray = jObj.getJSONArray("response");
                    JSONObject jResponse = jArray.getJSONObject(0);
                    String status = jResponse.getString("status");
                    if (status.equals("1")) {

                        JSONArray jDataArray = jObj.getJSONArray("data");
                        JSONObject jData = jDataArray.getJSONObject(0);

                        boolean success = jData.getBoolean("success");

                        boolean isAuthorizedCustomer = jData.getBoolean("is_authorized_customer");
                        // When the server reports the customer as not authorized, manager and
                        // login state, stored users and cart values are reset, a new cart session
                        // id is made and the screen is restarted; the rest of this reply is still
                        // parsed.
                        if (!isAuthorizedCustomer){
                            session.setAccountManager(false);
                            session.setLoggedInAsAccountManager(false);
                            session.setManagerId("");
                            session.setManagerName("");
                            session.setManagerEmail("");

                            session.setLogin(false);
                            db.deleteUsers();
                            session.setCartSessionId("");
                            session.setCartCount("0");
                            session.setNotificationCount("0");
                            session.setCartOrderId("0");
                            session.setAppMobileToken("");
                            // The new cart session id is 160 random bits from SecureRandom written
                            // in base 32, at most 32 characters long.
                            session.setCartSessionId(new BigInteger(160, new SecureRandom()).toString(32));
                            try {

                                String packageName=mContext.getPackageName();
                                Class Reload;
                                Reload = Class.forName(packageName + ".activity.ProductListActivity");

                                Intent i = new Intent(mContext, Reload);
                                ((Activity) mContext).finish();
                                mContext.startActivity(i);


                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        // All three lists are cleared before parsing, so a success=false reply
                        // leaves no products, filters or categories and sets isListisFull below.
                        productAllList.clear();
                        filterGroupList.clear();
                        categoryList.clear();
                        if (success) {

                            if (clientTag.isEmpty()){

                                JSONObject jCategoryInfo = jData.getJSONObject("category_info");
                                String catImageUrl = jCategoryInfo.getString("mobile_banner_image_url");
                                // The banner becomes visible only once Picasso has loaded it; an
                                // empty URL or a load error hides it.
                                if (!catImageUrl.isEmpty()) {
                                    Picasso.get().load(catImageUrl).into(imgCategory, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            imgCategory.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            imgCategory.setVisibility(View.GONE);
                                        }
                                    });
                                }else{
                                    imgCategory.setVisibility(View.GONE);
                                }

                                JSONArray jCategoryArray = jCategoryInfo.getJSONArray("childs");
                                // With no child categories the category grid is hidden; otherwise
                                // a new adapter is set over categoryList.
                                if (jCategoryArray.length() > 0) {

                                    for (int i = 0; i < jCategoryArray.length(); i++) {
                                        JSONObject jCatInfo = jCategoryArray.getJSONObject(i);

                                        Category category = new Category();
                                        category.setName(jCatInfo.getString("category_name"));
                                        category.setId(jCatInfo.getString("id"));
                                        category.setImgUrl(jCatInfo.getString("thumb_image_url"));

                                        categoryList.add(category);
                                    }

                                    GridCategoryAdapter categoryAdapter = new GridCategoryAdapter(mContext, categoryList, 0, 0);
                                    categoryRecyclerView.setAdapter(categoryAdapter);
                                    categoryRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    categoryRecyclerView.setVisibility(View.GONE);
                                }

                            } else {
                                imgCategory.setVisibility(View.GONE);
                                categoryRecyclerView.setVisibility(View.GONE);
                            }

                            JSONArray jProductArray = jData.getJSONArray("products");
                            if (jProductArray.length() > 0) {

                                for (int i = 0; i < jProductArray.length(); i++) {
                                    JSONObject jProductInfo = jProductArray.getJSONObject(i);

                                    Product product = new Product();
                                    product.setId(jProductInfo.getString("id"));
                                    product.setName(jProductInfo.getString("product_name"));
                                    product.setImgUrl(jProductInfo.getString("medium_image_url"));
                                    product.setPrice(jProductInfo.getString("product_price"));

                                    // total_reviews and average_rating are optional: a missing or
                                    // null value becomes "0".
                                    String totalReviews = "0";
                                    if (jProductInfo.has("total_reviews") && !jProductInfo.isNull("total_reviews")) {
                                        totalReviews = jProductInfo.getString("total_reviews");
                                    }
                                    product.setTotalReviews(totalReviews);

                                    String averageRting = "0";
                                    if (jProductInfo.has("average_rating") && !jProductInfo.isNull("average_rating")) {
                                        averageRting = jProductInfo.getString("average_rating");
                                    }
                                    product.setAvgRating(averageRting);
                                    product.setDiscount(jProductInfo.getString("discount_price"));
                                    product.setVariantInfo(jProductInfo.getString("variant_count_text"));

                                    // The percent is discount_price times 100 over product_price,
                                    // formatted to two decimals in the device locale; for 20 and
                                    // 80 this gives 25.00, or 25,00 where the comma is the decimal
                                    // sign. A discount of 0 or less leaves it empty.
                                    String percent = "";
                                    if (jProductInfo.getDouble("discount_price") >0) {
                                        double p = (jProductInfo.getDouble("discount_price")*100)/jProductInfo.getDouble("product_price");
                                        percent = String.format(Locale.getDefault(), "%.2f", p);
                                    }

                                    product.setDiscountPercent(percent);

                                    product.setNetprice(jProductInfo.getString("net_price"));
                                    // Labels are checked in order and each later match overwrites
                                    // the earlier one, so the custom tag beats New, New beats
                                    // Popular and Popular beats Sold Out; with no flag set the
                                    // label stays empty.
                                    product.setLabel("");
                                    String OOS = jProductInfo.getString("is_out_of_stock");
                                    if (OOS.equals("1")) {
                                        product.setLabel("Sold Out");
                                    }
                                    OOS = jProductInfo.getString("is_popular");
                                    if (OOS.equals("1")) {
                                        product.setLabel("Popular");
                                    }
                                    OOS = jProductInfo.getString("is_new");
                                    if (OOS.equals("1")) {
                                        product.setLabel("New");
                                    }
                                    OOS = jProductInfo.getString("is_custom_field_enabled");
                                    if (OOS.equals("1")) {
                                        product.setLabel(jProductInfo.getString("custom_tag"));
                                    }

                                    product.setVariantId(jProductInfo.getString("product_varient_id"));
                                    product.setGiftCard(jProductInfo.getBoolean("is_gift_card"));
                                    ArrayList<Variant> itemVariantList = new ArrayList<>();
                                    // Each entry of option_value becomes a Variant with its own
                                    // prices, discount percent and main flag.
                                    JSONArray jVariantArray = jProductInfo.getJSONArray("option_value");
                                    for (int j=0; j<jVariantArray.length(); j++){
                                        JSONObject jVariantInfo = jVariantArray.getJSONObject(j);
                                        Variant variant = new Variant();
                                        variant.setId(jVariantInfo.getString("id"));
                                        variant.setName(jVariantInfo.getString("name"));
                                        variant.setPrice(jVariantInfo.getString("product_price"));
                                        variant.setDiscount(jVariantInfo.getString("discount_price"));
                                        String vPercent = "";
                                        // Variants use integer maths, so the percent is truncated.
                                        // Example: 1 off 3 gives 100/3 = 33. getInt fails on
                                        // non-numeric strings, and a product_price of 0 leaves
                                        // the percent empty.
                                        if (jVariantInfo.getInt("discount_price") >0 && jVariantInfo.getInt("product_price") != 0) {
                                            int p = (jVariantInfo.getInt("discount_price")*100)/jVariantInfo.getInt("product_price");
                                            vPercent = String.valueOf(p);
                                        }
                                        variant.setDiscountPercent(vPercent);

                                        variant.setNetprice(jVariantInfo.getString("net_price"));
                                        // A variant with show_as_main "1" sets the product's
                                        // selected variant value; if several are marked, the last
                                        // one wins.
                                        String main = jVariantInfo.getString("show_as_main");
                                        variant.setMain(main.equals("1"));
                                        if (variant.isMain()) {
                                            product.setSelectedVariantValue(jVariantInfo.getString("name"));
                                        }
                                        itemVariantList.add(variant);
                                    }
                                    product.setVariantName(jProductInfo.getString("option_name"));
                                    product.setVariantList(itemVariantList);
                                    productAllList.add(product);
                                }
                            }

                            // After a sort change the old pages are dropped; otherwise the new
                            // page is appended to what is already shown.
                            if (isSortingApplied) {
                                productList.clear();
                                isSortingApplied = false;
                            }
                            productList.addAll(productAllList);

                            if (clientTag.isEmpty()) {
                                // Filter groups are read only for category listings, and groups
                                // with an empty values array are skipped. Each value's seo_url
                                // becomes its id, which getParams sends back when that value is
                                // selected.
                                JSONArray jFiltersArray = jData.getJSONArray("filter_filter_groups");
                                if (jFiltersArray.length() > 0) {
                                    for (int i = 0; i < jFiltersArray.length(); i++) {
                                        JSONObject jFilterGroup = jFiltersArray.getJSONObject(i);

                                        JSONArray jFilterValuesArray = jFilterGroup.getJSONArray("values");
                                        if (jFilterValuesArray.length() > 0) {

                                            ArrayList<FilterValue> filterValues = new ArrayList<>();
                                            for (int k = 0; k < jFilterValuesArray.length(); k++) {

                                                JSONObject jFilterValues = jFilterValuesArray.getJSONObject(k);

                                                FilterValue filterValue = new FilterValue();
                                                filterValue.setId(jFilterValues.getString("seo_url"));
                                                filterValue.setName(jFilterValues.getString("filter_name"));
                                                filterValue.setSelected(jFilterValues.getBoolean("is_selected"));
                                                filterValues.add(filterValue);
                                            }
                                            String groupName = jFilterGroup.getString("filter_group_name");
                                            String groupSeoUrl = jFilterGroup.getString("seo_url");
                                            String selected_count = jFilterGroup.getString("selected_count");
                                            String input_type = jFilterGroup.getString("input_type");
                                            boolean is_hex_code = jFilterGroup.getBoolean("is_hex_code");

                                            FilterGroup filterGroup = new FilterGroup(groupName, groupSeoUrl, selected_count, input_type, is_hex_code, filterValues);
                                            filterGroupList.add(filterGroup);
                                        }

                                    }
                                }

                                // The first template_settings object decides the controls: if
                                // neither the price range filter nor the product filter is
                                // enabled, the sort and filter bar is hidden and only the
                                // standalone sort button shows.
                                JSONArray jTemplateArray = jData.getJSONArray("template_settings");
                                JSONObject jTemplate = jTemplateArray.getJSONObject(0);

                                boolean is_product_price_filter = jTemplate.getBoolean("show_product_price_range_filter");
                                boolean is_product_filter = jTemplate.getBoolean("show_product_filter");

                                if (!(is_product_price_filter || is_product_filter)) {
                                    layoutSortFilter.setVisibility(View.GONE);
                                    btnSort1.setVisibility(View.VISIBLE);
                                } else {
                                    layoutSortFilter.setVisibility(View.VISIBLE);
                                    btnSort1.setVisibility(View.GONE);
                                }

                            }else{
                                layoutSortFilter.setVisibility(View.GONE);
                                btnSort1.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A success=false reply shows the server's message; the lists stay
                            // empty from the clear above.
                            String errorMsg = jData.getString("message");
                            toastManager.showInfoMessage(errorMsg);
                        }

                        // An empty page marks the list as full, which stops the scroll listener
                        // from asking for more until something resets it.
                        if (productAllList.size() > 0) {

                            isListisFull = false;
                        } else {
                            isListisFull = true;

                        }
                        productAdapter.notifyDataSetChanged();

                    } else {
                        // Any status other than "1" shows errormsg and leaves the lists and flags
                        // as they were.
                        String errorMsg = jResponse.getString("errormsg");
                        toastManager.showErrorMessage( errorMsg);
                    }


                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Any missing key or type mismatch lands here, after pageCount has already
                    // advanced and the lists were possibly half filled; the grid is refreshed.
                    productAdapter.notifyDataSetChanged();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures clear isLoading and close the dialog but leave pageCount alone,
                // so the next scroll asks for the same page again.
                isLoading = false;
                hideDialog();

                Log.e(TAG, "Products Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            // Volley builds these parameters when it sends the request, so they reflect the static
            // state at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "category");

                // A client tag wins over the category: the tag-wise action is used. Otherwise a
                // categoryId of "0" selects by pageSlug, and any other id selects by category_id
                // with an empty seo_url.
                if (!clientTag.isEmpty()) {
                    params.put("tag", clientTag);
                    params.put("action", "get_product_tag_wise");
                } else {
                    if (categoryId.equals("0")) {
                        params.put("seo_url", pageSlug);
                        params.put("category_id", "0");
                        params.put("action", "get_product_category_wise");
                    } else {
                        params.put("seo_url", "");
                        params.put("category_id", categoryId);
                        params.put("action", "get_product_category_wise");
                    }
                }
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("store_address_id", session.getAddressID());

                // Every selected sort option writes sort_by and order and the loop does not stop
                // early, so if several were selected the last one's values are sent.
                for (int i = 0; i < sortList.size(); i++) {
                    if (sortList.get(i).isSelected()) {
                        params.put("sort_by", sortList.get(i).getId());
                        params.put("order", sortList.get(i).getType());
                    }
                }
                params.put("currency_id", session.getCurrencyId());

                // For each filter group the selected value ids are joined with commas under the
                // group's getKey(); selected ids a and b give "a,b". A group with nothing selected
                // adds no parameter.
                if (filterGroupList.size()>0){
                    for (int index = 0; index < filterGroupList.size(); index++) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i =0; i<filterGroupList.get(index).getFilterValues().size(); i++){
                            if (filterGroupList.get(index).getFilterValues().get(i).isSelected()) {
                                arrayList.add(filterGroupList.get(index).getFilterValues().get(i).getId());
                            }
                        }
                        if (arrayList.size()>0) {
                            String key = filterGroupList.get(index).getKey();
                            params.put(key, TextUtils.join(",", arrayList));
                        }
                    }
                }

                params.put("page", String.valueOf(pageCount));
                params.put("mobile_token", session.getAppMobileToken());
                return params;
            }

        };
        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // Volley waits up to 60 seconds and retries once with the same timeout, since the
        // multiplier is 1.0; caching is off so each page is fetched fresh.
        postRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postRequest, "req_login");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidating the menu makes onCreateOptionsMenu run again, so the cart badge shows a
        // count changed on another screen.
        invalidateOptionsMenu();
    }

    /**
     * showDialog and hideDialog check isShowing first, so repeated calls neither show the dialog
     * twice nor dismiss a closed one.
     */
    private static void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private static void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK is handled: the returned FilterData replaces
        // filterGroupList, paging restarts at page 1 and the shown list is cleared before
        // fetching. A cancelled filter screen changes nothing.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    filterGroupList.clear();
                    FilterData filterData =  (FilterData) data.getSerializableExtra("filterData");
                    filterGroupList = filterData.getFilterGroupList();

                    pageCount = 1;
                    productList.clear();
                    getProductsList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // pageSlug and pageCount are static and outlive this instance, so they are reset to keep
        // the next screen from inheriting them.
        super.onDestroy();
        pageSlug = "";
        pageCount = 1;
    }
}
