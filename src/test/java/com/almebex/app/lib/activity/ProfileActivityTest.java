/*
 * Checks the profile screen opened from the account tab. It loads the first customer's details,
 * saves edits to server.data and shows the saved values when opened again. The birth date is set
 * through a date picker, and both tests check that a save which never picks a date keeps the
 * stored one.
 */
package com.almebex.app.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.fragment.AccountFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends StoreTest {

    @Test
    public void editedProfileIsStoredAndShownOnReopening() throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnProfile).performClick();
        Activity profile = next(home);
        EditText firstName = profile.findViewById(R.id.input_fname);
        assertEquals("Demo", firstName.getText().toString());
        assertEquals("HDFC Bank", ((EditText) profile.findViewById(R.id.bank_name_field)).getText().toString());

        // Only the first name and mobile change. The update must finish the screen and leave
        // date_of_birth as it was on the first customer record.
        firstName.setText("Deepa");
        ((EditText) profile.findViewById(R.id.input_mobile)).setText("9000000001");
        profile.findViewById(R.id.btnUpdateProfile).performClick();
        settle();

        assertTrue(profile.isFinishing());
        JSONObject customer = server.data.getJSONArray("customers").getJSONObject(0);
        assertEquals("Deepa", customer.getString("first_name"));
        assertEquals("1990-05-14", customer.getString("date_of_birth"));
        // The profile is reopened from the same home screen, and both edits must appear in the new
        // screen's fields.
        home.findViewById(R.id.btnProfile).performClick();
        Activity reopened = next(home);
        assertEquals("Deepa", ((EditText) reopened.findViewById(R.id.input_fname)).getText().toString());
        assertEquals("9000000001", ((EditText) reopened.findViewById(R.id.input_mobile)).getText().toString());
    }

    @Test
    public void closingTheDatePickerKeepsTheBirthDate() throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnProfile).performClick();
        Activity profile = next(home);
        profile.findViewById(R.id.input_date_of_birth).performClick();
        // Cancelling the picker dialog instead of confirming it must leave the birth date
        // unchanged when the profile is then saved.
        ShadowDialog.getLatestDialog().cancel();
        profile.findViewById(R.id.btnUpdateProfile).performClick();
        settle();

        assertTrue(profile.isFinishing());
        assertEquals("1990-05-14", server.data.getJSONArray("customers").getJSONObject(0).getString("date_of_birth"));
    }
}
