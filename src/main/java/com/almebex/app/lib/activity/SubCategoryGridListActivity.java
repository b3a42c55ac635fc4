/*
 * Abstract base activity that posts a request for a category's children to a server and shows the
 * reply as grouped entries in a vertical RecyclerView. onCreate sets the layout, makes the toolbar
 * the action bar and configures the list. getChildCategory sends the request through the shared
 * Volley queue, and its listener rebuilds categoryList in place and notifies
 * gridExpandCategoryAdapter. Neither that adapter nor the static session is assigned here, so both
 * must be set before the menu is built or a response arrives. onResume invalidates the menu so
 * that onCreateOptionsMenu redraws the cart badge from the session's current count.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridExpandCategoryAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.utils.BadgeDrawable;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubCategoryGridListActivity extends AppCompatActivity {

    private final static String TAG = SubCategoryGridListActivity.class.getSimpleName();

    public CoordinatorLayout coordinatorLayout;
    public RecyclerView categoryRecyclerView;
    public GridExpandCategoryAdapter gridExpandCategoryAdapter;
    /**
     * Parent groups shown by the adapter, each holding its tiles in its own categoryList.
     * getChildCategory clears and refills this same instance, so the adapter must be built on this
     * list for notifyDataSetChanged to show the new data.
     */
    public ArrayList <Category> categoryList = new ArrayList<> ();
    public Context mContext;

    public Toolbar mToolbar;
    /**
     * Static, so one SessionManager is shared by every instance and subclass of this activity. It
     * is read for the cart count in onCreateOptionsMenu and for the address id in getParams.
     */
    public static SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar, coordinatorLayout and categoryRecyclerView ids
        // looked up below.
        setContentView(R.layout.activity_sub_category_list);

        // Kept so the anonymous Volley listeners and dpToPx can reach the activity context.
        mContext = this;

        // Set up toolbar
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A zero inset puts the title right beside the up arrow.
        this.mToolbar.setContentInsetStartWithNavigation(0);

        // setup toolbar bar
        setSupportActionBar(this.mToolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setContentView and after mContext is set, because it looks up views and
        // dpToPx reads mContext.
        bindActivity();

    }

    private void bindActivity() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        // The RecyclerView's own size does not depend on how many items the adapter holds.
        categoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // dpToPx(8) converts the 8 dp spacing to pixels for this screen.
        categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource must contain the home, wishlist, account and cart items. findItem
        // returns null for a missing id, and the setTitle calls below would then throw.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);
        MenuItem homeItem = menu.findItem(R.id.action_home);
        SpannableString home_title = new SpannableString(getString(R.string.home));
        // Colours the whole title, from index 0 to its length, white, with no span flags.
        home_title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, home_title.length(), 0);
        homeItem.setTitle(home_title);
        MenuItem wishListItem = menu.findItem(R.id.action_wishlist);
        SpannableString wishlist_title = new SpannableString(getString(R.string.shortlist));
        wishlist_title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wishlist_title.length(), 0);
        wishListItem.setTitle(wishlist_title);
        MenuItem accountItem = menu.findItem(R.id.action_account);
        SpannableString profile_title = new SpannableString(getString(R.string.account));
        profile_title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, profile_title.length(), 0);
        accountItem.setTitle(profile_title);
        // The cart icon must be a LayerDrawable with an ic_badge layer, or this cast fails.
        LayerDrawable LDCart = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        this.setBadgeCount(this, LDCart, session.getCartCount());
        return true;


    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer, so repeated calls from onResume
     * update one badge instead of stacking new ones. Anything else in that layer is replaced by a
     * new BadgeDrawable. mutate() makes this icon's state its own, so changing the layer does not
     * affect other drawables loaded from the same resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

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
        // Called after super so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Sends the request asynchronously and returns at once; the parameters are final so getParams
     * can read them later. The handled reply has the shape
     * {"response":[{"status":"1"}],"data":[{"success":true,"categories":[...]}]}.
     */
    public void getChildCategory(String urlJsonArry, final String storeDomainName, final String storeWebsiteUrl, final String store_id, final String app_token, final String id) {

        StringRequest strReq = new StringRequest(Request.Method.POST, urlJsonArry, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject mainObj2 = new JSONObject(response);
                    JSONObject res_obj = mainObj2.getJSONArray("response").getJSONObject(0);
                    // Status is compared as the string "1". Any other value shows errormsg and
                    // leaves categoryList as it was.
                    if (res_obj.getString("status").equals("1")) {
                        // for json array objects
                        JSONArray subJosnArray = mainObj2.getJSONArray("data");
                        JSONObject child = subJosnArray.getJSONObject(0);


                        boolean success = child.getBoolean("success");
                        // Cleared before success is checked, so a false result also ends with an
                        // empty list on screen.
                        categoryList.clear();

                        if (success) {

                            JSONArray category_array = child.getJSONArray("categories");
                            // Parents that have children each become their own group. Childless
                            // categories are gathered into one trailing group. For example,
                            // A(children a1, a2), B() and C() give [A{a1, a2}, ""{B, C}].
                            if (category_array.length() > 0) {
                                ArrayList<Category> otherCategoryList = new ArrayList<>();

                                for (int j = 0; j < category_array.length(); j++) {
                                    JSONObject category_obj = category_array.getJSONObject(j);
                                    // A category without a children key throws, which ends the
                                    // loop. Groups added up to that point stay in categoryList.
                                    final JSONArray children_array = category_obj.getJSONArray("children");
                                    if (children_array.length() > 0) {
                                        // Set child array
                                        ArrayList<Category> childArrayList = new ArrayList<Category> ();
                                        for (int m = 0; m < children_array.length(); m++) {
                                            JSONObject children_obj = children_array.getJSONObject(m);
                                            Category child_category = new Category();
                                            child_category.setName(children_obj.getString("category_name"));
                                            child_category.setId(children_obj.getString("id"));
                                            // Every child must carry thumb_image_url, or the whole
                                            // parse ends in the catch block.
                                            child_category.setImgUrl(children_obj.getString("thumb_image_url"));
                                            // add data set to array list
                                            childArrayList.add(child_category);
                                        }

                                        Category child_category_items = new Category();
                                        child_category_items.setName(category_obj.getString("category_name"));
                                        child_category_items.setId(category_obj.getString("id"));
                                        child_category_items.setCategoryList(childArrayList);

                                        // add category to master class
                                        categoryList.add(child_category_items);

                                    }
                                    else {
                                        Category child_category = new Category();
                                        child_category.setName(category_obj.getString("category_name"));
                                        child_category.setId(category_obj.getString("id"));
                                        child_category.setImgUrl(category_obj.getString("thumb_image_url"));
                                        otherCategoryList.add(child_category);
                                    }
                                }
                                if (otherCategoryList.size()>0) {

                                    Category other_category = new Category();
                                    // An empty id and empty name mark the catch-all group of
                                    // childless categories.
                                    other_category.setId("");
                                    other_category.setName("");
                                    other_category.setCategoryList(otherCategoryList);
                                    categoryList.add(other_category);
                                }

                            }
                        } else {
                            String error_msg = child.getString("message");
                            Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                        }

                        // This runs on both success branches, including an empty "categories"
                        // array. A missing key throws JSONException, and the adapter is then
                        // notified from the catch block.
                        gridExpandCategoryAdapter.notifyDataSetChanged();
                    } else {
                        String error_msg = res_obj.getString("errormsg");
                        //show the error message
                        Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows whatever groups were added before the exception.
                    gridExpandCategoryAdapter.notifyDataSetChanged();

                    // JSON error
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // On a network or HTTP failure, only a toast is shown and categoryList is not
                // touched.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so store_address_id
                // reflects the session at send time.
                params.put("controller", "category");
                params.put("action", "get_category_children");
                params.put("id", id);
                params.put("store_domain_name", storeDomainName);
                params.put("store_website_url", storeWebsiteUrl);
                params.put("store_id", store_id);
                params.put("app_token", app_token);
                params.put("store_address_id", session.getAddressID());



                Log.d(TAG, params.toString());
                return params;
            }

        };

        // Caching is off, so every call goes to the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Converts dp to pixels with the display density and rounds. For example, 8 dp at density 2.0
     * gives 16.0, which becomes 16.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // To refresh cart badge count
        invalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors see view inflation. This must
        // happen here because attachBaseContext runs before onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
