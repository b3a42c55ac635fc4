package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;
import in.evrario.fragment.product.DetailsFragment;
import in.evrario.fragment.product.RelatedFragment;
import in.evrario.fragment.product.ReviewFragment;

/**
 * Store-specific tabbed product page (details, related products, reviews) for the "productId"
 * extra, or for the "pageSlug" extra that the base reads.
 */
public class ProductDetailsActivity extends com.almebex.app.lib.activity.ProductDetailsActivity {

    /**
     * Read by the tab fragments when they are created. Static, so a launch without the extra (as
     * when the details tab restarts this screen) keeps the product shown before.
     */
    public static String productId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("productId")) {
            productId = getIntent().getStringExtra("productId");
        }

        // The base reads session for the menu badge.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        if (session.isLoggedIn()) {
            customerId = db.getUserDetails().get("customerId");
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(DetailsFragment.newInstance(CartListActivity.class), "Details");
        adapter.addFragment(new RelatedFragment(), "Related");
        adapter.addFragment(new ReviewFragment(), "Reviews");
        viewPager.setAdapter(adapter);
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
