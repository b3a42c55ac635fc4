/*
 * Sets up the inherited product grid for one category, then handles the toolbar menu. onCreate
 * reads the category id and name from the launching intent and fills the parent's shared fields
 * (session, db, server settings, customerId, categoryId) from AppConfig. It then attaches a grid
 * adapter whose taps open product details, and calls the inherited getProductsList. onResume
 * pushes a fresh customerId into the adapter while a user is logged in. The menu opens other
 * screens and sends account and wishlist taps to LoginActivity when logged out.
 */
package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

public class ProductListActivity extends com.almebex.app.lib.activity.ProductListActivity {

    /**
     * Stays "0" when the intent has no catId extra; it is copied into the parent's categoryId
     * before products are requested.
     */
    private String catId = "0";
    private String catName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // catName is read only together with catId, so an intent without catId leaves catName null
        // and the action bar title is set to null.
        if (i.hasExtra("catId")) {
            catId = i.getStringExtra("catId");
            catName = i.getStringExtra("catName");
        }
        getSupportActionBar().setTitle(catName);
        // The inherited session and db fields are assigned here, and the login check below depends
        // on them. onResume reads them too, which works because onCreate always runs first.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        if (session.isLoggedIn()) {
            customerId = db.getUserDetails().get("customerId");
        }
        mainUrl = AppConfig.URL_MAIN;
        domain = AppConfig.DOMAIN;
        webUrl = AppConfig.WEB_URL;
        storeId = AppConfig.STORE_ID;
        token = AppConfig.TOKEN;
        // Copied into the parent's field, presumably for getProductsList to use when building its
        // request.
        categoryId = catId;
        productAdapter = new GridProductAdapter(mContext,productList,session,AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tap is resolved against this activity's productList, the same list instance
                // handed to the adapter, so a position maps to the item shown.
                String productId = productList.get(position).getId();
                Intent i = new Intent(mContext, NewProductDetailsActivity.class);
                i.putExtra("productId", productId);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        },false);
        productRecyclerView.setAdapter(productAdapter);
        // Runs only after categoryId and the adapter are set.
        getProductsList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads customerId on each resume and writes it into the adapter's public field, so a
        // login finished in LoginActivity (opened from this menu) reaches the adapter on return.
        if (session.isLoggedIn()) {
            customerId = db.getUserDetails().get("customerId");
            productAdapter.customerId = customerId;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_home) {
            final Intent intent = new Intent(mContext, HomeActivity.class);
            // CLEAR_TOP together with finishAffinity closes this task's activities before
            // HomeActivity starts, so back from home does not land here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            return true;
        } else if (id == R.id.action_account) {
            if (session.isLoggedIn()) {
                final Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same home restart as above, with navItemIndex 3 for HomeActivity to read. When
                // logged out, the login screen opens on top instead and this screen stays in the
                // stack.
                intent.putExtra("navItemIndex", 3);
                finishAffinity();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }

            return true;
        } else if (id == R.id.action_wishlist) {
            if (session.isLoggedIn()) {
                final Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // As with account, but with navItemIndex 2.
                intent.putExtra("navItemIndex", 2);
                finishAffinity();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }

            return true;
        }
        else if (id == R.id.action_cart) {

            // The cart opens on top without clearing the stack, whether or not a user is logged
            // in.
            Intent intent = new Intent(mContext, CartListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(mContext, SearchActivity.class);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }

        // Ids not matched above fall through to the parent's handling.
        return super.onOptionsItemSelected(item);
    }
}
