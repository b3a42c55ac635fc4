/*
 * Abstract base for product detail screens that sets up the toolbar, a tab strip bound to a view
 * pager, and a cart menu with a badge. onCreate stores the "pageSlug" extra in a static field,
 * inflates the layout and links the tabs to the pager. ViewPagerAdapter keeps fragments and tab
 * titles in parallel lists for subclasses to fill. onResume rebuilds the options menu, so the cart
 * badge shows the count from session each time the screen returns.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.utils.BadgeDrawable;
import com.almebex.app.lib.view.NonSwipeViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

abstract public class ProductDetailsActivity extends AppCompatActivity {
    private static final String TAG = ProductDetailsActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: the latest onCreate overwrites it and any
     * instance's onDestroy resets it to "".
     */
    public static String pageSlug = "";

    public Context mContext;
    /**
     * onCreateOptionsMenu reads the cart count from this field, so it must be assigned before the
     * menu is created.
     */
    public SessionManager session;
    public Toolbar mToolbar;
    public SQLiteHandler db;
    public String customerId = "0";

    public TabLayout tabLayout;
    public NonSwipeViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Falls back to "" when the intent has no "pageSlug" extra.
        pageSlug = getIntent().hasExtra("pageSlug") ? getIntent().getStringExtra("pageSlug") : "";

        mContext = ProductDetailsActivity.this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Runs after setContentView, so the pager and tab views can be found.
        bindActivity();
    }

    private void bindActivity() {
        viewPager = (NonSwipeViewPager) findViewById(R.id.viewpager);
        viewPager.setEnableSwipe(false);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from getPageTitle of whatever adapter the pager is given later.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);
        MenuItem home = menu.findItem(R.id.action_home);
        SpannableString homeString = new SpannableString(getString(R.string.home));
        // Each span covers the whole title, so the full text is drawn white; the same is done for
        // the wishlist and account items.
        homeString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, homeString.length(), 0);
        home.setTitle(homeString);

        MenuItem wishlist = menu.findItem(R.id.action_wishlist);
        SpannableString wishlistString = new SpannableString(getString(R.string.shortlist));
        wishlistString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wishlistString.length(), 0);
        wishlist.setTitle(wishlistString);

        MenuItem account = menu.findItem(R.id.action_account);
        SpannableString accountString = new SpannableString(getString(R.string.account));
        accountString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, accountString.length(), 0);
        account.setTitle(accountString);

        // Grab the menu item which you wish to fetch badge icon in
        MenuItem item = menu.findItem(R.id.action_cart);
        // The cart icon must be a LayerDrawable with an ic_badge layer, otherwise the cast fails.
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        // Update the badge count drawable
        setBadgeCount(this, icon, session.getCartCount());
        return true;
    }

    /**
     * Reuses the existing ic_badge layer if it is already a BadgeDrawable and creates one
     * otherwise. The icon is mutated before the layer is replaced, so other users of the same
     * drawable resource keep their own state.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge = null;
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
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Triggers onCreateOptionsMenu again, so the badge picks up a cart count changed on
        // another screen.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared slug when this screen is destroyed.
        pageSlug = "";
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Fragments and titles are stored in parallel lists that addFragment keeps index-aligned, so
     * getItem and getPageTitle return matching entries for the same position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
