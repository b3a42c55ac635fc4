package in.evrario.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.google.android.material.tabs.TabLayout;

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

        final DetailsFragment details = DetailsFragment.newInstance(CartListActivity.class);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(details, "Details");
        adapter.addFragment(new RelatedFragment(), "Related");
        adapter.addFragment(new ReviewFragment(), "Reviews");
        viewPager.setAdapter(adapter);
        // A page link names its product by slug only: the other tabs take the id that the Details tab
        // loaded before this turns the page (TabLayout calls this before the pager's own listener).
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!productId.equals(details.proId)) {
                    productId = RelatedFragment.proId = details.proId;
                    RelatedFragment.getProductsList();
                }
                super.onTabSelected(tab);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return CartSearchMenu.onItemSelected(this, session, item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
