/*
 * Drives the categories tab from the home screen down through two category levels to a product
 * list, checking each screen's rows, titles and item counts against the test store's data. The
 * name and picture helpers read a laid-out row's text and the first pixel of its loaded image. tap
 * and next are shared with other tests and move from one screen to the one it starts.
 */
package com.almebex.app.lib.activity;

import static in.evrario.activity.SubCategoryListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.activity.HomeActivity;
import in.evrario.activity.ProductListActivity;
import in.evrario.fragment.CategoriesFragment;

/** The categories tab walks the category tree level by level down to a product list. */
@RunWith(RobolectricTestRunner.class)
public class NewCategoryListActivityTest extends StoreTest {

    /**
     * Needs the row to be laid out, since findViewHolderForAdapterPosition gives null otherwise.
     */
    private static String name(RecyclerView list, int position) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtCategoryName)).getText().toString();
    }

    /** The colour of a tile's loaded picture. */
    private static int picture(RecyclerView list, int position) {
        // The cast expects a loaded bitmap; comparing pixel (0, 0) tells two tiles' pictures
        // apart.
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgCategory);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void categoriesTabGoesDownTheTreeToAProductList() throws Exception {
        runSplash();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.action_categories).performClick();
        settle();
        CategoriesFragment tab = (CategoriesFragment) home.getSupportFragmentManager().findFragmentByTag("categories");
        // Expects three top-level categories, the first named Clothing, each with its own picture.
        assertEquals(3, tab.categoryRecyclerView.getAdapter().getItemCount());
        assertEquals("Clothing", name(tab.categoryRecyclerView, 0));
        assertNotEquals(picture(tab.categoryRecyclerView, 0), picture(tab.categoryRecyclerView, 1));

        // Clothing has children, so the tap opens the next category level.
        tap(tab.categoryRecyclerView, 0);
        NewCategoryListActivity clothing = (NewCategoryListActivity) next(home);
        RecyclerView level = clothing.findViewById(R.id.categoryRecyclerView);
        assertEquals(2, level.getAdapter().getItemCount());
        assertEquals("Women's Dresses", name(level, 1));

        tap(level, 1);
        NewCategoryListActivity dresses = (NewCategoryListActivity) next(clothing);
        // The title matches the name of the tapped row.
        assertEquals("Women's Dresses", dresses.getSupportActionBar().getTitle());
        level = dresses.findViewById(R.id.categoryRecyclerView);
        assertEquals("Party Dresses", name(level, 0));

        // Party Dresses is a leaf, so this tap opens a product list holding one product.
        tap(level, 0);
        ProductListActivity list = (ProductListActivity) next(dresses);
        assertEquals("Party Dresses", list.getSupportActionBar().getTitle());
        assertEquals(1, list.productRecyclerView.getAdapter().getItemCount());
    }
}
