/*
 * Tests the product page: its three tabs (details, related products and reviews), variant prices,
 * pincode delivery checks, add-ons, gift-card fields, swatches and writing a review. A page opens
 * either from a store link handed to the home screen or straight from an intent with a productId
 * extra. The helpers find a tab fragment's view by class, switch tabs through the TabLayout, pick
 * from the list in the most recent dialog and tap RecyclerView items with touch events. Results
 * are read from the views and from the carts and reviews in server.data.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.helper.SessionManager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;
import in.evrario.fragment.product.DetailsFragment;
import in.evrario.fragment.product.ReviewFragment;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest extends StoreTest {

    /**
     * Builds and sets up the page for one product id, then settles before returning. The
     * controller itself is returned so that a test can drive pause and resume later.
     */
    private static ActivityController<ProductDetailsActivity> open(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("productId", productId);
        ActivityController<ProductDetailsActivity> page = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        settle();
        return page;
    }

    /** The view of the page's tab fragment of that class. */
    private static View tab(Activity page, Class<? extends Fragment> cls) {
        // Fragments are matched by class, so the first fragment of that class in the manager wins.
        // getView gives null if that fragment has no view yet.
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Tabs are selected by index: the tests below use 1 for related products and 2 for reviews.
     */
    private static void selectTab(Activity page, int i) {
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(i).select();
        settle();
    }

    /** Picks an entry of the list in the dialog shown last. */
    private static void pickInDialog(int i) {
        // Works with any dialog that has a ListView somewhere in its window. performItemClick
        // needs a view, so the adapter builds a fresh one for position i, and i is passed as both
        // the position and the id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none. Any view
     * that is neither a ListView nor a ViewGroup ends its branch at once, because the loop
     * condition fails.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps item i of a list the way a finger does, for lists that listen to touches. */
    private static void tap(RecyclerView list, int i) {
        // The list must already be laid out, or the holder is null. This tap does not call
        // settle(), so callers check only results that are ready at once, such as the next started
        // intent.
        View item = list.findViewHolderForAdapterPosition(i).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View v, int id) {
        // The text is trimmed, so surrounding spaces in a label do not affect the comparison.
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void storeLinkOpensTheProductWithVariantPriceDeliveryCheckAndItsTabs() throws Exception {
        runSplash();
        // As the QR screen hands a store link to the home screen.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse("https://www.shop.example/products/linen-casual-shirt"));
        // The product link is given to the home screen as its intent data, and next(home) is the
        // product page it opens from that link.
        Activity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        settle();
        Activity page = next(home);
        View details = tab(page, DetailsFragment.class);
        assertEquals("Linen Casual Shirt", text(details, R.id.txtProductName));
        assertEquals("INR 1599.00", text(details, R.id.txtNetAmount));

        // Olive costs more than Beige.
        details.findViewById(R.id.spinnerVariantTwo).performClick();
        settle();
        pickInDialog(1);
        assertEquals("Olive", text(details, R.id.spinnerVariantTwo));
        assertEquals("INR 1699.00", text(details, R.id.txtNetAmount));

        ((EditText) details.findViewById(R.id.inputPincode)).setText("411001");
        // A pincode the store serves fills the result text with delivery days and a payment note.
        // A pincode it doesn't serve gives only a toast and hides the result view, which clears
        // the earlier answer.
        details.findViewById(R.id.btnCheckPinCode).performClick();
        settle();
        assertEquals("Delivery to 411001 in 3-5 business days. Cash on delivery is not available here.",
                text(details, R.id.txtPincodeResult));
        ((EditText) details.findViewById(R.id.inputPincode)).setText("110001");
        details.findViewById(R.id.btnCheckPinCode).performClick();
        settle();
        assertEquals("Sorry, we don't deliver to 110001 yet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details.findViewById(R.id.txtPincodeResult).getVisibility());

        // The other tabs ask for the linked product, and a product opened from them shows itself.
        selectTab(page, 1);
        // The related tab lists two products for the linked product. Clicking the name on the
        // first card opens that product's page, and its details tab shows the same name.
        RecyclerView related = page.findViewById(R.id.productRecyclerView);
        assertEquals(Arrays.asList("Oxford Shirt - White", "Floral Summer Dress"), ProductListActivityTest.names(related));
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtProductName).performClick();
        assertEquals("Oxford Shirt - White", text(tab(next(page), DetailsFragment.class), R.id.txtProductName));
    }

    @Test
    public void addOnsGoWithTheCartAndTheTabsShowRelatedAndReviews() throws Exception {
        runSplash();
        Activity page = open("1").get();
        View details = tab(page, DetailsFragment.class);
        // The lookup is scoped to bottomLayout to get the page's own add button. The swatch rows
        // in checkedSwatchesGoToTheCart carry buttons with the same id.
        details.findViewById(R.id.bottomLayout).findViewById(R.id.btnAddToCart).performClick();
        settle();
        // The shirt has a gift-wrap add-on: the dialog offers it.
        page.findViewById(R.id.spinnerAddOn).performClick();
        pickInDialog(0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        page.findViewById(R.id.btnAdd).performClick();
        settle();
        // Carts are keyed by the order id this session saved, so each test reads the cart its own
        // clicks created.
        String orderId = new SessionManager(page, AppConfig.PREF_NAME).getCartOrderId();
        JSONObject cart = server.data.getJSONObject("carts").getJSONObject(orderId);
        assertEquals("1", cart.getJSONArray("addons").getJSONObject(0).getString("product_addon_value_id"));

        selectTab(page, 1);
        RecyclerView related = page.findViewById(R.id.productRecyclerView);
        assertEquals(2, related.getAdapter().getItemCount());
        selectTab(page, 2);
        View reviews = tab(page, ReviewFragment.class);
        assertEquals("2 Reviews", text(reviews, R.id.txtAverageReview));
        assertEquals(2, ((RecyclerView) reviews.findViewById(R.id.reviewRecyclerView)).getAdapter().getItemCount());

        // A colour opens that product's page.
        tap(details.findViewById(R.id.colorsRecyclerView), 1);
        Intent colour = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals("2", colour.getStringExtra("productId"));
    }

    @Test
    public void aGiftCardGoesToTheCartWithItsRecipient() throws Exception {
        runSplash();
        // Product 9 shows the gift fields. The date field opens a framework date dialog, and
        // accepting it keeps the preset date, which reaches the cart as digits/digits/four-digit
        // year.
        Activity page = open("9").get();
        View details = tab(page, DetailsFragment.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutGiftInfo).getVisibility());
        ((EditText) details.findViewById(R.id.inputRecipientName)).setText("Asha Rao");
        ((EditText) details.findViewById(R.id.inputRecipientEmail)).setText("asha@shop.example");
        ((EditText) details.findViewById(R.id.inputGiftMessage)).setText("Happy birthday!");
        details.findViewById(R.id.inputDeliveryDate).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        details.findViewById(R.id.bottomLayout).findViewById(R.id.btnAddToCart).performClick();
        settle();
        String orderId = new SessionManager(page, AppConfig.PREF_NAME).getCartOrderId();
        JSONObject line = server.data.getJSONObject("carts").getJSONObject(orderId).getJSONArray("lines").getJSONObject(0);
        assertEquals("Asha Rao", line.getString("recipient_name"));
        assertEquals("Happy birthday!", line.getString("gift_message"));
        assertTrue(line.getString("delivery_date").matches("\\d+/\\d+/\\d{4}"));
    }

    @Test
    public void checkedSwatchesGoToTheCart() throws Exception {
        runSplash();
        Activity page = open("7").get();
        // Product 7 lists its attributes as rows, and each row has its own swatch list and add
        // button. getChildAt reads views that are already attached, not adapter positions.
        RecyclerView attributes = tab(page, DetailsFragment.class).findViewById(R.id.swatches_recycler_view);
        View attribute = attributes.getChildAt(0);
        RecyclerView swatches = attribute.findViewById(R.id.recycler_view);
        // Checking the first swatch of the first attribute and adding puts product 8 in the cart
        // rather than the page's product 7, so the swatch decides which product is added.
        swatches.getChildAt(0).findViewById(R.id.checkSwatch).performClick();
        attribute.findViewById(R.id.btnAddToCart).performClick();
        settle();
        String orderId = new SessionManager(page, AppConfig.PREF_NAME).getCartOrderId();
        JSONObject line = server.data.getJSONObject("carts").getJSONObject(orderId).getJSONArray("lines").getJSONObject(0);
        assertEquals("8", line.getString("product_id"));
    }

    @Test
    public void aWrittenReviewShowsInTheReviewsAndAnEmptyOneIsRefused() throws Exception {
        runSplash();
        // Sign-in happens first, on a LoginActivity built directly. The review form then opens
        // with its name field filled in from that account.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        ActivityController<ProductDetailsActivity> controller = open("5");
        Activity page = controller.get();
        selectTab(page, 2);
        View reviews = tab(page, ReviewFragment.class);
        reviews.findViewById(R.id.btnWriteReview).performClick();
        Activity write = next(page);
        assertTrue(write instanceof AddProductReviewActivity);
        assertEquals("Demo Shopper", ((EditText) write.findViewById(R.id.inputName)).getText().toString());

        ((EditText) write.findViewById(R.id.inputTitle)).setText("Elegant");
        // A title without a body is refused with a toast and the form stays open. With a body, the
        // form closes and the review is appended to server.data's reviews, which is why the last
        // entry of that array is checked.
        write.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("Please write your review", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        ((EditText) write.findViewById(R.id.inputReview)).setText("Drapes beautifully.");
        write.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertTrue(write.isFinishing());
        JSONArray stored = server.data.getJSONArray("reviews");
        assertEquals("Drapes beautifully.", stored.getJSONObject(stored.length() - 1).getString("comment"));

        // Pausing and resuming the page makes the reviews tab load again. The list is read from
        // the view captured before the pause, and product 5 now shows one review, the one with the
        // title written here.
        controller.pause().resume();
        settle();
        RecyclerView list = reviews.findViewById(R.id.reviewRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Elegant", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txtSubject));
    }
}
