/*
 * Tests the payment screens that finish an order without a gateway SDK, plus the shared gateway
 * result screen given a result for an order that does not exist. Set-up signs in, points the
 * session at cart order 7001, and removes any stored order 7001. It then replaces the server's
 * carts with one cart holding a single product line. Cash on delivery is opened directly; bank
 * transfer goes through the payment step and the review. Each placed order is then checked in the
 * server data, on screen, and by the reset of the session's cart.
 */
package com.almebex.app.lib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.checkout.CheckoutPaymentActivity;
import com.almebex.app.lib.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.evrario.StoreTest;
import in.evrario.activity.HomeActivity;
import in.evrario.activity.LoginActivity;
import in.evrario.app.AppConfig;

/** Paying for an order: cash on delivery, bank transfer, and a gateway's result for no order. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends StoreTest {

    private SessionManager session;
    /**
     * The cart session id from before the order; a placed order must replace it, which
     * assertCartReset checks.
     */
    private String sessionId;

    /** Set-up by the splash screen, the demo customer signed in, one Oxford shirt (M) in the cart. */
    @Before
    public void signedInWithOneShirt() throws Exception {
        runSplash();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        // Makes 7001 the cart's order id in the session, matching the cart key written to the
        // server below.
        session.setCartOrderId("7001");
        sessionId = session.getCartSessionId();
        JSONArray orders = server.data.getJSONArray("orders");
        // Walks backwards so that remove(i) does not shift an element that has not been checked
        // yet.
        for (int i = orders.length() - 1; i >= 0; i--) {
            if (orders.getJSONObject(i).getString("id").equals("7001")) {
                orders.remove(i);
            }
        }
        // Replaces every cart with one cart, 7001, holding one unit of product 1 in variant 1002.
        // It belongs to customer 1 and carries the app's current cart session id.
        server.data.put("carts", new JSONObject().put("7001", new JSONObject().put("order_id", "7001")
                .put("session_id", sessionId).put("customer_id", "1").put("currency_id", "1")
                .put("lines", new JSONArray().put(new JSONObject().put("id", "1").put("product_id", "1")
                        .put("product_variant_id", "1002").put("quantity", 1)))));
    }

    /** The screen extras every checkout step passes on. */
    private static Intent checkoutIntent(Class<?> screen) {
        // Also passes customerId "1", the customer that the prepared cart belongs to.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("homeActivity", "in.evrario.activity.HomeActivity").putExtra("prefName", AppConfig.PREF_NAME)
                .putExtra("dbName", AppConfig.DB_NAME).putExtra("webUrl", AppConfig.WEB_URL)
                .putExtra("mainUrl", AppConfig.URL_MAIN).putExtra("domain", AppConfig.DOMAIN)
                .putExtra("storeId", AppConfig.STORE_ID).putExtra("token", AppConfig.TOKEN).putExtra("customerId", "1");
    }

    /** The payment step with the mode at row position picked, then the review; places the order. */
    private Activity placeOrderWith(int position) throws Exception {
        Activity payment = Robolectric.buildActivity(CheckoutPaymentActivity.class,
                checkoutIntent(CheckoutPaymentActivity.class)).setup().get();
        settle();
        RecyclerView modes = payment.findViewById(R.id.recycler_view);
        // Laid out by hand so that the rows exist and can be clicked by position.
        modes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 1080, 1920);
        // position indexes the adapter's rows directly; a position with no laid-out row throws
        // here.
        modes.findViewHolderForAdapterPosition(position).itemView.performClick();
        payment.findViewById(R.id.btnContinue).performClick();
        settle();
        Activity review = next(payment);
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        // Returns the review itself, so the caller starts the screen it opened with next.
        return review;
    }

    private JSONObject order() throws Exception {
        JSONArray orders = server.data.getJSONArray("orders");
        // Relies on a newly placed order being appended to the end of the orders array.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertCartReset() {
        // A reset cart reads "0" for both the order id and the item count.
        assertEquals("0", session.getCartOrderId());
        assertEquals("0", session.getCartCount());
        assertNotEquals(sessionId, session.getCartSessionId());
    }

    @Test
    public void cashOnDeliveryConfirmsTheOrderResetsTheCartAndReturnsHome() throws Exception {
        // as the review leaves it: the customer's OTP for cash on delivery verified
        server.data.getJSONObject("carts").getJSONObject("7001")
                .put("otp", new JSONObject().put("code", "1234").put("verified", true));
        // Started directly, with no review step; creating the screen is what places the order.
        Activity cod = Robolectric.buildActivity(CashonDeliveryActivity.class,
                checkoutIntent(CashonDeliveryActivity.class)).setup().get();
        settle();

        assertEquals("EV7001", order().getString("order_no"));
        assertEquals("1", order().getString("is_confirmed"));
        assertEquals("EV7001", text(cod, R.id.txtOrderNo));
        assertEquals("Cash on Delivery", text(cod, R.id.txtPaymentMethod));
        assertEquals("Thank you! Your order EV7001 has been placed", ShadowToast.getTextOfLatestToast());
        assertCartReset();
        cod.findViewById(R.id.btnContinue).performClick();
        // The continue button leads to the home screen named in the checkout extras.
        assertEquals(HomeActivity.class.getName(), shadowOf(cod).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bankTransferPlacesTheOrderAndShowsTheBankDetails() throws Exception {
        // Row 1 is taken as bank transfer; the instanceof check below confirms it.
        Activity review = placeOrderWith(1);
        Activity bank = next(review);
        assertTrue(bank instanceof BankTransferActivity);

        assertEquals("1", order().getString("is_confirmed"));
        assertEquals("Bank Transfer", order().getString("payment_mode_name"));
        assertEquals("EV7001", text(bank, R.id.txtOrderNo));
        // The bank details shown must include the IFSC line.
        assertTrue(text(bank, R.id.txtBankDetails).contains("IFSC: HDFC0000123"));
        assertCartReset();
    }

    @Test
    public void aGatewayResultWithoutAnOrderIsRefused() throws Exception {
        // Counted first so the test can show the refused result created no order.
        int orders = server.data.getJSONArray("orders").length();
        // Set-up removed order 7001, so the order number EV7001 in these extras matches no stored
        // order.
        Robolectric.buildActivity(PaymentGatewayResponseActivity.class,
                checkoutIntent(PaymentGatewayResponseActivity.class).putExtra("transactionId", "pay_T2")
                        .putExtra("amount", "1108.95").putExtra("orderId", "EV7001").putExtra("mode", "Razorpay")
                        .putExtra("desc", "Payment received through Razorpay")).setup();
        settle();

        assertEquals("Order not found", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.data.getJSONArray("orders").length());
        // The refused result leaves the cart untouched, still pointing at 7001.
        assertEquals("7001", session.getCartOrderId());
    }
}
