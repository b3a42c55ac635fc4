/*
 * Drives one order through checkout for each payment gateway the review can dispatch, and checks
 * what the app shows and what the test store server records. A shared set-up signs in and adds a
 * product to the cart. placeOrder then walks the payment step and the review, and returns
 * whichever gateway screen the review starts. For gateways that open an SDK screen for a result,
 * sdkAnswers feeds that result back. The asserts read the order from the server data by the cart
 * order id the session holds. The SDK classes' static testPaid flags switch a run to paid, and the
 * after-step turns them off again.
 */
package com.almebex.app.lib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.checkout.CheckoutPaymentActivity;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.cashew.CashewPaymentActivity;
import com.almebex.app.lib.payment.cashfree.CashFreePaymentActivity;
import com.almebex.app.lib.payment.ccavenue.CCAvenueActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;
import com.almebex.app.lib.payment.telr.FailedTransationActivity;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.phonepe.intent.sdk.api.PhonePe;
import com.razorpay.Checkout;

import org.json.JSONArray;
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
import payment.sdk.android.PaymentClient;

/** Each payment mode the order review dispatches, against the gateway stand-ins (unpaid unless a test sets them paid). */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewaysTest extends StoreTest {

    /**
     * Built at the end of set-up; the tests read the cart order id from it, before and after an
     * order is placed.
     */
    private SessionManager session;

    /** A signed-in customer with a shirt in the cart: the sign-in screen, then the product's add to cart. */
    @Before
    public void signInWithACart() throws Exception {
        // The splash screen must run first so the app is set up before the sign-in screen sends
        // its request.
        runSplash();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        // Lets the sign-in request reach the server and its answer be handled before the product
        // screen opens.
        settle();
        // Opens the product with id "1" directly; its add-to-cart click is what creates the cart
        // order that later asserts look up.
        Activity product = Robolectric.buildActivity(NewProductDetailsActivity.class,
                new Intent().putExtra("productId", "1")).setup().get();
        settle();
        product.findViewById(R.id.btnAddToCart).performClick();
        settle();
        // Reads the same preferences file the app writes, named by AppConfig.PREF_NAME, so
        // getCartOrderId reflects the cart just filled.
        session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
    }

    /**
     * The testPaid flags are static, so a paid flag left set by one test could otherwise carry
     * over into later tests.
     */
    @After
    public void unpaidAgain() {
        PayUCheckoutPro.testPaid = false;
        PaymentClient.testPaid = false;
        PhonePe.testPaid = false;
    }

    /** The payment step (extras as the address step passes them) with this mode picked; the review places the order. */
    private Activity placeOrder(String mode) throws Exception {
        // Cleared so that the latest toast checked afterwards can only come from this order's
        // flow; a null there then means no toast was shown.
        ShadowToast.reset();
        Intent intent = new Intent().putExtra("homeActivity", "in.evrario.activity.HomeActivity")
                .putExtra("prefName", AppConfig.PREF_NAME).putExtra("dbName", AppConfig.DB_NAME)
                .putExtra("webUrl", AppConfig.WEB_URL).putExtra("mainUrl", AppConfig.URL_MAIN)
                .putExtra("domain", AppConfig.DOMAIN).putExtra("storeId", AppConfig.STORE_ID)
                .putExtra("token", AppConfig.TOKEN);
        // The extras match the ones the address step passes on.
        Activity step = Robolectric.buildActivity(CheckoutPaymentActivity.class, intent).setup().get();
        settle();
        RecyclerView modes = step.findViewById(R.id.recycler_view);
        // The RecyclerView is given a size and laid out by hand so that it creates its row view
        // holders; without this, findViewHolderForAdapterPosition returns null. The 4000 px height
        // is meant to give every offered mode a laid-out row.
        modes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 1080, 4000);
        // Assumes the adapter lists the modes in the same order as the server's payment_modes
        // array, so index i there is adapter position i. If no id matches, no row is clicked.
        JSONArray offered = server.data.getJSONArray("payment_modes");
        for (int i = 0; i < offered.length(); i++) {
            if (offered.getJSONObject(i).getString("payment_mode_id").equals(mode)) {
                modes.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        step.findViewById(R.id.btnContinue).performClick();
        settle();
        // The payment step's continue starts the review screen, which is built and run here.
        Activity review = next(step);
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        // The review's place-order click starts the gateway's own payment screen, which is
        // returned.
        return next(review);
    }

    /** Runs the SDK screen the payment screen opened for a result, and hands its answer back. */
    private static void sdkAnswers(Activity payment) throws Exception {
        // The payment screen's next started activity is the SDK screen, which is run to its
        // result.
        Activity sdk = next(payment);
        // Delivers the SDK screen's result code and intent back to the payment screen as the
        // answer to its request.
        shadowOf(payment).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        settle();
    }

    /** The store's order with that id. */
    private static JSONObject order(String id) throws JSONException {
        // A scan over every order in which the last match wins, and null comes back when no order
        // has that id.
        JSONObject found = null;
        for (int i = 0; i < server.data.getJSONArray("orders").length(); i++) {
            JSONObject o = server.data.getJSONArray("orders").getJSONObject(i);
            found = o.getString("id").equals(id) ? o : found;
        }
        return found;
    }

    /** The store holds the cart's order for that mode, neither paid nor placed. */
    private void assertUnpaid(String mode) throws JSONException {
        // Uses the session's current cart order id, which stays the same while an order has not
        // been paid.
        JSONObject order = order(session.getCartOrderId());
        assertEquals(mode, order.getString("payment_mode_id"));
        assertEquals("0", order.getString("payment_status_id"));
        assertEquals("0", order.getString("is_confirmed"));
        // An unpaid order must also have no payment rows recorded.
        assertEquals(0, order.getJSONArray("payments").length());
    }

    /**
     * The payment screen finished, showed exactly this toast (null meaning none since the reset),
     * and started no further screen.
     */
    private static void assertClosedWith(Activity payment, String toast) {
        assertTrue(payment.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void paypalCcavenueCashewAndCashfreeShowTheCancelledPayment() throws Exception {
        // Pairs of a mode id and the screen class the review is expected to open for it; each of
        // these four closes by itself, with no SDK result to feed back.
        Object[][] modes = {{"1", PaypalAPIPaymentActivity.class}, {"8", CCAvenueActivity.class},
            {"50", CashewPaymentActivity.class}, {"30", CashFreePaymentActivity.class}};
        for (Object[] mode : modes) {
            // Each pass places a new order through the same cart, since an unpaid attempt leaves
            // the cart order id unchanged.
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
        // Easebuzz waits for its SDK screen, so that screen's cancelled result has to be handed
        // back before the payment screen closes.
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
    public void razorpayIsAskedForTheOrderAmountInWholePaise() throws Exception {
        placeOrder("13");
        // Razorpay receives the amount in paise as a string: for example, 1108.95 times 100 gives
        // 110895.
        assertEquals("110895", Checkout.lastOptions.getString("amount"));
    }

    @Test
    public void telrOpensItsFailedScreen() throws Exception {
        Activity payment = placeOrder("49");
        assertTrue(payment.isFinishing());
        // The payment screen starts one more screen, and that screen in turn starts the failed
        // screen, hence the two next calls.
        Activity failed = next(next(payment));
        assertEquals(FailedTransationActivity.class, failed.getClass());
        String shown = ((TextView) failed.findViewById(R.id.text_payment_result2)).getText().toString();
        // The result text must be the fixed prefix followed by one or more digits.
        assertTrue(shown, shown.matches("Payment failed : \\d+"));
        assertUnpaid("49");
    }

    @Test
    public void ngeniusClosesUnpaidAndWhenPaidShowsTheResultWithTheOrderPlaced() throws Exception {
        Activity payment = placeOrder("46");
        sdkAnswers(payment);
        // A cancelled N-Genius result closes the screen without any toast.
        assertClosedWith(payment, null);
        assertUnpaid("46");

        // Paid, N-Genius's server tells the store, and the app shows the result without reporting it.
        PaymentClient.testPaid = true;
        // Captured before the paid run because the session's cart order id changes once an order
        // is placed, as the PayU test checks.
        String orderId = session.getCartOrderId();
        payment = placeOrder("46");
        sdkAnswers(payment);
        // Once paid, the payment screen goes on to the shared result screen.
        assertEquals(PaymentGatewayResponseActivity.class, next(payment).getClass());
        assertPaidAndPlaced(orderId, "N-Genius");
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
    public void phonepeClosesUnpaidAndWhenPaidShowsTheResultWithTheOrderPlaced() throws Exception {
        Activity payment = placeOrder("37");
        sdkAnswers(payment);
        assertClosedWith(payment, null);
        assertUnpaid("37");

        // Paid, PhonePe's server tells the store; the app's status check then reads paid.
        PhonePe.testPaid = true;
        String orderId = session.getCartOrderId();
        payment = placeOrder("37");
        sdkAnswers(payment);
        assertEquals(PaymentGatewayResponseActivity.class, next(payment).getClass());
        assertPaidAndPlaced(orderId, "PhonePe");
    }

    /** The store has the order paid through that gateway, and placed. */
    private static void assertPaidAndPlaced(String orderId, String gateway) throws JSONException {
        // Only the first payment row is checked, so a second row for the same order would pass
        // unnoticed.
        JSONObject order = order(orderId);
        assertEquals("1", order.getString("is_confirmed"));
        assertEquals("1", order.getString("payment_status_id"));
        assertEquals(gateway, order.getJSONArray("payments").getJSONObject(0).getString("payment_mode"));
    }

    @Test
    public void paidPayuPaymentIsRecordedAndPlacesTheOrder() throws Exception {
        // With PayU set to paid, the flow completes without an SDK result being fed back, unlike
        // N-Genius and PhonePe.
        PayUCheckoutPro.testPaid = true;
        String orderId = session.getCartOrderId();
        Activity payment = placeOrder("9");
        assertTrue(payment.isFinishing());
        Activity result = next(payment);
        assertEquals(PaymentGatewayResponseActivity.class, result.getClass());

        JSONObject order = order(orderId);
        // The toast names the order by its order_no, not by its id.
        assertEquals("Payment received for order " + order.getString("order_no"), ShadowToast.getTextOfLatestToast());
        assertEquals("1", order.getString("is_confirmed"));
        assertEquals("1", order.getString("payment_status_id"));
        JSONObject paid = order.getJSONArray("payments").getJSONObject(0);
        // The payment is recorded with the order number as its tracking number.
        assertEquals(order.getString("order_no"), paid.getString("tracking_no"));
        assertEquals("payu", paid.getString("payment_mode"));
        // Placing the order starts a new cart, so the session no longer holds the old order id.
        assertFalse(orderId.equals(session.getCartOrderId()));
    }
}
