package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.almebex.app.lib.adapter.LinearExpandCategoryAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

/**
 * Store-specific subcategory list (linear rows that expand into their children) for the "catId"
 * and "catName" extras; categories open this app's product list.
 */
public class SubCategoryLinearListActivity extends com.almebex.app.lib.activity.SubCategoryLinearListActivity {

    private String catId = "0";
    private String catName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("catId")) {
            catId = getIntent().getStringExtra("catId");
            catName = getIntent().getStringExtra("catName");
        }
        getSupportActionBar().setTitle(catName);

        // The base reads session for the menu badge and the request, and the adapter for the
        // response, so both are set before the request goes out.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        linearExpandCategoryAdapter = new LinearExpandCategoryAdapter(mContext, categoryList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("catId", categoryList.get(position).getId());
                intent.putExtra("catName", categoryList.get(position).getName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }, ProductListActivity.class);
        categoryRecyclerView.setAdapter(linearExpandCategoryAdapter);

        getChildCategory(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, catId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_home) {
            final Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        } else if (id == R.id.action_account || id == R.id.action_wishlist) {
            // Account and wishlist open as HomeActivity tabs (navItemIndex 3 and 2) for logged-in
            // users; everyone else goes to login, and this screen stays on the stack.
            if (session.isLoggedIn()) {
                final Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("navItemIndex", id == R.id.action_account ? 3 : 2);
                finishAffinity();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
            return true;
        } else if (id == R.id.action_cart) {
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

        return super.onOptionsItemSelected(item);
    }
}
