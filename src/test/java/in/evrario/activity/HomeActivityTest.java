/*
 * Robolectric tests for the home screen and the screens it opens: the side drawer, the home page
 * sections, choosing a delivery location, switching currency, bottom navigation tabs, store links,
 * the toolbar and an older home fragment. Most tests build HomeActivity after runSplash, click or
 * tap, then read the intent it started through started or assertOpens. Each such check takes one
 * started intent off the queue, so checks follow the order of the clicks. Lists are laid out by
 * hand in row, and tap sends real touch events to rows that take taps through a touch listener.
 * Settings such as the warehouse mode are changed in the server's data and put back in finally
 * blocks.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.activity.BlogActivity;
import com.almebex.app.lib.activity.LegalActivity;
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.activity.NotificationActivity;
import com.almebex.app.lib.activity.QRCodeScannerActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.fragment.NewHomeFragment;
import com.almebex.app.lib.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;
import in.evrario.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StoreTest {

    @Before
    public void freshProcess() {
        // The home screen asks for this permission on start; granted, no system prompt comes between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Runs the splash set-up, then builds and settles a new home screen; each call gives a fresh
     * activity with its own started-intent queue.
     */
    private static HomeActivity home() {
        runSplash();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /**
     * A new SessionManager on the app's preference file, so tests read what the app stored.
     */
    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
    }

    /** Signs the demo customer in through the app's login screen. */
    private static void login() {
        // Fills and submits the real login form; the assertion stops the test at once if the
        // sign-in did not take.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.inputEmail.setText("demo@shop.example");
        login.inputPassword.setText("demo123");
        login.btnLogin.performClick();
        settle();
        assertTrue(session().isLoggedIn());
    }

    /** Taps a list row as a finger would, for lists that take taps through RecyclerTouchListener. */
    private static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // The centre of the row, in the list's own coordinates, because the row is laid out as a
        // direct child of the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same point 10 ms later reads as one tap, not a long press
        // or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lays a list out and gives the view of row i. */
    private static View row(RecyclerView list, int i) {
        // The width is exactly 1080 and the height at most 20000, so the list can grow to hold
        // many rows. It is laid out, scrolled to i and laid out again so that row i gets bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.scrollToPosition(i);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // If row i still has no holder after the second layout, this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The list inside row i of a list of sections. */
    private static RecyclerView inner(RecyclerView outer, int i) {
        View row = row(outer, i);
        RecyclerView list = row.findViewById(R.id.childRecyclerView);
        // Falls back to categoryRecyclerView when the section row has no childRecyclerView, and
        // gives null if it has neither.
        return list != null ? list : row.findViewById(R.id.categoryRecyclerView);
    }

    /** The next screen the activity started. */
    private static Intent started(Activity activity) {
        // Takes the next intent off the shadow's queue, so a click that started nothing fails here
        // with nothing started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static void assertOpens(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), started(activity).getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the item with that text in the searchable list dialog now showing. */
    private static void pick(String item) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // The first match is clicked and the method returns; an item not listed fails the test
        // with its name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /**
     * Same depth-first search as in the other tests: the first ListView in the dialog's view tree,
     * or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- 1. drawer ----

    @Test
    public void drawerListsCategoriesAndPagesAndOpensThem() throws Exception {
        HomeActivity home = home();
        // Three top categories in the drawer.
        assertEquals(3, home.categoryRecyclerView.getAdapter().getItemCount());

        tap(home.categoryRecyclerView, 0); // Clothing has children
        // A category with children opens the sub-category grid by default, passing its id as
        // catId.
        Intent sub = started(home);
        assertEquals(SubCategoryGridListActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("1", sub.getStringExtra("catId"));
        // After setCategoryLinear(true), row 1 opens the linear sub-category list instead of the
        // grid.
        session().setCategoryLinear(true);
        tap(home.categoryRecyclerView, 1);
        assertOpens(home, SubCategoryLinearListActivity.class);

        tap(home.categoryRecyclerView, 2); // Gift Cards is a leaf
        Intent list = started(home);
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("catId"));

        // Page row 1 passes its slug, and a WebViewActivity built from that intent shows the page
        // title in its action bar.
        tap(home.pagesRecyclerView, 1);
        Intent page = started(home);
        assertEquals("terms-and-conditions", page.getStringExtra("pageSlug"));
        WebViewActivity web = (WebViewActivity) Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        settle();
        assertEquals("Terms & Conditions", web.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        home.inputSearch.performClick();
        assertOpens(home, SearchActivity.class);
        home.btnMyCart.performClick();
        assertOpens(home, CartListActivity.class);
        // As a guest, account, login, orders and notifications each open the login screen.
        home.btnMyAccount.performClick();
        assertOpens(home, LoginActivity.class);
        home.btnLoginAccount.performClick();
        assertOpens(home, LoginActivity.class);
        home.btnMyOrder.performClick();
        assertOpens(home, LoginActivity.class);
        home.btnMyNotifications.performClick();
        assertOpens(home, LoginActivity.class);
        home.btnLegal.performClick();
        assertOpens(home, LegalActivity.class);
        home.btnBlog.performClick();
        Intent blog = started(home);
        assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
        // The blog entry passes the web URL with blog appended.
        assertEquals(AppConfig.WEB_URL + "blog", blog.getStringExtra("webUrl"));
        home.txtRateApp.performClick();
        // Rate app starts a market URI for the app's details page.
        assertEquals("market://details?id=in.evrario", started(home).getData().toString());

        // After login a new home screen is built so it reads the signed-in session, and the same
        // entries now open orders and notifications.
        login();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.btnMyOrder.performClick();
        assertOpens(home, OrderHistoryActivity.class);
        home.btnMyNotifications.performClick();
        Intent notifications = started(home);
        // Notifications get the signed-in customer's id, 1, and the screen built from that intent
        // lists two notifications.
        assertEquals("1", notifications.getStringExtra("customerId"));
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, notifications).setup().get();
        settle();
        assertEquals(2, screen.notificationRecyclerView.getAdapter().getItemCount());
        // Wishlist and account swap fragments inside this activity instead of starting screens;
        // they are found by their tags.
        home.btnMyWishlist.performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("shortlist"));
        home.btnMyAccount.performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("account"));
    }

    // ---- 2. home page ----

    @Test
    public void homePageShowsItsElementsAndTilesOpenTheirTargets() throws Exception {
        HomeActivity home = home();
        RecyclerView page = home.findViewById(R.id.parent_recycler_view);
        // Six sections, read below by index as slider, categories, overlay, products, gallery and
        // a section whose rows carry names.
        assertEquals(6, page.getAdapter().getItemCount());

        tap(home.findViewById(R.id.navigation_recycler_view), 0); // top navigation: Clothing
        assertEquals("1", started(home).getStringExtra("catId"));

        // The slider's first page is its first child view, and clicking it follows that slide's
        // link.
        androidx.viewpager.widget.ViewPager slider = row(page, 0).findViewById(R.id.sliderViewPager);
        slider.getChildAt(0).performClick(); // the first slide links category 1
        assertEquals("1", started(home).getStringExtra("catId"));

        RecyclerView categories = inner(page, 1);
        assertEquals("Men's Shirts", text(row(categories, 0), R.id.txtCategoryName));
        tap(categories, 0);
        assertEquals("11", started(home).getStringExtra("catId"));

        row(page, 2).performClick(); // the summer collection overlay links category 12
        assertEquals("12", started(home).getStringExtra("catId"));

        // Product rows take a click on the product name rather than a touch on the row, and open
        // the product details with productId.
        row(inner(page, 3), 0).findViewById(R.id.txtProductName).performClick();
        Intent product = started(home);
        assertEquals(NewProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", product.getStringExtra("productId"));

        tap(inner(page, 4), 0); // gallery: table setting links category 22
        assertEquals("22", started(home).getStringExtra("catId"));

        assertEquals("Priya S.", text(row(inner(page, 5), 0), R.id.txtName));
    }

    // ---- 3. delivery location ----

    private static void setWarehouseMode(int mode) throws Exception {
        // show_warehouse_selection chooses how the delivery location is picked: in these tests 0
        // hides it, 1 asks for a pin code, 2 for a city and 3 for a district and town. Tests that
        // change it set 1 again in finally.
        server.data.getJSONObject("template_settings").put("show_warehouse_selection", mode);
    }

    private static Dialog openDeliverySheet(HomeActivity home) {
        home.findViewById(R.id.pincodeChangeBtn).performClick();
        // The sheet is a dialog, and the latest dialog shown is the one this click opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pinCodeModeAsksTheStoreForTheAddressServingThePin() throws Exception {
        setWarehouseMode(1);
        HomeActivity home = home();
        TextView row = home.findViewById(R.id.pincodeView);
        // Mode 1 shows the current pin code in the row.
        assertEquals("400001", row.getText().toString());

        Dialog sheet = openDeliverySheet(home);
        ((TextView) sheet.findViewById(R.id.pincode_edit_box)).setText("99999");
        // A five-digit pin is refused with a toast, checked without settle, so the refusal comes
        // at once.
        sheet.findViewById(R.id.btn_submit_pin_code).performClick();
        assertEquals("Please provide appropriate pin code.", ShadowToast.getTextOfLatestToast());

        ((TextView) sheet.findViewById(R.id.pincode_edit_box)).setText("999999");
        sheet.findViewById(R.id.btn_submit_pin_code).performClick();
        settle();
        // A six-digit pin the store does not serve gets a toast and the sheet stays open for
        // another try.
        assertEquals("Sorry, we don't deliver to 999999 yet", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        ((TextView) sheet.findViewById(R.id.pincode_edit_box)).setText("411004");
        sheet.findViewById(R.id.btn_submit_pin_code).performClick();
        settle();
        // A served pin closes the sheet, shows the pin in the row and stores the serving address
        // id 2 in the session.
        assertFalse(sheet.isShowing());
        assertEquals("411004", row.getText().toString());
        assertEquals("2", session().getAddressID());
    }

    @Test
    public void cityModePicksFromTheStoresCities() throws Exception {
        setWarehouseMode(2);
        try {
            HomeActivity home = home();
            TextView row = home.findViewById(R.id.pincodeView);
            assertEquals("Mumbai", row.getText().toString());

            Dialog sheet = openDeliverySheet(home);
            // City mode hides the pin box and offers a city picker instead.
            assertEquals(View.GONE, sheet.findViewById(R.id.pincode_edit_box).getVisibility());
            sheet.findViewById(R.id.input_city).performClick();
            pick("Pune");
            // No settle after submit: the row and session already hold the picked city.
            sheet.findViewById(R.id.btn_submit_pin_code).performClick();
            assertEquals("Pune", row.getText().toString());
            assertEquals("2", session().getAddressID());
        } finally {
            setWarehouseMode(1);
        }
    }

    @Test
    public void modeZeroHidesTheRowAndModeThreeAsksForDistrictAndTownAtOnce() throws Exception {
        setWarehouseMode(0);
        try {
            // Mode 0 hides the whole location row.
            assertEquals(View.GONE, home().findViewById(R.id.pinCode_selection_layout).getVisibility());
            setWarehouseMode(3);
            HomeActivity home = home();
            // Mode 3 opens the sheet by itself when home starts, with no close button, so a
            // district and town must be chosen.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.select_ware_house_option3_layout).getVisibility());
            assertEquals(View.GONE, sheet.findViewById(R.id.close_pin_code_bottom_sheet).getVisibility());

            sheet.findViewById(R.id.input_city1).performClick();
            pick("Pune");
            sheet.findViewById(R.id.input_area1).performClick();
            pick("Kothrud");
            sheet.findViewById(R.id.btn_submit_pin_code).performClick();
            assertEquals("2", session().getAddressID());
            assertEquals("Kothrud", ((TextView) home.findViewById(R.id.pincodeView)).getText().toString());
            // The shown-dialog count is kept so the test can check that the restarted home opens
            // no new sheet once a town is stored.
            int shown = ShadowDialog.getShownDialogs().size();
            next(home); // home restarts for the town, and does not ask again
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            setWarehouseMode(1);
        }
    }

    // ---- 4. currency ----

    @Test
    public void currencySwitchRestartsHomeInTheChosenCurrency() throws Exception {
        HomeActivity home = home();
        // The currency picker is visible and shows the session's currency code.
        assertEquals(View.VISIBLE, home.layoutCurrency.getVisibility());
        assertEquals("INR", home.spinnerCurrency.getText().toString());
        home.spinnerCurrency.performClick();
        pick("USD");
        assertEquals("USD", session().getCurrencyCode());
        assertEquals("2", session().getCurrencyId());
        // Picking USD stores code USD and id 2 in the session, finishes this home and starts a new
        // one that shows USD.
        assertTrue(home.isFinishing());
        HomeActivity again = (HomeActivity) next(home);
        assertEquals("USD", again.spinnerCurrency.getText().toString());
    }

    // ---- 5. bottom navigation ----

    @Test
    public void categoriesTabShowsTheTopCategories() throws Exception {
        HomeActivity home = home();
        // Selecting the tab swaps in the categories fragment, found by its tag.
        home.navigation.setSelectedItemId(R.id.action_categories);
        settle();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("categories").getView()
                .findViewById(R.id.categoryRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list, 0);
        Intent tree = started(home);
        // From this tab a category with children opens the category tree screen rather than the
        // sub-category grid the drawer opens; row 2 opens the product list.
        assertEquals(com.almebex.app.lib.activity.NewCategoryListActivity.class.getName(), tree.getComponent().getClassName());
        assertEquals("1", tree.getStringExtra("catId"));
        tap(list, 2);
        assertOpens(home, ProductListActivity.class);
    }

    @Test
    public void shortlistAndAccountTabsAskGuestsToSignIn() throws Exception {
        HomeActivity home = home();
        home.navigation.setSelectedItemId(R.id.action_shortlist);
        assertOpens(home, LoginActivity.class);
        home.navigation.setSelectedItemId(R.id.action_account);
        assertOpens(home, LoginActivity.class);
        // Guests are sent to login and the selected tab stays on home.
        assertEquals(R.id.action_home, home.navigation.getSelectedItemId());

        login();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.navigation.setSelectedItemId(R.id.action_shortlist);
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("shortlist"));
    }

    // ---- 6. store links ----

    /** A store link as the QR screen hands it to the home screen. */
    private static Intent deepLink(String path) {
        // The splash set-up runs first, then home is built with the link as its data, and the
        // screen home starts for it is returned.
        runSplash();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse("https://www.shop.example" + path));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        return started(home);
    }

    @Test
    public void storeLinksOpenTheirScreensAndNoOutsideLinkSkipsTheSplash() {
        Intent product = deepLink("/products/linen-shirt");
        // Each path kind maps to its own screen, and the last path segment is passed as pageSlug.
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("linen-shirt", product.getStringExtra("pageSlug"));
        Intent page = deepLink("/pages/about-us");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("about-us", page.getStringExtra("pageSlug"));
        Intent category = deepLink("/categories/clothing");
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("clothing", category.getStringExtra("pageSlug"));
        // An ACTION_VIEW intent for the same URL resolves to no activity, so a link from outside
        // the app cannot open home directly.
        Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/products/linen-shirt"));
        assertNull(outside.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }

    @Test
    public void storeLinkWithoutASlugOpensTheHomeScreen() {
        runSplash();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse("https://www.shop.example/products"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        // With nothing after products, home starts no other screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void guestSentToTheAccountTabAlsoGetsTheHomeTab() {
        runSplash();
        // navItemIndex 3 sends a guest to the account tab: home starts login and keeps the home
        // fragment in the body.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("navItemIndex", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        assertOpens(home, LoginActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof NewHomeFragment);
    }

    // ---- 7. toolbar ----

    @Test
    public void toolbarOpensCartAndScanner() throws Exception {
        HomeActivity home = home();
        // clickMenuItem triggers the toolbar items as if tapped.
        shadowOf(home).clickMenuItem(R.id.action_cart);
        assertOpens(home, CartListActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_qr);
        Intent scan = started(home);
        assertEquals(QRCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        // A typed code is used in place of a camera scan; a store URL is handed back to home as a
        // link with the same path.
        scanner.inputCode.setText(AppConfig.WEB_URL + "products/linen-shirt");
        scanner.btnScan.performClick();
        Intent link = started(scanner);
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("/products/linen-shirt", link.getData().getPath());
    }

    /**
     * LEGACY graphics lets the shadow canvas record drawn text, which the assertion reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cartBadgeShowsTheSessionsCartCount() {
        runSplash();
        // The count is set before home is built so the badge is drawn with it.
        session().setCartCount("3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        // The cart icon is a layer drawable; its badge layer is drawn onto a 48 by 48 bitmap, and
        // the first text it drew must be the count.
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        badge.setBounds(0, 0, 48, 48);
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        badge.draw(canvas);
        assertEquals("3", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    // ---- 8. screens started from here ----

    @Test
    public void legalAndBlogShowTheirWebPages() {
        HomeActivity home = home();
        home.btnLegal.performClick();
        Activity legal = Robolectric.buildActivity(LegalActivity.class, started(home)).setup().get();
        // Legal loads the legal page under the web URL; recipes opens the blog screen titled
        // Recipes on the recipes category.
        assertEquals(AppConfig.WEB_URL + "pages/legal", shadowOf((WebView) legal.findViewById(R.id.webView)).getLastLoadedUrl());
        home.btnRecipes.performClick();
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, started(home)).setup().get();
        assertEquals("Recipes", blog.getSupportActionBar().getTitle().toString());
        assertEquals(AppConfig.WEB_URL + "blog/category/recipes",
                shadowOf((WebView) blog.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ---- 9. the older home fragment ----

    @Test
    public void olderHomeFragmentShowsTheStoreHomeData() throws Exception {
        HomeActivity home = home();
        HomeFragment older = new HomeFragment();
        // commitNow puts the older fragment in the body at once, in place of the current home
        // fragment, so its lists can be read after settle.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, older).commitNow();
        settle();
        assertEquals(3, older.categoryList.size());
        assertEquals(5, older.productList.size());
        // The older fragment's slider acts like the drawer: its first slide links a category with
        // children, which opens the grid.
        older.sliderViewPager.getChildAt(0).performClick(); // the first slide links Clothing, which has children
        Intent sub = started(home);
        assertEquals(SubCategoryGridListActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("1", sub.getStringExtra("catId"));
    }
}
