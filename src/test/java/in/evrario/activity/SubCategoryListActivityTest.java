/*
 * Follows a category from the home screen's list down to a product list in both layouts that the
 * server's device_is_category_linear setting selects. With the setting false, the grid screen
 * groups children under named tiles and collects leaf categories in a trailing unnamed group. With
 * it true, the linear screen shows one row per child and expands a row when its image is clicked.
 * The static tap and text helpers read and touch list items by adapter position, so both need the
 * item to be laid out already.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.evrario.R;
import in.evrario.StoreTest;

/** The drawer's categories with children open the sub-category screens; their leaves open the product list. */
@RunWith(RobolectricTestRunner.class)
public class SubCategoryListActivityTest extends StoreTest {

    /**
     * The linear test sets the flag true, so it is put back to false after every test.
     */
    @After
    public void restoreTemplate() throws Exception {
        server.data.getJSONObject("template_settings").put("device_is_category_linear", false);
    }

    /** Taps item position of a list the way a finger does, for screens that listen to touches. */
    public static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
        // tapping an off-screen position throws a NullPointerException here.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so this is the item's centre in the list's
        // own coordinates; for example, an item at left 0 and 300 wide gives x = 150.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The DOWN and UP events at the same point, 50 ms apart, form a tap that touch listeners
        // see, which performClick on the item would not trigger.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Throws a ClassCastException if the view with this id is not a TextView.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static HomeActivity openHome() {
        runSplash();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    @Test
    public void gridGroupsChildrenAndItsTileOpensTheProductList() throws Exception {
        HomeActivity home = openHome();
        assertEquals("Clothing", text(home.categoryRecyclerView, 0, R.id.txtCategoryName));
        tap(home.categoryRecyclerView, 0);
        // The flag is false here, so the first category's tap must open the grid screen.
        SubCategoryGridListActivity grid = (SubCategoryGridListActivity) next(home);

        // Women's Dresses has children of its own; the leaf Men's Shirts goes to the trailing unnamed group.
        RecyclerView groups = grid.categoryRecyclerView;
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Women's Dresses", text(groups, 0, R.id.txtCategoryName));
        assertEquals("", text(groups, 1, R.id.txtCategoryName));
        // Each group item holds its own nested list; the leaf categories are read from the one
        // inside the unnamed group.
        RecyclerView leaves = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.categoryRecyclerView);
        assertEquals("Men's Shirts", text(leaves, 0, R.id.txtCategoryName));

        tap(leaves, 0);
        ProductListActivity list = (ProductListActivity) next(grid);
        // The product list takes its action bar title from the chosen category's name.
        assertEquals("Men's Shirts", list.getSupportActionBar().getTitle());
        // Men's Shirts has three products, and the first one shown is the white Oxford shirt.
        assertEquals(3, list.productRecyclerView.getAdapter().getItemCount());
        assertEquals("Oxford Shirt - White", text(list.productRecyclerView, 0, R.id.txtProductName));
    }

    @Test
    public void linearRowExpandsToItsChildrenWhichOpenTheProductList() throws Exception {
        // Switching the flag before opening home makes the first category open the linear screen
        // instead of the grid.
        server.data.getJSONObject("template_settings").put("device_is_category_linear", true);
        HomeActivity home = openHome();
        tap(home.categoryRecyclerView, 0);
        SubCategoryLinearListActivity linear = (SubCategoryLinearListActivity) next(home);

        RecyclerView rows = linear.categoryRecyclerView;
        // The linear rows capitalize each run of letters, the one after the apostrophe too.
        assertEquals("Men'S Shirts", text(rows, 0, R.id.txtCategoryName));
        assertEquals("Women'S Dresses", text(rows, 1, R.id.txtCategoryName));
        View dresses = rows.findViewHolderForAdapterPosition(1).itemView;
        // The row expands from a click on its image, not on the row; settle lets the children load
        // before they are read.
        dresses.findViewById(R.id.image).performClick();
        settle();
        RecyclerView children = dresses.findViewById(R.id.categoryRecyclerView);
        assertEquals("Party Dresses", text(children, 0, R.id.txtCategoryName));

        // Child rows respond to a plain click, unlike the home and grid lists, which are driven by
        // touch.
        children.findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductListActivity list = (ProductListActivity) next(linear);
        assertEquals("Party Dresses", list.getSupportActionBar().getTitle());
        assertEquals(1, list.productRecyclerView.getAdapter().getItemCount());
        assertEquals("Maxi Evening Dress", text(list.productRecyclerView, 0, R.id.txtProductName));
    }
}
