/*
 * Checks the ledger statement screen. showRange() opens it from the account tab, fills the from
 * and to fields through their date pickers, submits and returns the voucher list. Each test then
 * reads rows through the text() helper of OutstandingActivityTest.
 */
package com.almebex.app.lib.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.fragment.AccountFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class TallyLedgersActivityTest extends StoreTest {

    /** Picks the range with the date pickers of the two fields and submits it. */
    private static RecyclerView showRange(int[] from, int[] to) throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnTallyLedgers).performClick();
        Activity ledgers = next(home);
        // Both arrays are year, month 1 to 12, then day, paired by index with the field that takes
        // them.
        int[][] dates = {from, to};
        int[] fields = {R.id.input_from_date, R.id.input_to_date};
        for (int i = 0; i < 2; i++) {
            ledgers.findViewById(fields[i]).performClick();
            // Each field's picker is taken as the latest dialog, so the fields must be filled one
            // at a time, in order.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from 0, so {2026, 10, 31} becomes updateDate(2026, 9,
            // 31).
            picker.updateDate(dates[i][0], dates[i][1] - 1, dates[i][2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper after confirming lets the chosen date reach the field before
            // the next picker opens.
            ShadowLooper.idleMainLooper();
        }
        ledgers.findViewById(R.id.btnDateSubmit).performClick();
        settle();
        // Both ranges show the same first ledger, so its heading is checked once here for every
        // test.
        assertEquals("Demo Traders - Mumbai", ((TextView) ledgers.findViewById(R.id.txtHeading)).getText().toString());
        return ledgers.findViewById(R.id.voucherRecyclerView);
    }

    private static String text(RecyclerView list, int position, int id) {
        return OutstandingActivityTest.text(list, position, id);
    }

    @Test
    public void vouchersOfTheRangeBetweenOpeningAndClosingBalance() throws Exception {
        RecyclerView list = showRange(new int[] {2026, 1, 1}, new int[] {2026, 10, 31});

        // Opening balance, five vouchers, subtotal, closing balance, total.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("Opening Balance", text(list, 0, R.id.txtParticular));
        assertEquals("01-Jan-2026", text(list, 0, R.id.txtDate));
        assertEquals("5,000.00", text(list, 0, R.id.txtDebit));
        assertEquals("S-0012", text(list, 1, R.id.txtVchNo));
        assertEquals("15-Jan-2026", text(list, 1, R.id.txtDate));
    }

    @Test
    public void rangeWithNoVouchersShowsOnlyTheBalances() throws Exception {
        // No vouchers fall between November and December 2025, so only balance rows remain. The
        // closing balance is dated on the range's last day and carries 5,000.00.
        RecyclerView list = showRange(new int[] {2025, 11, 1}, new int[] {2025, 12, 31});

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Opening Balance", text(list, 0, R.id.txtParticular));
        assertEquals("Closing Balance", text(list, 1, R.id.txtParticular));
        assertEquals("31-Dec-2025", text(list, 1, R.id.txtDate));
        assertEquals("5,000.00", text(list, 1, R.id.txtCredit));
    }
}
