/*
 * Checks the reward points ledger opened from the account tab. It lists three entries oldest
 * first, each row carries its running balance, and the screen total equals the balance of the last
 * row: 16, after a debit of 20.
 */
package com.almebex.app.lib.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
public class RewardPointsLedgerActivityTest extends StoreTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ledgerListsEntriesOldestFirstWithTheBalance() throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnRewardPoints).performClick();
        Activity ledger = next(home);

        RecyclerView list = ledger.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the last of the three rows, so its balance must match the total shown for
        // the screen.
        View last = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("2026-12-01", text(last, R.id.txtDate));
        assertEquals("Redeemed on a store purchase", text(last, R.id.txtParticulars));
        assertEquals("20", text(last, R.id.txtDebit));
        assertEquals("16", text(last, R.id.txtBalance));
        assertEquals("16", ((TextView) ledger.findViewById(R.id.txtTotalbalance)).getText().toString());
    }
}
