/*
 * Drives the store app's product detail screens under Robolectric and checks their text, their
 * lists and the data kept in server.data. open() starts a screen with a product id extra, text()
 * reads a label back, and tap() sends real touch events, because some of these lists react to
 * touches rather than clicks. runSplash(), settle(), next() and server are inherited from
 * StoreTest. Every test here calls runSplash() before it opens a screen, and the wishlist test
 * also signs in with login().
 */
package com.almebex.app.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.mediagallery.MediaGalleryView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import in.evrario.StoreTest;
import in.evrario.activity.CartListActivity;
import in.evrario.activity.HomeActivity;
import in.evrario.activity.LoginActivity;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class NewProductDetailsActivityTest extends StoreTest {

    /**
     * Builds the given screen with the productId extra and runs setup(), which in Robolectric
     * takes it through create, start and resume. It then calls settle() before returning, so
     * callers read views only after that step.
     */
    static Activity open(Class<? extends Activity> cls, String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("productId", productId);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Returns the TextView's text with surrounding whitespace trimmed, so a label padded with
     * spaces or line breaks still equals the bare expected string. A view that is not a TextView
     * makes the cast throw.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /** Signs in through the app's login screen as the demo customer. */
    static void login() {
        // Builds a fresh login screen, types the demo customer's credentials and clicks login.
        // Screens opened after settle() then act for the signed-in customer, which the wishlist
        // test depends on.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
    }

    /** Taps item i of a list the way a finger does, for lists that listen to touches. */
    static void tap(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition returns null when the row is not laid out, so tapping
        // an off-screen position throws a NullPointerException here.
        View item = list.findViewHolderForAdapterPosition(i).itemView;
        // Aims at the row's centre in the list's own coordinates. A row with left 0, width 1080,
        // top 200 and height 120 is hit at x 540, y 260.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing down time t, form a short
        // tap that a touch-listening list reads as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void detailsVariantPriceDescriptionSectionsDeliveryAndSimilar() {
        runSplash();
        // Product 7 is checked as loaded, before any variant is picked: name, price 649.00, a
        // visible description and one similar product.
        Activity vase = open(NewProductDetailsActivity.class, "7");
        assertEquals("Ceramic Vase", text(vase, R.id.txtProductName));
        assertEquals("₹649.00", text(vase, R.id.txtNetPrice));
        assertEquals(View.VISIBLE, vase.findViewById(R.id.descriptionLayout).getVisibility());
        // The description is HTML in a WebView, so it is read from the Robolectric shadow's record
        // of the last loadDataWithBaseURL call. Only one phrase of it is matched.
        assertTrue(shadowOf((android.webkit.WebView) vase.findViewById(R.id.txtDescription))
                .getLastLoadDataWithBaseURL().data.contains("glazed by hand"));
        RecyclerView similar = vase.findViewById(R.id.similar_products_recycler_view);
        assertEquals(1, similar.getAdapter().getItemCount());

        // The Teal variant costs more: picking it shows its price.
        RecyclerView values = vase.findViewById(R.id.singleRecyclerView);
        assertEquals(2, values.getAdapter().getItemCount());
        // Tapping value 1 picks the second variant, and the shown price rises from 649.00 to
        // 699.00.
        tap(values, 1);
        assertEquals("₹699.00", text(vase, R.id.txtNetPrice));

        // A served PIN code shows when it arrives; one that isn't served shows nothing.
        ((EditText) vase.findViewById(R.id.inputPincode)).setText("400001");
        vase.findViewById(R.id.btnCheckPinCode).performClick();
        settle();
        assertEquals("Delivery to 400001 (Mumbai) in 3-5 days", text(vase, R.id.txtPincodeResult));
        ((EditText) vase.findViewById(R.id.inputPincode)).setText("110001");
        vase.findViewById(R.id.btnCheckPinCode).performClick();
        settle();
        // The same field and button are reused for the second PIN code; its result view is hidden
        // with GONE, not left empty.
        assertEquals(View.GONE, vase.findViewById(R.id.txtPincodeResult).getVisibility());

        // A course lists its sections.
        Activity course = open(NewProductDetailsActivity.class, "10");
        // Product 10 is a course, so its page carries a section list instead of variants.
        assertEquals("Course content", text(course, R.id.txtSectionHeading));
        RecyclerView sections = course.findViewById(R.id.sectionsRecyclerView);
        View section = sections.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1 - Getting started", ((TextView) section.findViewById(R.id.txtHeading)).getText().toString());
        // Clicking the header of section 0 expands it. After settle() the row is looked up again,
        // because the earlier item view may no longer hold position 0.
        section.findViewById(R.id.layoutHeader).performClick();
        settle();
        section = sections.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, section.findViewById(R.id.contentLayout).getVisibility());
        assertEquals("Knife skills and kitchen set-up.", ((TextView) section.findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void addToCartCountsTheBadgeAndGoesToTheCart() throws Exception {
        runSplash();
        Activity shirt = open(NewProductDetailsActivity.class, "1");
        // imgAdd raises the quantity from 1 to 2 before adding, so the cart line, the session
        // count and the badge all expect 2.
        shirt.findViewById(R.id.imgAdd).performClick();
        shirt.findViewById(R.id.btnAddToCart).performClick();
        settle();

        // The session holds the cart's order id, which is the key of this cart in server.data's
        // carts. The cart's first line must be variant 1001.
        SessionManager session = new SessionManager(shirt, AppConfig.PREF_NAME);
        JSONObject cart = server.data.getJSONObject("carts").getJSONObject(session.getCartOrderId());
        JSONObject line = cart.getJSONArray("lines").getJSONObject(0);
        assertEquals("1001", line.getString("product_variant_id"));
        assertEquals(2, line.getInt("quantity"));
        assertEquals("2", session.getCartCount());
        LayerDrawable icon = (LayerDrawable) ((Toolbar) shirt.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getIcon();
        // The badge count has no public getter here, so it is read from the badge layer's private
        // mCount field by reflection. Renaming that field breaks this check.
        assertEquals("2", ReflectionHelpers.getField(icon.findDrawableByLayerId(R.id.ic_badge), "mCount"));

        // Going to the cart only starts CartListActivity, so the started intent is checked, not a
        // built screen.
        shirt.findViewById(R.id.btnGoToCart).performClick();
        assertEquals(CartListActivity.class.getName(), shadowOf(shirt).getNextStartedActivity().getComponent().getClassName());

        // Another colour replaces this page with that product's.
        tap(shirt.findViewById(R.id.colorsRecyclerView), 1);
        // Picking colour 1 finishes this page and starts a new one for product "2".
        assertTrue(shirt.isFinishing());
        assertEquals("2", shadowOf(shirt).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void quantityDialogSavedEmptyKeepsTheQuantity() {
        runSplash();
        Activity shirt = open(NewProductDetailsActivity.class, "1");
        // Opening the quantity dialog and saving it with nothing typed must leave the quantity at
        // its starting 1.
        shirt.findViewById(R.id.txtQty).performClick();
        shirt.findViewById(R.id.btnSave).performClick();
        assertEquals("1", text(shirt, R.id.txtQty));
    }

    @Test
    public void wishlistHeartAddsAndRemovesAndTheShortlistTabListsIt() throws Exception {
        runSplash();
        Activity guest = open(NewProductDetailsActivity.class, "1");
        // As a guest, both the heart and the shortlist tab send the user to LoginActivity instead
        // of touching the wishlist.
        guest.findViewById(R.id.imgFav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        Activity guestHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        guestHome.findViewById(R.id.action_shortlist).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guestHome).getNextStartedActivity().getComponent().getClassName());

        // After login() the heart stores product "1" in the wishlist held under key "1". Matching
        // the quoted "1" means that ids such as "10" or "11" would not count as a hit.
        login();
        Activity shirt = open(NewProductDetailsActivity.class, "1");
        shirt.findViewById(R.id.imgFav).performClick();
        settle();
        JSONArray saved = server.data.getJSONObject("wishlists").getJSONArray("1");
        assertTrue(saved.toString(), saved.toString().contains("\"1\""));

        // navItemIndex 2 opens the home screen on its shortlist tab, whose list must hold as many
        // items as the stored wishlist.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("navItemIndex", 2);
        Activity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
        settle();
        RecyclerView list = home.findViewById(R.id.productRecyclerView);
        assertEquals(saved.length(), list.getAdapter().getItemCount());
        // Tapping the first row opens the details screen for the first stored id.
        tap(list, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(saved.getString(0), opened.getStringExtra("productId"));

        // A second click on the same heart removes the product from the stored wishlist again.
        shirt.findViewById(R.id.imgFav).performClick();
        settle();
        assertFalse(server.data.getJSONObject("wishlists").getJSONArray("1").toString().contains("\"1\""));
    }

    @Test
    public void productImageOpensTheGalleryWithItsImages() throws Exception {
        runSplash();
        Activity shirt = open(NewProductDetailsActivity.class, "1");
        // The slider's pages are its children. Page 0 opens the gallery with all of the product's
        // images, counted here as two thumbnails.
        ViewPager slider = shirt.findViewById(R.id.sliderViewPager);
        slider.getChildAt(0).performClick();

        Activity gallery = next(shirt);
        assertTrue(gallery instanceof PhotoGalleryActivity);
        MediaGalleryView view = gallery.findViewById(R.id.scroll_gallery_view);
        // Child 1 of the gallery view wraps the thumbnail row as its first child. Child 0 is its
        // ViewPager, which the next test reads.
        ViewGroup thumbnails = (ViewGroup) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
        assertEquals(2, thumbnails.getChildCount());
    }

    @Test
    public void secondProductImageOpensTheGalleryAtThatImage() throws Exception {
        runSplash();
        Activity shirt = open(NewProductDetailsActivity.class, "1");
        ViewPager slider = shirt.findViewById(R.id.sliderViewPager);
        // Clicking page 1 must open the gallery already on image 1, read as the ViewPager's
        // current item.
        slider.getChildAt(1).performClick();

        Activity gallery = next(shirt);
        MediaGalleryView view = gallery.findViewById(R.id.scroll_gallery_view);
        assertEquals(1, ((ViewPager) view.getChildAt(0)).getCurrentItem());
    }
}
