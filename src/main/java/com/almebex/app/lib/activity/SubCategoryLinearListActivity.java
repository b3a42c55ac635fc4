/*
 * Abstract base activity that posts a request for a category's children and lists each returned
 * category as an expandable group in a vertical RecyclerView with dividers. It follows the same
 * setup, menu badge and request steps as the grid variant. Here every top-level category becomes
 * its own group, and each child entry carries only an id and a name. The session is an instance
 * field, and, like linearExpandCategoryAdapter, it is not assigned here. Both must therefore be
 * set before the menu is built or a response arrives.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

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
import com.almebex.app.lib.adapter.LinearExpandCategoryAdapter;
import com.almebex.app.lib.app.AppController;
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

public abstract class SubCategoryLinearListActivity extends AppCompatActivity {

    private final static String TAG = SubCategoryLinearListActivity.class.getSimpleName();

    public RecyclerView categoryRecyclerView;
    public LinearExpandCategoryAdapter linearExpandCategoryAdapter;
    /**
     * The adapter's backing list; getChildCategory clears and refills this same instance before
     * notifying linearExpandCategoryAdapter.
     */
    public ArrayList <Category> categoryList = new ArrayList<> ();
    public Context mContext;
    /**
     * Read for the cart badge count and for store_address_id. It must be non-null before
     * onCreateOptionsMenu or the request body is built.
     */
    public SessionManager session;

    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar and categoryRecyclerView ids.
        setContentView(R.layout.activity_sub_category_list);

        mContext = this;

        // Set up toolbar
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A zero inset keeps the title next to the up arrow.
        this.mToolbar.setContentInsetStartWithNavigation(0);

        // setup toolbar bar
        setSupportActionBar(this.mToolbar);
        // Works only after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setContentView, whose views it looks up.
        bindActivity();

    }

    private void bindActivity() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // Draws a divider line between consecutive rows.
        categoryRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each findItem below needs its id in this menu resource. A null result makes the
        // following setTitle throw.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);
        MenuItem homeItem = menu.findItem(R.id.action_home);
        SpannableString home_title = new SpannableString(getString(R.string.home));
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
        // The cart icon must be a LayerDrawable holding an ic_badge layer.
        LayerDrawable LDCart = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        this.setBadgeCount(this, LDCart, session.getCartCount());
        return true;


    }

    /**
     * Reuses an existing BadgeDrawable in the ic_badge layer, or installs a new one. mutate()
     * keeps the change from reaching other drawables loaded from the same resource.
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
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Queues the POST and returns immediately. The final parameters are read later by getParams.
     */
    public void getChildCategory(String urlJsonArry, final String storeDomainName, final String storeWebsiteUrl, final String store_id, final String app_token, final String id) {

        StringRequest strReq = new StringRequest(Request.Method.POST, urlJsonArry, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject mainObj2 = new JSONObject(response);
                    JSONObject res_obj = mainObj2.getJSONArray("response").getJSONObject(0);
                    // Only the string status "1" is treated as success. Any other value shows
                    // errormsg and leaves the list unchanged.
                    if (res_obj.getString("status").equals("1")) {
                        // for json array objects
                        JSONArray subJosnArray = mainObj2.getJSONArray("data");
                        JSONObject child = subJosnArray.getJSONObject(0);


                        boolean success = child.getBoolean("success");
                        // Cleared before success is checked, so a false result leaves the list
                        // empty after the notify below.
                        categoryList.clear();

                        if (success) {

                            JSONArray category_array = child.getJSONArray("categories");
                            if (category_array.length() > 0) {

                                // Each category becomes one group, even with no children. For
                                // example, A(children a1) and B() give [A{a1}, B{}].
                                for (int j = 0; j < category_array.length(); j++) {
                                    JSONObject category_obj = category_array.getJSONObject(j);
                                    // Set child array
                                    ArrayList<Category> childArrayList = new ArrayList<Category> ();
                                    // A missing children key throws and stops the loop. Groups
                                    // already added stay in categoryList, and the catch block only
                                    // shows a toast.
                                    final JSONArray children_array = category_obj.getJSONArray("children");

                                    for (int m = 0; m < children_array.length(); m++) {
                                        JSONObject children_obj = children_array.getJSONObject(m);
                                        Category child_category = new Category();
                                        // Only id and category_name are read for children, so no
                                        // image URL is required here.
                                        child_category.setId(children_obj.getString("id"));
                                        child_category.setName(children_obj.getString("category_name"));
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

                            }
                        } else {
                            String error_msg = child.getString("message");
                            Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                        }

                        // Runs after both success branches, including an empty categories array.
                        linearExpandCategoryAdapter.notifyDataSetChanged();
                    } else {
                        String error_msg = res_obj.getString("errormsg");
                        //show the error message
                        Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // JSON error
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // Failures only toast the Volley message. The list keeps its previous contents.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "category");
                params.put("action", "get_category_children");
                params.put("id", id);
                params.put("store_domain_name", storeDomainName);
                params.put("store_website_url", storeWebsiteUrl);
                params.put("store_id", store_id);
                params.put("app_token", app_token);
                // Read when Volley builds the body, so the current session address id is sent.
                params.put("store_address_id", session.getAddressID());



                Log.d(TAG, params.toString());
                return params;
            }

        };

        // Caching is off, so each call reaches the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    protected void onResume() {
        // Invalidating the menu makes onCreateOptionsMenu run again, which redraws the cart badge.
        super.onResume();
        // To refresh cart badge count
        invalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump has to wrap the context here, before onCreate inflates any views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
