/*
 * Checks the outstanding-bills screen reached from the account tab, where a vendor list drives a
 * bill list and a heading. Choosing another vendor refills the bills and changes the heading. The
 * two helpers are static and package-private. TallyLedgersActivityTest reuses text().
 */
package com.almebex.app.lib.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.fragment.AccountFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class OutstandingActivityTest extends StoreTest {

    /**
     * Reads a view inside the row at the given position. The row must already be laid out:
     * otherwise findViewHolderForAdapterPosition gives null and this line throws.
     */
    static String text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps an item of a list that reports taps through a touch listener. */
    static void tap(RecyclerView list, int position) {
        // Sends a down and an up at the row's centre, 50 ms apart, then settles. For example, a
        // row spanning x 0 to 1080 is hit at x 540.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void unpaidBillsOfEachVendorWithTotals() throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnOutstanding).performClick();
        Activity outstanding = next(home);

        RecyclerView vendors = outstanding.findViewById(R.id.recycler_view_vendors);
        RecyclerView bills = outstanding.findViewById(R.id.voucherRecyclerView);
        // The first vendor is selected on opening: its name heads the screen, its four bills fill
        // the list, and the last row carries its pending amount.
        assertEquals(2, vendors.getAdapter().getItemCount());
        assertEquals("Demo Traders - Mumbai", ((TextView) outstanding.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(4, bills.getAdapter().getItemCount());
        assertEquals("10-Sep-2026", text(bills, 0, R.id.txtDate));
        assertEquals("INV-2026-101", text(bills, 0, R.id.txtVchNo));
        assertEquals("53,100.00", text(bills, 3, R.id.txtPendingAmount));

        // Tapping vendor 1 refills the same bill list in place, so the RecyclerView reference
        // taken earlier now reports two bills.
        tap(vendors, 1);
        assertEquals("Demo Traders - Pune", ((TextView) outstanding.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(2, bills.getAdapter().getItemCount());
        assertEquals("INV-2026-077", text(bills, 0, R.id.txtVchNo));
    }
}
