/*
 * Drives search from the home screen's search box against the test server's data. In the first
 * test, typing "sum" and picking the first suggestion fills the box with the tag "Summer".
 * Searching that tag toasts a count and lists two product names, and tapping a result's name
 * starts the product details with its id. A later search uses the newly typed text. Searching an
 * empty box toasts "0 products" and leaves the grid empty.
 */
package in.evrario.activity;

import static in.evrario.activity.ProductListActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.almebex.app.lib.activity.NewProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.evrario.R;
import in.evrario.StoreTest;

/** Search from the drawer's search box: tag suggestions, then the results grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends StoreTest {

    /**
     * Runs the splash, builds a home screen and clicks its search box; whatever next(home) yields
     * is cast to SearchActivity, so the test fails with a ClassCastException if the click opens
     * some other screen.
     */
    private static SearchActivity openSearch() throws Exception {
        runSplash();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.inputSearch.performClick();
        return (SearchActivity) next(home);
    }

    @Test
    public void chosenTagSuggestionFindsItsProducts() throws Exception {
        SearchActivity search = openSearch();
        search.autoCompleteTextView.setText("sum");
        settle();
        // The suggestion list pops up under the box; the first one is picked.
        search.autoCompleteTextView.showDropDown();
        // Idling the main looper lets the dropdown post its list before a row is selected, and
        // then lets the selection land before completion.
        shadowOf(Looper.getMainLooper()).idle();
        search.autoCompleteTextView.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Completion replaces the typed "sum" with the selected suggestion's text, which is why
        // the box then reads "Summer".
        search.autoCompleteTextView.performCompletion();
        assertEquals("Summer", search.autoCompleteTextView.getText().toString());

        // Calling onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's
        // search key.
        search.autoCompleteTextView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("2 products", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Linen Casual Shirt", "Floral Summer Dress"), names(search.productRecyclerView));

        // Position 1 is "Floral Summer Dress", so the details intent is expected to carry that
        // product's id, "4".
        search.productRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtProductName).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(NewProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", details.getStringExtra("productId"));

        // New text searches for itself, not for the tag chosen before.
        search.autoCompleteTextView.setText("kit");
        settle();
        search.autoCompleteTextView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(Arrays.asList("Cast Iron Skillet", "Home Cooking Masterclass"), names(search.productRecyclerView));
    }

    @Test
    public void emptySearchShowsNoProducts() throws Exception {
        SearchActivity search = openSearch();
        // The box is never filled, so the search runs on empty text.
        search.autoCompleteTextView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("0 products", ShadowToast.getTextOfLatestToast());
        assertEquals(0, search.productRecyclerView.getAdapter().getItemCount());
    }
}
