/*
 * Robolectric tests for the cart screen, each starting from a cart with one shirt line put in the
 * server's data for this session's cart session id. A test opens the cart from the home screen,
 * then checks totals, a quantity change, removing the last line and the checkout path for a guest
 * who logs in. After an add or remove click the test takes the next started screen as the cart
 * before reading it. The SessionManager built in setUp reads the app's own preferences, which is
 * how the cart count is checked.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.checkout.CheckoutAddressActivity;
import com.almebex.app.lib.checkout.CheckoutTypeActivity;
import com.almebex.app.lib.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class CartListActivityTest extends StoreTest {

    private SessionManager session;

    /** The splash screen's set-up, then a cart on the stand-in for this session: one Oxford shirt (M). */
    @Before
    public void cartWithOneShirt() throws Exception {
        // The splash set-up is run before the SessionManager below reads the cart session id.
        runSplash();
        session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        // The cart is keyed by order id 7001 and tied to this session's cart session id with
        // customer_id 0, a guest, holding one line of variant 1002 at quantity 1.
        server.data.put("carts", new JSONObject().put("7001", new JSONObject().put("order_id", "7001")
                .put("session_id", session.getCartSessionId()).put("customer_id", "0").put("currency_id", "1")
                .put("lines", new JSONArray().put(new JSONObject().put("id", "1").put("product_id", "1")
                        .put("product_variant_id", "1002").put("quantity", 1)))));
    }

    private Activity openCartFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.btnMyCart).performClick();
        Activity cart = next(home);
        assertTrue(cart instanceof CartListActivity);
        return cart;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A cart row, laid out once the list has it (a slow answer gets more time). */
    private static View row(Activity cart, int position) {
        RecyclerView list = cart.findViewById(R.id.cartRecyclerView);
        RecyclerView.ViewHolder holder = null;
        // Up to five tries: each measures and lays the list out by hand at 1080 by 1920 so its
        // rows bind, with a settle between tries. If no holder appears after the fifth,
        // holder.itemView throws a NullPointerException.
        for (int i = 0; i < 5 && holder == null; i++) {
            if (i > 0) {
                settle();
            }
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    @Test
    public void cartLoadsAndAQuantityChangeUpdatesTheTotals() throws Exception {
        Activity cart = openCartFromHome();
        assertEquals("Oxford Shirt - White", ((TextView) row(cart, 0).findViewById(R.id.txtProductName)).getText().toString());
        // The total for one shirt.
        assertEquals("Total: INR 1048.95", text(cart, R.id.txtTotalAmount));
        assertEquals("1", session.getCartCount());

        row(cart, 0).findViewById(R.id.imgAdd).performClick();
        settle();
        cart = next(cart);

        JSONObject line = server.data.getJSONObject("carts").getJSONObject("7001").getJSONArray("lines").getJSONObject(0);
        // The add click changed the stored line, not only the screen.
        assertEquals(2, line.getInt("quantity"));
        assertEquals("2", ((TextView) row(cart, 0).findViewById(R.id.txtQty)).getText().toString());
        // Worked example: the sub total for two shirts is 2598.00, 1299.00 each, while the total
        // is 2 × 1048.95 = 2097.90, so the total is not the sub total itself.
        assertEquals("Sub Total: INR 2598.00", text(cart, R.id.txtSubTotal));
        assertEquals("Total: INR 2097.90", text(cart, R.id.txtTotalAmount));
        assertEquals("2", session.getCartCount());
    }

    @Test
    public void removingTheLastLineEmptiesTheCart() throws Exception {
        Activity cart = openCartFromHome();
        row(cart, 0).findViewById(R.id.imgRemoveItem).performClick();
        settle();
        cart = next(cart);

        // Removing the only line leaves the stored lines empty, swaps the content layout for the
        // empty layout and resets the session's count to 0.
        assertEquals(0, server.data.getJSONObject("carts").getJSONObject("7001").getJSONArray("lines").length());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.contentLayout).getVisibility());
        assertEquals("0", session.getCartCount());
    }

    @Test
    public void checkoutAsksAGuestToLoginThenGoesOnByTheStoresDeliveryModes() throws Exception {
        Activity cart = openCartFromHome();
        // As a guest the continue button reads Login to Checkout and opens the login screen.
        assertEquals("Login to Checkout", text(cart, R.id.btnContinue));
        cart.findViewById(R.id.btnContinue).performClick();
        Activity login = next(cart);
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        assertTrue(login.isFinishing());

        // A new cart screen is built after login so it reads the signed-in session, and its button
        // then reads Checkout.
        cart = Robolectric.buildActivity(CartListActivity.class).setup().get();
        settle();
        assertEquals("Checkout", text(cart, R.id.btnContinue));
        cart.findViewById(R.id.btnContinue).performClick();
        assertEquals(CheckoutTypeActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // the guest's cart now belongs to the customer
        assertEquals("1", server.data.getJSONObject("carts").getJSONObject("7001").getString("customer_id"));

        // a store without pickup goes straight to the delivery address
        server.data.getJSONObject("template_settings").put("show_store_pickup", false);
        // The try/finally puts show_store_pickup back to true even when an assertion fails.
        try {
            // runSplash runs again before a new cart screen is built, so the changed template
            // setting is read.
            runSplash();
            cart = Robolectric.buildActivity(CartListActivity.class).setup().get();
            settle();
            cart.findViewById(R.id.btnContinue).performClick();
            assertEquals(CheckoutAddressActivity.class.getName(),
                    shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.data.getJSONObject("template_settings").put("show_store_pickup", true);
        }
    }
}
