/*
 * Robolectric tests for the address book screen reached from the account tab, which lists saved
 * addresses, adds one through the add form and edits one through the update screen. Each test
 * opens the list with openAddresses and drives the forms with type and pick. It then checks both
 * the JSON the server holds under customer_addresses and the rows the RecyclerView shows after a
 * pause and resume. The pick and find helpers read the choice list from the dialog a picker field
 * opens, taking the latest dialog ShadowDialog recorded.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.fragment.AccountFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class AddressesActivityTest extends StoreTest {

    /**
     * Opens the list as a user would: clicks the Addresses button on the account tab, then builds
     * the intent that click started into a live AddressesActivity. The controller is returned so a
     * test can pause and resume it to make the list load again.
     */
    private static ActivityController<AddressesActivity> openAddresses() throws Exception {
        Activity home = AccountFragmentTest.accountTab();
        home.findViewById(R.id.btnAddresses).performClick();
        ActivityController<AddressesActivity> addresses =
                Robolectric.buildActivity(AddressesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        return addresses;
    }

    private static String row(Activity addresses, int position, int id) {
        RecyclerView list = addresses.findViewById(R.id.addressRecyclerView);
        // Scrolling first makes the RecyclerView bind a holder for a row that may be off screen;
        // without it findViewHolderForAdapterPosition can return null and the chained call throws.
        list.scrollToPosition(position);
        settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a picker field and the named entry in the list it shows. */
    private static void pick(Activity a, int id, String name) {
        a.findViewById(id).performClick();
        settle();
        // The picker shows its choices in a dialog, and the newest dialog shown is the one this
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        // Each adapter item's toString is compared with the name and every match is clicked; a
        // name not listed clicks nothing and raises no error here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /**
     * Depth-first search of the dialog's view tree for the first ListView; it returns null if
     * there is none, and pick then throws a NullPointerException.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check in the loop condition stops at leaf views before the cast, so only
        // ViewGroups are searched into.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Fills the add-address form with shipping data only ("billing same as shipping"). */
    private static Activity fillNewAddress(Activity addresses) throws Exception {
        addresses.findViewById(R.id.btnAddAddress).performClick();
        Activity add = next(addresses);
        type(add, R.id.input_fname, "Ravi");
        type(add, R.id.input_lname, "Kumar");
        type(add, R.id.input_mobile, "9811122233");
        pick(add, R.id.input_type, "Office");
        type(add, R.id.input_address, "44 Park Street");
        pick(add, R.id.input_country, "India");
        pick(add, R.id.input_state, "Maharashtra");
        pick(add, R.id.input_city, "Mumbai");
        type(add, R.id.input_postcode, "400002");
        ((CheckBox) add.findViewById(R.id.checkBillingShippingSame)).setChecked(true);
        // The form is returned unsaved so each test can save it as is or change a field first.
        return add;
    }

    @Test
    public void addedAddressIsSavedAndListed() throws Exception {
        ActivityController<AddressesActivity> controller = openAddresses();
        Activity addresses = controller.get();
        RecyclerView list = addresses.findViewById(R.id.addressRecyclerView);
        // The list starts with the two addresses already in the server's data.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("12 Marine Drive, Churchgate, Mumbai, Maharashtra, India - 400001", row(addresses, 0, R.id.txtAddress));

        Activity add = fillNewAddress(addresses);
        add.findViewById(R.id.btnSaveAddress).performClick();
        settle();

        assertTrue(add.isFinishing());
        JSONArray saved = server.data.getJSONArray("customer_addresses");
        // A new address is appended, so it is read from the last entry.
        JSONObject a = saved.getJSONObject(saved.length() - 1);
        assertEquals("44 Park Street", a.getString("shipping_address"));
        // The Office type picked in the form is stored as type id 2, and with billing the same as
        // shipping the shipping city is also sent as payment_city.
        assertEquals("2", a.getString("shipping_address_type_id"));
        assertEquals("Mumbai", a.getString("payment_city"));
        // Adding does not move the default: the new entry has is_default 0 while entry 0 keeps 1.
        assertEquals("0", a.getString("is_default"));
        assertEquals("1", saved.getJSONObject(0).getString("is_default"));
        // Pausing and resuming the list screen makes it read the addresses again, so a third row
        // exists to read.
        controller.pause().resume();
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", row(addresses, 2, R.id.txtName));
    }

    @Test
    public void editedAddressIsStoredAndListed() throws Exception {
        ActivityController<AddressesActivity> controller = openAddresses();
        Activity addresses = controller.get();
        RecyclerView list = addresses.findViewById(R.id.addressRecyclerView);
        // Row 1 is the second, non-default address; its Edit button opens the update screen filled
        // from that entry.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnEdit).performClick();
        Activity update = next(addresses);
        assertTrue(update instanceof UpdateAddressActivity);
        EditText address = update.findViewById(R.id.input_address);
        assertEquals("5th floor, 8 MG Road, Camp", address.getText().toString());
        assertEquals("Pune", ((EditText) update.findViewById(R.id.input_city)).getText().toString());

        address.setText("9th floor, 8 MG Road, Camp");
        update.findViewById(R.id.btnSaveAddress).performClick();
        settle();

        assertTrue(update.isFinishing());
        // The edit rewrites entry 1 in place rather than appending, and the city and default flag
        // keep their stored values.
        JSONObject stored = server.data.getJSONArray("customer_addresses").getJSONObject(1);
        assertEquals("9th floor, 8 MG Road, Camp", stored.getString("shipping_address"));
        assertEquals("Pune", stored.getString("shipping_city"));
        assertEquals("0", stored.getString("is_default"));
        assertEquals("1", server.data.getJSONArray("customer_addresses").getJSONObject(0).getString("is_default"));
        controller.pause().resume();
        settle();
        // Only the start is compared, because the row joins address, city, state, country and
        // postcode, as the first row's text shows above.
        assertTrue(row(addresses, 1, R.id.txtAddress).startsWith("9th floor, 8 MG Road, Camp, Pune"));
    }

    @Test
    public void emptyPostcodeIsRefusedByTheForm() throws Exception {
        Activity add = fillNewAddress(openAddresses().get());
        // A single space is refused as if the field were empty, so the check does not count
        // whitespace as a postcode.
        type(add, R.id.input_postcode, " ");
        // Counted before saving so the last assertion can show no address was stored.
        int before = server.data.getJSONArray("customer_addresses").length();
        add.findViewById(R.id.btnSaveAddress).performClick();
        settle();

        assertEquals(add.getString(R.string.err_msg_postcode),
                ((TextInputLayout) add.findViewById(R.id.input_layout_postcode)).getError().toString());
        assertEquals(before, server.data.getJSONArray("customer_addresses").length());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editedAddressInACountryWithoutStatesTakesTypedStateAndCity() throws Exception {
        // Adds a country with an empty states array to the server's data before the screen loads
        // its countries.
        server.data.getJSONArray("countries").put(new JSONObject().put("id", "150").put("country_name", "Nepal")
                .put("country_code", "NP").put("states", new JSONArray()));
        Activity addresses = openAddresses().get();
        RecyclerView list = addresses.findViewById(R.id.addressRecyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnEdit).performClick();
        Activity update = next(addresses);
        pick(update, R.id.input_country, "Nepal");

        // With no states to choose from, both state and city fields must accept typed text:
        // focusable and of the text input class.
        for (int id : new int[] {R.id.input_state, R.id.input_city}) {
            EditText field = update.findViewById(id);
            assertTrue(field.isFocusable());
            // The mask keeps only the class bits, so variation flags set on the field do not
            // change the comparison.
            assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        }
    }
}
