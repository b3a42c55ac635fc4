/*
 * Edits one saved address through the library's address form, supplying this store's endpoint,
 * domain, store id, token, preference file and database, plus the signed-in customer's id and
 * email read from the local database. onCreate fills these fields after super.onCreate and before
 * the dialog opens and getCustomerShippingData runs. onClick routes taps on the form. Each state
 * or city picker opens only when its parent field has text and its list holds entries, with false
 * choosing the shipping fields and true the billing ones. The save button goes to submitForm.
 */
package in.evrario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

import java.util.HashMap;

/**
 * Store-specific screen for editing the saved address given in the "addressId" extra: the library
 * base supplies the form, and this subclass feeds it this app's endpoint, store and customer.
 */
public class UpdateAddressActivity extends com.almebex.app.lib.activity.UpdateAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the launching intent has no "addressId" extra.
        addressId = getIntent().getStringExtra("addressId");
        mainUrl = AppConfig.URL_MAIN;
        domain = AppConfig.DOMAIN;
        webUrl = AppConfig.WEB_URL;
        storeId = AppConfig.STORE_ID;
        token = AppConfig.TOKEN;
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);

        // Read once here; both values come from the locally stored user, so a missing key gives
        // null.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        // The company GSTIN block follows the store setting kept in the session.
        if (session.isShowGstin()) {
            layoutCompanyGSTIN.setVisibility(View.VISIBLE);
        } else {
            layoutCompanyGSTIN.setVisibility(View.GONE);
        }

        // Same order as the base's AsyncronusTask (master lists first, then the saved address),
        // run on the main thread because both loaders touch views. The dialog is closed by the
        // address response.
        pDialog.show();
        getCustomerShippingData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_type) {
            showAddressTypeSpinner();
        } else if (v.getId() == R.id.input_city) {
            // An empty state field gets a toast; a filled one with an empty cityList makes the tap
            // do nothing at all, with no toast.
            if (inputState.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select state first", Toast.LENGTH_SHORT).show();
            } else {
                if (cityList.size() > 0)
                    showCitySpinner(false);
            }
        } else if (v.getId() == R.id.billing_input_city) {
            // The billing city follows the same rule against the billing state and
            // billingCityList, passing true to the shared picker.
            if (billingState.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select state first", Toast.LENGTH_SHORT).show();
            } else {
                if (billingCityList.size() > 0)
                    showCitySpinner(true);
            }
        } else if (v.getId() == R.id.input_state) {
            // Same rule one level up: the country field must be filled before the state picker
            // opens, and an empty stateList is silent.
            if (inputCountry.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select country first", Toast.LENGTH_SHORT).show();
            } else {
                if (stateList.size() > 0)
                    showStateSpinner(false);
            }
        } else if (v.getId() == R.id.billing_input_state) {
            if (billingCountry.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select country first", Toast.LENGTH_SHORT).show();
            } else {
                if (billingStateList.size() > 0)
                    showStateSpinner(true);
            }
        } else if (v.getId() == R.id.input_country) {
            // Country pickers have no precondition, since they head the country, state, city
            // chain.
            showCountrySpinner(false);
        } else if (v.getId() == R.id.billing_input_country) {
            showCountrySpinner(true);
        } else if (v.getId() == R.id.btnSaveAddress) {
            submitForm();
        }
    }
}
