package com.almebex.app.lib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.checkout.CheckoutReviewActivity;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.cashew.CashewPaymentActivity;
import com.almebex.app.lib.payment.cashfree.CashFreePaymentActivity;
import com.almebex.app.lib.payment.ccavenue.CCAvenueActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;
import com.almebex.app.lib.payment.telr.FailedTransationActivity;
import com.payu.checkoutpro.PayUCheckoutPro;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.evrario.StoreTest;
import in.evrario.activity.LoginActivity;
import in.evrario.app.AppConfig;

/** Each payment mode the order review dispatches, against the gateway stand-ins (which answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewaysTest extends StoreTest {

    private SessionManager session;

    /** A signed-in customer with a shirt in the cart: the sign-in screen, then the product's add to cart. */
    @Before
    public void signInWithACart() throws Exception {
        runSplash();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        Activity product = Robolectric.buildActivity(NewProductDetailsActivity.class,
                new Intent().putExtra("productId", "1")).setup().get();
        settle();
        product.findViewById(R.id.btnAddToCart).performClick();
        settle();
        session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
    }

    @After
    public void unpaidAgain() {
        PayUCheckoutPro.testPaid = false;
    }

    /** The store offers this mode; the review (extras as the address step passes them) places the order. */
    private Activity placeOrder(String mode) throws Exception {
        server.data.getJSONObject("store").put("default_payment_mode_id", mode);
        ShadowToast.reset();
        Intent intent = new Intent().putExtra("homeActivity", "in.evrario.activity.HomeActivity")
                .putExtra("prefName", AppConfig.PREF_NAME).putExtra("dbName", AppConfig.DB_NAME)
                .putExtra("webUrl", AppConfig.WEB_URL).putExtra("mainUrl", AppConfig.URL_MAIN)
                .putExtra("domain", AppConfig.DOMAIN).putExtra("storeId", AppConfig.STORE_ID)
                .putExtra("token", AppConfig.TOKEN);
        Activity review = Robolectric.buildActivity(CheckoutReviewActivity.class, intent).setup().get();
        settle();
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        return next(review);
    }

    /** Runs the SDK screen the payment screen opened for a result, and hands its answer back. */
    private static void sdkAnswers(Activity payment) throws Exception {
        Activity sdk = next(payment);
        shadowOf(payment).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        settle();
    }

    /** The store's order with that id. */
    private static JSONObject order(String id) throws JSONException {
        JSONObject found = null;
        for (int i = 0; i < server.data.getJSONArray("orders").length(); i++) {
            JSONObject o = server.data.getJSONArray("orders").getJSONObject(i);
            found = o.getString("id").equals(id) ? o : found;
        }
        return found;
    }

    /** The store holds the cart's order for that mode, neither paid nor placed. */
    private void assertUnpaid(String mode) throws JSONException {
        JSONObject order = order(session.getCartOrderId());
        assertEquals(mode, order.getString("payment_mode_id"));
        assertEquals("0", order.getString("payment_status_id"));
        assertEquals("0", order.getString("is_confirmed"));
        assertEquals(0, order.getJSONArray("payments").length());
    }

    private static void assertClosedWith(Activity payment, String toast) {
        assertTrue(payment.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void paypalCcavenueCashewAndCashfreeShowTheCancelledPayment() throws Exception {
        Object[][] modes = {{"1", PaypalAPIPaymentActivity.class}, {"8", CCAvenueActivity.class},
            {"50", CashewPaymentActivity.class}, {"30", CashFreePaymentActivity.class}};
        for (Object[] mode : modes) {
            Activity payment = placeOrder((String) mode[0]);
            assertEquals(mode[1], payment.getClass());
            assertClosedWith(payment, "Payment cancelled");
            assertUnpaid((String) mode[0]);
        }
    }

    @Test
    public void paytmOpensItsTransactionAtTheStoreThenShowsTheCancelledPayment() throws Exception {
        assertClosedWith(placeOrder("7"), "Payment cancelled");
        assertUnpaid("7");
    }

    @Test
    public void payuGetsItsHashFromTheStoreThenShowsTheCancelledTransaction() throws Exception {
        assertClosedWith(placeOrder("9"), "Transaction Cancelled.");
        assertUnpaid("9");
    }

    @Test
    public void easebuzzShowsTheCancelledPayment() throws Exception {
        Activity payment = placeOrder("26");
        sdkAnswers(payment);
        assertClosedWith(payment, "Payment Cancelled");
        assertUnpaid("26");
    }

    @Test
    public void razorpayShowsTheCancelledPayment() throws Exception {
        assertClosedWith(placeOrder("13"), "Payment failed: 0 Payment cancelled");
        assertUnpaid("13");
    }

    @Test
    public void telrOpensItsFailedScreen() throws Exception {
        Activity payment = placeOrder("49");
        assertTrue(payment.isFinishing());
        Activity failed = next(next(payment));
        assertEquals(FailedTransationActivity.class, failed.getClass());
        String shown = ((TextView) failed.findViewById(R.id.text_payment_result2)).getText().toString();
        assertTrue(shown, shown.matches("Payment failed : \\d+"));
        assertUnpaid("49");
    }

    @Test
    public void ngeniusClosesOnTheCancelledCardPayment() throws Exception {
        Activity payment = placeOrder("46");
        sdkAnswers(payment);
        assertClosedWith(payment, null);
        assertUnpaid("46");
    }

    @Test
    public void paynimoClosesOnTheCheckoutError() throws Exception {
        assertClosedWith(placeOrder("33"), null);
        assertUnpaid("33");
    }

    @Test
    public void googlePayClosesOnTheCancelledPaymentSheet() throws Exception {
        Activity payment = placeOrder("29");
        sdkAnswers(payment);
        assertClosedWith(payment, null);
        assertUnpaid("29");
    }

    @Test
    public void phonepeClosesUnlessTheStoreHasTheOrderPaid() throws Exception {
        Activity payment = placeOrder("37");
        sdkAnswers(payment);
        assertClosedWith(payment, null);
        assertUnpaid("37");

        // Only the store's payment status decides: once PhonePe has told the store, the result screen opens.
        payment = placeOrder("37");
        order(session.getCartOrderId()).put("payment_status_id", "1");
        sdkAnswers(payment);
        assertEquals(PaymentGatewayResponseActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPayuPaymentIsRecordedAndPlacesTheOrder() throws Exception {
        PayUCheckoutPro.testPaid = true;
        String orderId = session.getCartOrderId();
        Activity payment = placeOrder("9");
        assertTrue(payment.isFinishing());
        Activity result = next(payment);
        assertEquals(PaymentGatewayResponseActivity.class, result.getClass());

        JSONObject order = order(orderId);
        assertEquals("Payment received for order " + order.getString("order_no"), ShadowToast.getTextOfLatestToast());
        assertEquals("1", order.getString("is_confirmed"));
        assertEquals("1", order.getString("payment_status_id"));
        JSONObject paid = order.getJSONArray("payments").getJSONObject(0);
        assertEquals(order.getString("order_no"), paid.getString("tracking_no"));
        assertEquals("payu", paid.getString("payment_mode"));
        assertFalse(orderId.equals(session.getCartOrderId()));
    }
}
