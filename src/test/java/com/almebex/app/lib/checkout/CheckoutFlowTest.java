/*
 * Walks checkout from the cart through delivery type, then a saved or new home-delivery address or
 * a pickup store, then a payment mode, then a review that asks for an OTP with cash on delivery.
 * Each test starts from signedInWithOneShirt(), which restores the address list, signs in and puts
 * one cart with one line into server.data. cart() reads that cart back so tests can check what
 * each step wrote. row() forces a layout so that list rows exist before they are clicked.
 */
package com.almebex.app.lib.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.CashonDeliveryActivity;
import com.almebex.app.lib.payment.razorpay.RazorpayPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.evrario.StoreTest;
import in.evrario.activity.CartListActivity;
import in.evrario.activity.LoginActivity;
import in.evrario.app.AppConfig;

/** Checkout from the cart: delivery type, home-delivery address, store pickup, payment step, review with OTP. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest extends StoreTest {

    /**
     * Text copy of customer_addresses taken at the first set-up in this class. It is static, so it
     * outlives each test instance and stays the untouched original after tests change the list.
     */
    private static String savedAddresses;
    /**
     * Session of the signed-in customer, read in set-up for its login state and cart session id.
     */
    private SessionManager session;

    /** Set-up by the splash screen, the demo customer signed in, one Oxford shirt (M) in the cart. */
    @Before
    public void signedInWithOneShirt() throws Exception {
        // Only the first set-up fills savedAddresses. Each later set-up puts back a new JSONArray
        // parsed from that text, so addresses removed or added by an earlier test do not carry
        // over.
        if (savedAddresses == null) {
            savedAddresses = server.data.getJSONArray("customer_addresses").toString();
        }
        server.data.put("customer_addresses", new JSONArray(savedAddresses));
        runSplash();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        // Everything after this needs a signed-in session. If sign-in fails, the test stops here
        // before any checkout screen opens.
        assertTrue(session.isLoggedIn());
        // Replaces carts with a single cart 7001, tied to this session's cart session id and
        // customer 1. It holds one line: variant 1002, quantity 1. The totals and product rows
        // checked later come from this line.
        server.data.put("carts", new JSONObject().put("7001", new JSONObject().put("order_id", "7001")
                .put("session_id", session.getCartSessionId()).put("customer_id", "1").put("currency_id", "1")
                .put("lines", new JSONArray().put(new JSONObject().put("id", "1").put("product_id", "1")
                        .put("product_variant_id", "1002").put("quantity", 1)))));
    }

    /**
     * Reads cart 7001 from server.data on every call, so each assertion sees what the latest step
     * stored there.
     */
    private JSONObject cart() throws Exception {
        return server.data.getJSONObject("carts").getJSONObject("7001");
    }

    /**
     * Unlike the trimmed helper of the product tests, this returns the text exactly as shown.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of a list, laid out once the list has it (a slow answer gets more time). */
    private static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        RecyclerView.ViewHolder holder = null;
        // Makes up to five attempts. Each one forces a measure and a layout at exactly 1080 by
        // 1920 pixels, then looks for the holder. From the second attempt on, settle() runs first,
        // so rows that wait on an answer can arrive. If all five attempts find nothing, holder
        // stays null and the return throws a NullPointerException.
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

    /** The cart's Checkout button (the store offers pickup) opens the delivery type screen. */
    private Activity deliveryType() throws Exception {
        // Opens a fresh cart screen for the cart made in set-up and clicks Checkout. The started
        // screen must be the delivery type step.
        Activity cartScreen = Robolectric.buildActivity(CartListActivity.class).setup().get();
        settle();
        cartScreen.findViewById(R.id.btnContinue).performClick();
        Activity type = next(cartScreen);
        assertTrue(type instanceof CheckoutTypeActivity);
        return type;
    }

    /** The payment step the address step opened, continued with the mode the checkout holds. */
    private static Activity reviewAfterPayment(Activity addressStep) throws Exception {
        // Expects the payment step, continues without choosing a mode so the one the checkout
        // already holds is kept, and returns the screen that starts.
        Activity payment = next(addressStep);
        assertTrue(payment instanceof CheckoutPaymentActivity);
        payment.findViewById(R.id.btnContinue).performClick();
        settle();
        return next(payment);
    }

    @Test
    public void deliveryTypeShowsTheTotalAndBothModes() throws Exception {
        Activity type = deliveryType();
        // The delivery type step shows the cart total, INR 1048.95, and both modes. The
        // home-delivery button leads to the address step, as does its card in the next test.
        assertEquals("INR 1048.95", text(type, R.id.txtAmount));
        assertEquals("Home Delivery", text(type, R.id.txtDelivery));
        assertEquals("Store Pickup", text(type, R.id.txtStorePickup));
        type.findViewById(R.id.btnHomeDelivery).performClick();
        assertTrue(next(type) instanceof CheckoutAddressActivity);
    }

    @Test
    public void homeDeliveryTakesTheChosenSavedAddressToTheReview() throws Exception {
        Activity type = deliveryType();
        type.findViewById(R.id.btnCardHomeDelivery).performClick();
        Activity address = next(type);
        // Row 1 is the second saved address. After Continue it is stored as customer_address_id
        // "2", with delivery mode "2".
        row(address, R.id.addressRecyclerView, 1).performClick();
        address.findViewById(R.id.btnContinue).performClick();
        settle();

        JSONObject checkout = cart().getJSONObject("checkout");
        assertEquals("2", checkout.getString("customer_address_id"));
        assertEquals("2", cart().getString("delivery_mode_id"));
        Activity review = reviewAfterPayment(address);
        assertTrue(review instanceof CheckoutReviewActivity);
        String shipping = text(review, R.id.txtShippingAddress);
        assertTrue(shipping, shipping.startsWith("5th floor, 8 MG Road, Camp, Pune"));
        // home delivery below the free-delivery amount pays the delivery charge
        assertEquals("INR 60.00", text(review, R.id.txtShipping));
    }

    @Test
    public void withNoSavedAddressContinueIsRefusedAndOneIsAddedAtCheckout() throws Exception {
        JSONArray addresses = server.data.getJSONArray("customer_addresses");
        // Removes every address of customer 1, walking from the end so that a removal never shifts
        // entries not yet visited. For example, with matches at 0 and 2, index 2 goes first and
        // index 0 is still at 0.
        for (int i = addresses.length() - 1; i >= 0; i--) {
            if (addresses.getJSONObject(i).getString("customer_id").equals("1")) {
                addresses.remove(i);
            }
        }
        Activity type = deliveryType();
        type.findViewById(R.id.btnHomeDelivery).performClick();
        // The intent is only peeked, and the address screen is built here with its own controller,
        // so it can be paused and resumed after the add-address screen closes.
        Intent toAddress = shadowOf(type).peekNextStartedActivity();
        ActivityController<? extends Activity> addressScreen = Robolectric.buildActivity(
                Class.forName(toAddress.getComponent().getClassName()).asSubclass(Activity.class), toAddress).setup();
        settle();
        Activity address = addressScreen.get();
        // With no address, the empty message shows, and Continue raises a toast without writing a
        // checkout into the cart.
        assertEquals(View.VISIBLE, address.findViewById(R.id.txtEmpty).getVisibility());
        address.findViewById(R.id.btnContinue).performClick();
        settle();
        assertEquals("Please select a delivery address", ShadowToast.getTextOfLatestToast());
        assertFalse(cart().has("checkout"));

        address.findViewById(R.id.btnAddAddress).performClick();
        Activity add = next(address);
        assertTrue(add instanceof CheckoutAddAddressActivity);
        ((EditText) add.findViewById(R.id.input_fname)).setText("Demo");
        ((EditText) add.findViewById(R.id.input_lname)).setText("Shopper");
        ((EditText) add.findViewById(R.id.input_mobile)).setText("9876500001");
        ((EditText) add.findViewById(R.id.input_address)).setText("3 Church Street");
        ((EditText) add.findViewById(R.id.input_postcode)).setText("560001");
        pick(add, R.id.input_type, "Home");
        pick(add, R.id.input_country, "India");
        pick(add, R.id.input_state, "Karnataka");
        pick(add, R.id.input_city, "Bengaluru");
        ((CheckBox) add.findViewById(R.id.checkBilling)).setChecked(true);
        add.findViewById(R.id.btnSaveAddress).performClick();
        settle();
        assertTrue(add.isFinishing());

        // Pausing and resuming the address screen stands in for returning to it. The new address
        // must then be row 0, already selected.
        addressScreen.pause().resume();
        settle();
        View saved = row(address, R.id.addressRecyclerView, 0);
        assertTrue(((RadioButton) saved.findViewById(R.id.radio)).isChecked());
        assertTrue(((TextView) saved.findViewById(R.id.txtAddress)).getText().toString().startsWith("3 Church Street, Bengaluru"));
    }

    /** Taps a picker field and chooses label in the list it opens. */
    private static void pick(Activity a, int field, String label) {
        // Clicks the field, finds the ListView inside the dialog it opened and clicks every entry
        // whose text equals label. The field must then show label, so a label missing from the
        // list fails the final assert.
        a.findViewById(field).performClick();
        settle();
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
        assertEquals(label, ((TextView) a.findViewById(field)).getText().toString());
    }

    private static ListView listIn(View v) {
        // Depth-first search that returns the first ListView under v, v included. A leaf that is
        // not a ListView, or a group without one, gives null, and pick() would then throw on its
        // next call.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void storePickupAndTheChosenPaymentModeReachTheReviewAndItsPaymentScreen() throws Exception {
        Activity type = deliveryType();
        type.findViewById(R.id.btnStorePickUp).performClick();
        Activity pickup = next(type);
        assertTrue(pickup instanceof CheckoutPickupActivity);
        // Entry 1 of store_addresses is expected as row 1. Choosing it stores its id as the pickup
        // address and sets delivery mode "3".
        JSONObject store = server.data.getJSONArray("store_addresses").getJSONObject(1);
        View storeRow = row(pickup, R.id.addressRecyclerView, 1);
        assertEquals(store.getString("store_name"), ((TextView) storeRow.findViewById(R.id.txtName)).getText().toString());
        storeRow.performClick();
        pickup.findViewById(R.id.btnContinue).performClick();
        settle();

        assertEquals(store.getString("id"), cart().getJSONObject("checkout").getString("store_pickup_address_id"));
        assertEquals("3", cart().getString("delivery_mode_id"));
        Activity payment = next(pickup);
        assertTrue(payment instanceof CheckoutPaymentActivity);
        // On the payment step, row 0 is cash on delivery and is checked by default. Row 2 is
        // picked instead and stored as payment mode "13".
        View cod = row(payment, R.id.recycler_view, 0);
        assertEquals("Cash on Delivery", ((TextView) cod.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((RadioButton) cod.findViewById(R.id.radio)).isChecked());
        View razorpay = row(payment, R.id.recycler_view, 2);
        assertEquals("Razorpay", ((TextView) razorpay.findViewById(R.id.txtTitle)).getText().toString());
        razorpay.performClick();
        payment.findViewById(R.id.btnContinue).performClick();
        settle();

        assertEquals("13", cart().getString("payment_mode_id"));
        Activity review = next(payment);
        assertTrue(review instanceof CheckoutReviewActivity);
        // Store pickup has no delivery charge, so the review shows FREE and the same net amount as
        // the payment step. Placing the order then opens the online payment screen.
        assertEquals("FREE", text(review, R.id.txtShipping));
        assertEquals(text(payment, R.id.txtAmount), text(review, R.id.txtNetAmount));
        assertEquals("Razorpay", text(review, R.id.txtPaymentMode));
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        assertTrue(next(review) instanceof RazorpayPaymentActivity);
    }

    @Test
    public void theChosenPickupStoreStaysCheckedWhenTheSearchNarrowsTheList() throws Exception {
        Activity type = deliveryType();
        type.findViewById(R.id.btnStorePickUp).performClick();
        Activity pickup = next(type);
        JSONObject store = server.data.getJSONArray("store_addresses").getJSONObject(1);
        row(pickup, R.id.addressRecyclerView, 1).performClick();
        ((EditText) pickup.findViewById(R.id.inputSearch)).setText(store.getString("city_name"));
        settle();

        View storeRow = row(pickup, R.id.addressRecyclerView, 0);
        assertEquals(store.getString("store_name"), ((TextView) storeRow.findViewById(R.id.txtName)).getText().toString());
        assertTrue(((RadioButton) storeRow.findViewById(R.id.radio)).isChecked());
    }

    @Test
    public void reviewRefusesAWrongOtpAndPlacesTheOrderWithTheRightOne() throws Exception {
        Activity type = deliveryType();
        type.findViewById(R.id.btnHomeDelivery).performClick();
        Activity address = next(type);
        // Continue is pressed without clicking a row, and the flow still reaches the review with
        // cash on delivery.
        address.findViewById(R.id.btnContinue).performClick();
        settle();
        Activity review = reviewAfterPayment(address);

        assertEquals("Cash on Delivery", text(review, R.id.txtPaymentMode));
        assertEquals("Confirm Order", text(review, R.id.btnPlaceOrder));
        View product = row(review, R.id.recycler_view, 0);
        assertTrue(((TextView) product.findViewById(R.id.txtProductName)).getText().toString().contains("Oxford Shirt - White"));
        assertEquals(View.VISIBLE, review.findViewById(R.id.otpLayout).getVisibility());
        // The code sent is read from the cart's otp record, and orders counts the stored orders
        // before any attempt.
        String code = cart().getJSONObject("otp").getString("code");
        int orders = server.data.getJSONArray("orders").length();

        ((EditText) review.findViewById(R.id.inputOtp)).setText(code.equals("0000") ? "1111" : "0000");
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        assertEquals("The OTP you entered is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.data.getJSONArray("orders").length());

        ((EditText) review.findViewById(R.id.inputOtp)).setText(code);
        review.findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        assertTrue(next(review) instanceof CashonDeliveryActivity);
    }

    @Test
    public void theOtpSentStaysValidWhenTheReviewComesBack() throws Exception {
        Activity type = deliveryType();
        type.findViewById(R.id.btnHomeDelivery).performClick();
        Activity address = next(type);
        address.findViewById(R.id.btnContinue).performClick();
        settle();
        Activity payment = next(address);
        payment.findViewById(R.id.btnContinue).performClick();
        settle();
        // The review is built with its own controller from the intent the payment step started, so
        // the test can pause and resume it.
        ActivityController<CheckoutReviewActivity> review = Robolectric.buildActivity(CheckoutReviewActivity.class,
                shadowOf(payment).getNextStartedActivity()).setup();
        settle();
        String code = cart().getJSONObject("otp").getString("code");

        // the customer leaves to read the SMS and comes back
        review.pause().resume();
        // After the resume, the code read before must still be accepted, so coming back must not
        // invalidate it.
        settle();
        ((EditText) review.get().findViewById(R.id.inputOtp)).setText(code);
        review.get().findViewById(R.id.btnPlaceOrder).performClick();
        settle();
        assertTrue(next(review.get()) instanceof CashonDeliveryActivity);
    }
}
