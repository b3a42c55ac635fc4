/*
 * Signs in through the login test's helper, then opens the account tab of a new home screen. Each
 * account entry is clicked in turn and must start its screen, with the expected extras. Logout
 * must clear the session and the local user details and lead back to a home screen that asks for
 * nothing further. A second test turns the store's referral setting off and expects the referral
 * entry to be hidden. The accountTab helpers are public so other tests can reach the account tab
 * the same way.
 */
package in.evrario.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.almebex.app.lib.activity.OutstandingActivity;
import com.almebex.app.lib.activity.ProfileActivity;
import com.almebex.app.lib.activity.RewardPointsLedgerActivity;
import com.almebex.app.lib.activity.TallyLedgersActivity;
import com.almebex.app.lib.activity.referral.ReferralActivity;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.activity.AddressesActivity;
import in.evrario.activity.HomeActivity;
import in.evrario.activity.LoginActivityTest;
import in.evrario.activity.OrderHistoryActivity;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends StoreTest {

    /**
     * Uses the demo account, whose customer id the tests below expect to be "1".
     */
    public static Activity accountTab() throws Exception {
        return accountTab("demo@shop.example", "demo123");
    }

    /** Signs in, then opens the account tab of a new home screen. */
    public static Activity accountTab(String email, String password) throws Exception {
        LoginActivityTest.signIn(email, password);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // Clicking the action_account view switches home to the account tab; settle lets the tab
        // finish building before its buttons are looked up.
        home.findViewById(R.id.action_account).performClick();
        settle();
        return home;
    }

    @Test
    public void eachEntryOpensItsScreenAndLogoutForgetsTheCustomer() throws Exception {
        Activity home = accountTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnReferral).getVisibility());
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
        // new entry needs its class at the same index.
        int[] entries = {R.id.btnProfile, R.id.btnAddresses, R.id.btnOrders, R.id.btnRewardPoints, R.id.btnReferral,
                R.id.btnOutstanding, R.id.btnTallyLedgers};
        Class<?>[] screens = {ProfileActivity.class, AddressesActivity.class, OrderHistoryActivity.class,
                RewardPointsLedgerActivity.class, ReferralActivity.class, OutstandingActivity.class, TallyLedgersActivity.class};
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // Index 0 is the profile screen, which gets the main URL; indexes 3 and 4, reward points
        // and referral, get the signed-in customer's id.
        assertEquals(AppConfig.URL_MAIN, started[0].getStringExtra("mainUrl"));
        assertEquals("1", started[3].getStringExtra("customerId"));
        assertEquals("1", started[4].getStringExtra("customerId"));

        home.findViewById(R.id.btnLogout).performClick();
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME).isLoggedIn());
        assertTrue(new SQLiteHandler(RuntimeEnvironment.getApplication(), AppConfig.DB_NAME).getUserDetails().isEmpty());
        // After logout, next(home) must yield a home screen, meaning the user lands back on home
        // rather than on a sign-in screen.
        Activity back = next(home);
        assertTrue(back instanceof HomeActivity);
        assertNull(shadowOf(back).getNextStartedActivity()); // back on the home tab, no sign-in asked
    }

    @Test
    public void referralEntryIsHiddenWhenTheStoreHasReferralOff() throws Exception {
        // The try/finally turns referral back on even when the assertion fails, so the change does
        // not outlast this test.
        server.data.getJSONObject("store").getJSONObject("referral").put("enabled", false);
        try {
            assertEquals(View.GONE, accountTab().findViewById(R.id.btnReferral).getVisibility());
        } finally {
            server.data.getJSONObject("store").getJSONObject("referral").put("enabled", true);
        }
    }
}
