/*
 * Checks the referral screen, opened from the account tab, for two customers. One already has a
 * code and can open its earnings ledger and the policy page in a web screen; the other can apply.
 * openReferral() signs in with the given credentials through AccountFragmentTest.accountTab and
 * clicks the referral button.
 */
package com.almebex.app.lib.activity.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.fragment.AccountFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest extends StoreTest {

    private static Activity openReferral(String email, String password) throws Exception {
        Activity home = AccountFragmentTest.accountTab(email, password);
        home.findViewById(R.id.btnReferral).performClick();
        return next(home);
    }

    @Test
    public void partnerSeesTheCodeAndOpensTheEarningsLedger() throws Exception {
        Activity referral = openReferral("demo@shop.example", "demo123");
        // The first customer is a partner: the screen is titled, its referral container shows, and
        // it holds the code DEMO100.
        assertEquals("Refer and Earn", ((AppCompatActivity) referral).getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, referral.findViewById(R.id.referral_container_layout).getVisibility());
        assertEquals("DEMO100", ((TextView) referral.findViewById(R.id.referral_code_field)).getText().toString());

        // The ledger link opens a web screen whose WebView loads the earnings page for customer 1.
        // The loaded URL is read from the Robolectric shadow.
        referral.findViewById(R.id.ledger_url_link).performClick();
        Activity web = next(referral);
        assertEquals("My referral earnings", ((AppCompatActivity) web).getSupportActionBar().getTitle().toString());
        assertEquals("https://www.shop.example/referral/ledger?customer=1",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The banner image opens another web screen, taken from the same referral screen, on the
        // policy page.
        referral.findViewById(R.id.ref_banner_image).performClick();
        assertEquals("https://www.shop.example/pages/referral-policy",
                shadowOf((WebView) next(referral).findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void applyingRegistersTheCustomerForReview() throws Exception {
        Activity referral = openReferral("asha@shop.example", "asha123");
        View apply = referral.findViewById(R.id.apply_for_referral_btn);
        // The second customer has no code yet, so the apply button is visible.
        assertEquals(View.VISIBLE, apply.getVisibility());

        apply.performClick();
        settle();

        // After applying, a message replaces the hidden button, and the second customer record in
        // server.data gets referral_state "2".
        assertEquals("Thank you! Your referral application is under review.",
                ((TextView) referral.findViewById(R.id.referral_error_text_field)).getText().toString());
        assertEquals(View.GONE, apply.getVisibility());
        assertEquals("2", server.data.getJSONArray("customers").getJSONObject(1).getString("referral_state"));
    }
}
