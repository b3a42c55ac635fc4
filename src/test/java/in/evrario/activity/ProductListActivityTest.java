/*
 * Tests the product list screen, reached from a category link, a tag extra or a sub-category tile.
 * It covers sorting, paging by scrolling, filtering through the filter screen, quick add and
 * quantity changes on a card, and hiding prices until sign-in. The helpers read product names off
 * the list, search a view tree for a text, scroll the page's NestedScrollView to its end and count
 * a variant's quantity in this session's cart in server.data. names is also used by the product
 * page tests.
 */
package in.evrario.activity;

import static in.evrario.activity.SubCategoryListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.activity.FilterActivity;
import com.almebex.app.lib.helper.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;

/** The product list: by page slug, category or tag, sorted, filtered and paged; quick add from its cards. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends StoreTest {

    /**
     * The price-after-login flag is put back to "0" after every test.
     * pricesWaitForLoginWhenTheStoreSaysSo sets it on the shared server.data, and the other tests
     * expect prices to be shown.
     */
    @After
    public void restoreTemplate() throws Exception {
        server.data.getJSONObject("template_settings").put("show_product_price_after_login", "0");
    }

    /** The home screen's deep link to the Clothing category, as the app opens it. */
    private static ProductListActivity openClothing() throws Exception {
        runSplash();
        // An ACTION_VIEW intent carrying the category URL. The home screen turns it into the
        // product list that next(home) returns.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/categories/clothing"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        settle();
        return (ProductListActivity) next(home);
    }

    /**
     * Reads the name at each adapter position in turn, so the result lists every item in the order
     * the adapter holds them.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list, i, R.id.txtProductName));
        }
        return names;
    }

    /** The first shown view under root whose text is text. */
    static View find(View root, String text) {
        // The search is depth-first in child order, so the first match in layout order wins. The
        // text must match exactly, and null means nothing matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void scrollToEnd(Activity list) {
        NestedScrollView scroll = list.findViewById(R.id.nestedScrollView);
        // Scrolling by the content's full height reaches the bottom of the page, which is what
        // makes the list ask for its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
    }

    @Test
    public void slugListSortsByPriceAndPagesUntilAnEmptyPage() throws Exception {
        ProductListActivity list = openClothing();
        assertEquals("Men's Shirts", text(list.categoryRecyclerView, 0, R.id.txtCategoryName));
        assertEquals(Arrays.asList("Oxford Shirt - White", "Oxford Shirt - Blue", "Linen Casual Shirt", "Floral Summer Dress"),
                names(list.productRecyclerView));

        list.findViewById(R.id.btnSort).performClick();
        // The main looper is idled so the sort choices are on screen before find looks for them by
        // text anywhere in the window.
        shadowOf(Looper.getMainLooper()).idle();
        find(list.getWindow().getDecorView(), "Price (High - Low)").performClick();
        settle();
        // High to low puts the dearest product first. Only four products are loaded until
        // scrolling fetches page 2.
        assertEquals(Arrays.asList("Maxi Evening Dress", "Linen Casual Shirt", "Floral Summer Dress", "Oxford Shirt - White"),
                names(list.productRecyclerView));

        // Page 2 holds the last product; page 3 comes back empty, and then scrolling asks for nothing more.
        scrollToEnd(list);
        assertEquals("Oxford Shirt - Blue", names(list.productRecyclerView).get(4));
        // The second scroll gets an empty page 3. pageCount is read after it, so the third scroll
        // can be shown to request nothing more: isListisFull is set, the count is unchanged and
        // five products remain. Both are static fields, read from the class.
        scrollToEnd(list);
        int pages = ProductListActivity.pageCount;
        scrollToEnd(list);
        assertTrue(ProductListActivity.isListisFull);
        assertEquals(pages, ProductListActivity.pageCount);
        assertEquals(5, list.productRecyclerView.getAdapter().getItemCount());

        // A sub-category tile replaces this list with its own.
        SubCategoryListActivityTest.tap(list.categoryRecyclerView, 1);
        assertTrue(list.isFinishing());
        list = (ProductListActivity) next(list);
        assertEquals("Women's Dresses", list.getSupportActionBar().getTitle());
        assertEquals(2, list.productRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        ProductListActivity list = openClothing();
        list.findViewById(R.id.btnFilter).performClick();
        // The filter screen is not really launched. The started-for-result intent is used to build
        // FilterActivity by hand, and its result code and intent are fed back to the list with
        // receiveResult.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        find(filter.filterLayout, "Linen").performClick();
        filter.btnApply.performClick();

        shadowOf(list).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        settle();
        assertEquals(Arrays.asList("Linen Casual Shirt"), names(list.productRecyclerView));
    }

    @Test
    public void tagListHasNoCategoryFilters() throws Exception {
        runSplash();
        // Only the store's client logos (lib HomeFragment) send a tag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("clientTag", "summer");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        settle();
        assertEquals(Arrays.asList("Linen Casual Shirt", "Floral Summer Dress"), names(list.productRecyclerView));
        assertEquals(View.GONE, list.findViewById(R.id.layoutSortFilter).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnSort1).getVisibility());
    }

    /** Quantity of a product variant in the stand-in's cart of this app's session; 0 when it has no line. */
    private static int inCart(String variantId) throws Exception {
        // Carts are matched by this session's cart session id, not by order id. The loop condition
        // checks the session on each pass, so lines in other carts are skipped, and the first line
        // with the variant id gives the quantity.
        String sessionId = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME).getCartSessionId();
        JSONObject carts = server.data.getJSONObject("carts");
        for (Iterator<String> it = carts.keys(); it.hasNext(); ) {
            JSONObject cart = carts.getJSONObject(it.next());
            for (int i = 0; cart.getString("session_id").equals(sessionId) && i < cart.getJSONArray("lines").length(); i++) {
                JSONObject line = cart.getJSONArray("lines").getJSONObject(i);
                if (line.getString("product_variant_id").equals(variantId)) {
                    return line.getInt("quantity");
                }
            }
        }
        return 0;
    }

    @Test
    public void cardAddsChangesAndRemovesTheCartLine() throws Exception {
        ProductListActivity list = openClothing();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        // Size M of the Oxford Shirt - White is picked on its card first.
        list.productRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.spinnerVariantOne).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sizes = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "M").getParent();
        sizes.performItemClick(null, 1, 1);
        settle();
        View card = list.productRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("M", ((TextView) card.findViewById(R.id.spinnerVariantOne)).getText().toString());

        // 1002 is the variant of size M. Each step is checked against both the server cart and the
        // session's cart count, and removing the last unit drops the line, so inCart gives 0 and
        // the add button shows again.
        card.findViewById(R.id.btnAddToCart).performClick();
        settle();
        assertEquals(1, inCart("1002"));
        assertEquals("1", session.getCartCount());
        card.findViewById(R.id.imgAdd).performClick();
        settle();
        assertEquals(2, inCart("1002"));
        assertEquals("2", ((TextView) card.findViewById(R.id.txtQty)).getText().toString());
        card.findViewById(R.id.imgRemove).performClick();
        settle();
        assertEquals(1, inCart("1002"));
        card.findViewById(R.id.imgRemove).performClick();
        settle();
        assertEquals(0, inCart("1002"));
        assertEquals("0", session.getCartCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnAddToCart).getVisibility());
    }

    @Test
    public void savingAnEmptyQuantityLeavesTheCardAsItWas() throws Exception {
        ProductListActivity list = openClothing();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        View card = list.productRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.btnAddToCart).performClick();
        settle();
        assertEquals("1", session.getCartCount());

        // Clicking the quantity opens an editor with nothing typed in. Saving it changes nothing,
        // so the card and the session count both stay at 1.
        card.findViewById(R.id.txtQty).performClick();
        list.findViewById(R.id.btnSave).performClick();
        settle();
        assertEquals("1", ((TextView) card.findViewById(R.id.txtQty)).getText().toString());
        assertEquals("1", session.getCartCount());
    }

    @Test
    public void pricesWaitForLoginWhenTheStoreSaysSo() throws Exception {
        // The flag is set before the list opens, so the first load hides the price and cart
        // controls; restoreTemplate resets it afterwards.
        server.data.getJSONObject("template_settings").put("show_product_price_after_login", "1");
        ProductListActivity list = openClothing();
        View card = list.productRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, card.findViewById(R.id.priceLayoutHorizontal).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.layoutCart).getVisibility());

        // Signing in from the list's account menu finishes the login screen. A fresh list is then
        // built from the same intent, because the old one was loaded while signed out, and it
        // shows prices and cart controls.
        shadowOf(list).clickMenuItem(R.id.action_account);
        LoginActivity login = (LoginActivity) next(list);
        login.inputEmail.setText("demo@shop.example");
        login.inputPassword.setText("demo123");
        login.btnLogin.performClick();
        settle();
        assertTrue(login.isFinishing());

        list = Robolectric.buildActivity(ProductListActivity.class, list.getIntent()).setup().get();
        settle();
        card = list.productRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.priceLayoutHorizontal).getVisibility());
        assertEquals("INR 999.00", ((TextView) card.findViewById(R.id.txtNetAmount)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutCart).getVisibility());
    }
}
