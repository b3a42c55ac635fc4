/*
 * Sets up the store's home screen on top of a shared base fragment. It connects the session and
 * local database helpers to this app's settings, builds the adapters and touch handlers for the
 * category grid, product grid, banners and bottom banners, and reloads the home data on each
 * resume. The fragment lifecycle order matters: onCreate creates the helpers, onViewCreated builds
 * the adapters that use them, and onResume then puts the current customer id into the product
 * adapter before fetching. Banner-style items share one routing rule (page slug first, then
 * category, then product), which is written out both in the item listener and in
 * handleBannerClicks.
 */
package in.evrario.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.adapter.CategoryProductAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;

import in.evrario.R;
import in.evrario.activity.ProductDetailsActivity;
import in.evrario.activity.ProductListActivity;
import in.evrario.activity.SubCategoryGridListActivity;
import in.evrario.activity.SubCategoryLinearListActivity;
import in.evrario.app.AppConfig;
import in.evrario.notification.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends com.almebex.app.lib.fragment.HomeFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context must be set before the two helpers below, because both are built from it
        // with this app's preference and database names.
        mContext = getActivity();
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        // Returns the stored push registration id, or null on a first run while the token request
        // is still pending. In that case the callback fills the field in later.
        regId = displayFirebaseRegId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so productAdapter already exists here. A logged-out visitor is
        // sent as customer "0".
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
            // The adapter was built with the customer id known at view creation. It is refreshed
            // on every resume so that it follows a login or logout made on another screen.
            productAdapter.customerId = customerId;
        } else {
            customerId = "0";
            productAdapter.customerId = "0";
        }
        // Call home data
        getHomeData(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes a tapped item from imagesList by the same priority as handleBannerClicks. The
        // target screens get an empty category name because these items carry none.
        listener = new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String catId = imagesList.get(position).getCategoryId();
                String proId = imagesList.get(position).getProductId();
                String pageSlug = imagesList.get(position).getPageSlug();

                Intent intent = null;
                // A non-empty page slug wins over any ids and opens that page in the web view,
                // with the site base URL passed alongside.
                if (!pageSlug.isEmpty()) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("pageSlug", pageSlug);
                    intent.putExtra("webUrl", AppConfig.WEB_URL);
                } else if (!catId.equals("0")) {
                    // Categories with children open a sub-category screen, linear or grid
                    // depending on the session setting. Leaf categories go straight to their
                    // product list.
                    if (imagesList.get(position).isHasChild()) {
                        if (session.isCategoryLinear()) {
                            intent = new Intent(mContext, SubCategoryLinearListActivity.class);
                            intent.putExtra("catId", catId);
                            intent.putExtra("catName", "");
                        } else {
                            intent = new Intent(mContext, SubCategoryGridListActivity.class);
                            intent.putExtra("catId", catId);
                            intent.putExtra("catName", "");
                        }
                    } else {
                        intent = new Intent(mContext, ProductListActivity.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("catName", "");
                    }
                } else if (!proId.equals("0")) {
                    intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("productId", proId);
                }
                // When the slug is empty and both ids are "0", no intent is built and the tap does
                // nothing.
                if (intent != null) {
                    startActivity(intent);
                    // Called right after startActivity so that the slide animation applies to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        };
        // customerId is whatever the field held when the view was created. The two activity
        // classes are handed in so the shared adapter can open this app's screens.
        categoryProductAdapter = new CategoryProductAdapter(mContext, categoryProductList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, ProductListActivity.class, ProductDetailsActivity.class);
        categoryProductRecyclerView.setAdapter(categoryProductAdapter);

        // Product adapter
        productAdapter = new GridProductAdapter(mContext, productList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final String productId = productList.get(position).getId();
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }, false);
        // A product tap always opens the details screen for that product's id.
        productRecyclerView.setAdapter(productAdapter);

        // Category grid
        RecyclerView.LayoutManager categoryLayoutManager = new GridLayoutManager(mContext, session.getCategoryItemRow());
        // The category grid's column count comes from the session. With a value of 3, categories
        // are laid out three per row.
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        // The spacing decoration is given the same count so that its 1 dp gaps line up with the
        // grid's columns.
        categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(session.getCategoryItemRow(), dpToPx(1), false));
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, categoryRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                String catId = categoryList.get(position).getId();
                String catName = categoryList.get(position).getName();
                Intent intent = null;
                // Uses the same split as for banners, but this branch passes the category's own
                // name on to the opened screen.
                if (categoryList.get(position).isHasChild()) {
                    if (session.isCategoryLinear()) {
                        intent = new Intent(mContext, SubCategoryLinearListActivity.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("catName", catName);
                    } else {
                        intent = new Intent(mContext, SubCategoryGridListActivity.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("catName", catName);
                    }
                } else {
                    intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("catName", catName);
                }
                // Every branch above sets an intent, so unlike a banner tap, a category tap always
                // navigates.
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Banner clicks
        bannerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, bannerRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Top and bottom banners differ only in which list the tapped position indexes.
                handleBannerClicks(position, bannerList);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Bottom banner clicks
        bottomBannerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, bottomBannerRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                handleBannerClicks(position, bottomBannerList);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Expects a valid position in the given list, and a slug and ids that are non-null strings. An
     * empty slug and "0" ids mean unset.
     */
    private void handleBannerClicks(int position, ArrayList<Masters> bannerList) {
        String catId = bannerList.get(position).getCategoryId();
        String proId = bannerList.get(position).getProductId();
        String pageSlug = bannerList.get(position).getPageSlug();

        Intent intent = null;
        if (!pageSlug.isEmpty()) {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("pageSlug", pageSlug);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
        } else if (!catId.equals("0")) {
            if (bannerList.get(position).isHasChild()) {
                if (session.isCategoryLinear()) {
                    intent = new Intent(mContext, SubCategoryLinearListActivity.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("catName", "");
                } else {
                    intent = new Intent(mContext, SubCategoryGridListActivity.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("catName", "");
                }
            } else {
                intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("catId", catId);
                intent.putExtra("catName", "");
            }
        } else if (!proId.equals("0")) {
            intent = new Intent(mContext, ProductDetailsActivity.class);
            intent.putExtra("productId", proId);
        }
        // Nothing opens when the banner has no slug and both ids are "0".
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    // Reads the reg id from shared preferences,
    // or requests a new one when none is stored
    private String displayFirebaseRegId() {
        // Mode 0 is the private mode, so the stored id is kept in this app's own preferences file.
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences(Config.SHARED_PREF, 0);
        regId = pref.getString("regId", null);

        // A stored id skips the network request and is only logged.
        if (regId != null) {
            Log.e("token", "Firebase reg id: " + regId);
        } else {
            // The request is asynchronous, so its callback runs after this method has already
            // returned.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure nothing is stored, so the next onCreate sees no id and requests
                    // one again.
                    if (!task.isSuccessful()) {
                        Log.w("token", "getInstanceId failed", task.getException());
                        return;
                    }
                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    // Log
                    mContext.getString(R.string.msg_token_fmt, token);
                    Log.e("token", "Firebase reg id: " + token);
                    // The callback sets the field directly, because the value returned earlier
                    // cannot carry this late result.
                    regId = token;
                    // Persisting the token lets later launches take the stored branch above.
                    storeRegIdInPref(token);
                }
            });
        }

        return regId;
    }

    // Store regId in shared preferences
    private void storeRegIdInPref(String regId) {
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences(Config.SHARED_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        // commit writes the preference to disk before returning.
        editor.commit();
    }
}
