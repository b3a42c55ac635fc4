/*
 * Exercises a signed-in customer's order history: listing orders with their items, repeating an
 * order into the cart, cancelling one, viewing an order's details and returning a line item with a
 * reason. Every test resets server.data from the JSON file on disk, signs in through the login
 * screen and opens the list from the home screen's drawer button. The helpers do four jobs: lay a
 * RecyclerView out at a fixed size so rows can be fetched by adapter position, find an order by
 * number in server.data, answer the cancel dialog and tap a row. Assertions read both the screens
 * and the server-side JSON that the app's requests change.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.activity.OrderDetailsActivity;
import com.almebex.app.lib.activity.returns.ReturnItemStage1Activity;
import com.almebex.app.lib.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest extends StoreTest {

    /** Each test starts from the stand-in's data file, since cancel, repeat and return change it. */
    @Before
    public void freshData() throws Exception {
        // The path is relative to the directory the tests run from. Only the keys in the file are
        // copied back, so server.data stays the same object, and a key that is absent from the
        // file keeps whatever the previous test left.
        JSONObject fresh = new JSONObject(Files.readString(Path.of("stubs/server/store/store.json")));
        for (Iterator<String> it = fresh.keys(); it.hasNext(); ) {
            String key = it.next();
            server.data.put(key, fresh.get(key));
        }
    }

    /** Signs the demo customer in through the app's login screen, then opens the home screen. */
    private static HomeActivity loginHome() {
        runSplash();
        // Sign-in happens directly on a built LoginActivity, which skips the home screen's account
        // route. The fields and the button are read as the activity's own members rather than
        // looked up by id.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.inputEmail.setText("demo@shop.example");
        login.inputPassword.setText("demo123");
        login.btnLogin.performClick();
        settle();
        // The home screen is built only after sign-in, so it starts as a signed-in screen.
        // settle() runs before the drawer is used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** My Orders from the drawer: EV5002 (placed, cancellable) in row 0, EV5001 (delivered) in row 1. */
    private static OrderHistoryActivity openOrders() throws Exception {
        HomeActivity home = loginHome();
        home.findViewById(R.id.btnMyOrder).performClick();
        // The cast fails with a ClassCastException if the drawer button starts anything other than
        // the order history screen.
        return (OrderHistoryActivity) next(home);
    }

    /**
     * A RecyclerView binds view holders only for children it has laid out, so the list is first
     * measured and laid out at 1000 by 4000 pixels. A row outside that area, or a position past
     * the adapter, gives a null holder and so a NullPointerException here.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Linear search through the orders array in server.data by order_no. An unknown number fails
     * the test with an AssertionError that carries the number, instead of returning null.
     */
    private static JSONObject order(String orderNo) throws Exception {
        JSONArray orders = server.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_no").equals(orderNo)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError(orderNo);
    }

    /** Answers the cancel confirmation with Yes. */
    private static void confirmCancel(View orderRow) {
        orderRow.findViewById(R.id.btnCancelOrder).performClick();
        // The confirmation is taken as the most recent dialog, so this must run straight after the
        // cancel click with no other dialog shown in between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void historyOpensFromTheDrawer() throws Exception {
        OrderHistoryActivity orders = openOrders();
        View first = row(orders, R.id.itemRecyclerView, 0);
        assertEquals("EV5002", text(first, R.id.txtOrderNo));
        assertEquals("Order Placed", text(first, R.id.txtStatus));
        assertEquals("INR 2516.85", text(first, R.id.txtAmount));
        // Each order row nests its own item list. getChildAt(1) is the view of the second item
        // line, read as plain text in the form quantity x name.
        RecyclerView items = first.findViewById(R.id.itemsRecyclerView);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("2 x Scented Candle Set", ((TextView) items.getChildAt(1)).getText().toString());
        View second = row(orders, R.id.itemRecyclerView, 1);
        assertEquals("EV5001", text(second, R.id.txtOrderNo));
        assertEquals("Delivered", text(second, R.id.txtStatus));
    }

    @Test
    public void repeatOrderFillsTheCartAndItsCount() throws Exception {
        OrderHistoryActivity orders = openOrders();
        // Row 1 is the delivered order. Repeating it starts the cart screen and creates a cart in
        // server.data whose id the session stores.
        row(orders, R.id.itemRecyclerView, 1).findViewById(R.id.btnRepeatOrder).performClick();
        settle();

        assertEquals(CartListActivity.class.getName(),
                shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        // The cart is looked up under carts by the order id the session saved, so the line count
        // and the session's cart count describe the same cart: two lines give a count of "2".
        JSONObject cart = server.data.getJSONObject("carts").getJSONObject(session.getCartOrderId());
        assertEquals(2, cart.getJSONArray("lines").length());
        assertEquals("2", session.getCartCount());
    }

    @Test
    public void cancelOrderChangesItsStatus() throws Exception {
        OrderHistoryActivity orders = openOrders();
        confirmCancel(row(orders, R.id.itemRecyclerView, 0));

        // Cancelling rewrites the order's delivery_status_id in server.data. The row is fetched
        // again after the list refreshes; it now shows the cancelled status and hides the cancel
        // button.
        assertEquals("17", order("EV5002").getString("delivery_status_id"));
        assertEquals("Order EV5002 has been cancelled", ShadowToast.getTextOfLatestToast());
        View first = row(orders, R.id.itemRecyclerView, 0);
        assertEquals("Cancelled", text(first, R.id.txtStatus));
        assertEquals(View.GONE, first.findViewById(R.id.btnCancelOrder).getVisibility());
    }

    @Test
    public void orderThatCannotBeCancelled() throws Exception {
        OrderHistoryActivity orders = openOrders();
        // A delivered order offers no cancel at all.
        assertEquals(View.GONE, row(orders, R.id.itemRecyclerView, 1).findViewById(R.id.btnCancelOrder).getVisibility());

        // EV5002 ships while the list is open: the store refuses and the order keeps its status.
        order("EV5002").put("delivery_status_id", "3");
        // The status id in server.data was changed while the list still shows the cancel button,
        // so the click still reaches the server. The toast carries the server's refusal, and the
        // status id keeps the value set just above.
        confirmCancel(row(orders, R.id.itemRecyclerView, 0));
        assertEquals("Order EV5002 can no longer be cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("3", order("EV5002").getString("delivery_status_id"));
    }

    @Test
    public void orderDetailsShowAddressesTotalsAndTracking() throws Exception {
        OrderHistoryActivity orders = openOrders();
        // The delivered order is used because its first line still offers a return, which the next
        // two tests depend on.
        row(orders, R.id.itemRecyclerView, 1).findViewById(R.id.btnViewDetails).performClick();
        OrderDetailsActivity details = (OrderDetailsActivity) next(orders);

        View screen = details.getWindow().getDecorView();
        assertEquals("Order No. EV5001", details.txtTitle.getText().toString());
        assertEquals("12 Marine Drive, Churchgate, Mumbai, Maharashtra, India - 400001",
                text(screen, R.id.txtShippingAddress));
        assertEquals("INR 2898.00", text(screen, R.id.txtSubTotal));
        assertEquals("INR 400.00", text(screen, R.id.txtBundleDiscount));
        assertEquals(View.GONE, screen.findViewById(R.id.viewShipping).getVisibility());
        assertEquals("INR 2622.90", text(screen, R.id.txtNetAmount));
        assertEquals("Razorpay", text(screen, R.id.txtPaymentMode));
        assertEquals("DLV123456789", text(screen, R.id.tracking_no_view));
        assertEquals("BlueDart", text(screen, R.id.shipping_agency_view));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tracking_URL_lay).getVisibility());
        // The details screen keeps its line items in R.id.recycler_view; row() lays that list out
        // the same way it does the history list.
        View line = row(details, R.id.recycler_view, 0);
        assertEquals("Oxford Shirt - White", text(line, R.id.txtProductName));
        assertEquals("1 x 999.00", text(line, R.id.txtQtyRate));
        assertEquals(View.VISIBLE, line.findViewById(R.id.btnReturn).getVisibility());
    }

    @Test
    public void returnAnItemNeedsAReason() throws Exception {
        OrderHistoryActivity orders = openOrders();
        row(orders, R.id.itemRecyclerView, 1).findViewById(R.id.btnViewDetails).performClick();
        OrderDetailsActivity details = (OrderDetailsActivity) next(orders);
        row(details, R.id.recycler_view, 0).findViewById(R.id.btnReturn).performClick();
        ReturnItemStage1Activity returns = (ReturnItemStage1Activity) next(details);
        View screen = returns.getWindow().getDecorView();
        assertEquals("Oxford Shirt - White", text(screen, R.id.txtProductName));

        // No reason picked: the screen refuses and sends nothing.
        screen.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no reason must not reach the server, so the order's returns array stays
        // empty.
        settle();
        assertEquals("Please select a reason first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order("EV5001").getJSONArray("returns").length());

        // The reason list reacts to touches, not clicks, so tap() sends a down and an up at the
        // centre of row 1. Each row is a RadioButton, and row 1 turns up as reason_id "2" in the
        // stored return.
        tap(returns, R.id.itemRecyclerView, 1);
        assertTrue(((RadioButton) row(returns, R.id.itemRecyclerView, 1)).isChecked());
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        // The return is appended to the order's returns array with the line's order_product_id and
        // the chosen reason's id. The screen then starts the home screen and finishes itself.
        JSONObject entry = order("EV5001").getJSONArray("returns").getJSONObject(0);
        assertEquals("9001", entry.getString("order_product_id"));
        assertEquals("2", entry.getString("reason_id"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(returns).getNextStartedActivity().getComponent().getClassName());
        assertTrue(returns.isFinishing());

        // Shown again, the line no longer offers a return.
        OrderDetailsActivity again = Robolectric.buildActivity(OrderDetailsActivity.class, details.getIntent()).setup().get();
        settle();
        assertEquals(View.GONE, row(again, R.id.recycler_view, 0).findViewById(R.id.btnReturn).getVisibility());
    }

    @Test
    public void productWithoutAPictureCanBeReturned() throws Exception {
        // The empty medium_image is set before the list opens, so every screen built afterwards
        // loads that line with no picture. The test passes if both screens still show the
        // product's name.
        order("EV5001").getJSONArray("products").getJSONObject(0).put("medium_image", "");
        OrderHistoryActivity orders = openOrders();
        row(orders, R.id.itemRecyclerView, 1).findViewById(R.id.btnViewDetails).performClick();
        OrderDetailsActivity details = (OrderDetailsActivity) next(orders);
        View line = row(details, R.id.recycler_view, 0);
        assertEquals("Oxford Shirt - White", text(line, R.id.txtProductName));
        line.findViewById(R.id.btnReturn).performClick();
        ReturnItemStage1Activity returns = (ReturnItemStage1Activity) next(details);
        assertEquals("Oxford Shirt - White", text(returns.getWindow().getDecorView(), R.id.txtProductName));
    }

    /** A finger tap on a row of the list, as the screen's touch listener sees it. */
    private static void tap(Activity activity, int listId, int position) {
        // The coordinates come from the row's bounds after row() has laid the list out. The down
        // and up events share one position and are 50 ms apart.
        View child = row(activity, listId, position);
        RecyclerView list = activity.findViewById(listId);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
