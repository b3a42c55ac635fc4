/*
 * Sets up the inherited add-address screen for this app. After the superclass runs, it fills the
 * inherited connection fields from AppConfig, opens the session and local database under this
 * app's names, and loads the customer's id and email from the stored user record. It shows or
 * hides the GSTIN section from a session flag. Taps on the picker fields follow a cascade: country
 * has no prerequisite, state needs a country and city needs a state. The save button passes
 * control to the inherited submitForm.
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

public class AddAddressActivity extends com.almebex.app.lib.activity.AddAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every use of mContext and of the inherited views below comes after this call.
        super.onCreate(savedInstanceState);
        // This defaults to false when the extra is absent. AddressesActivity sends true only when
        // the customer has no saved address, and the value becomes the initial state of
        // checkDefault.
        isDefault = getIntent().getBooleanExtra("isDefault", false);
        mainUrl = AppConfig.URL_MAIN;
        domain = AppConfig.DOMAIN;
        webUrl = AppConfig.WEB_URL;
        storeId = AppConfig.STORE_ID;
        token = AppConfig.TOKEN;
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);

        // Only the customerId and customerEmail keys are read, and a key that is absent gives null
        // from HashMap.get.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        if (session.isShowGstin()){
            layoutCompanyGSTIN.setVisibility(View.VISIBLE);
        } else {
            layoutCompanyGSTIN.setVisibility(View.GONE);
        }

        // This call comes after the connection fields and the customer id are set.
        getCustomerShippingData();
        checkDefault.setChecked(isDefault);
    }

    @Override
    public void onClick(View v) {
        // A picker opens only when its parent field has text. For example, tapping city with an
        // empty state shows a toast. With a state chosen but an empty cityList, the tap does
        // nothing.
        if (v.getId() == R.id.input_type) {
            showAddressTypeSpinner();
        } else if (v.getId() == R.id.input_city) {
            if (inputState.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select state first", Toast.LENGTH_SHORT).show();
            } else {
                if (cityList.size() > 0)
                    showCitySpinner(false);
            }
        } else if (v.getId() == R.id.billing_input_city) {
            if (billingState.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select state first", Toast.LENGTH_SHORT).show();
            } else {
                if (billingCityList.size() > 0)
                    showCitySpinner(true);
            }
        } else if (v.getId() == R.id.input_state) {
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
            // The boolean chooses the billing fields (true) or the shipping fields (false), the
            // same flag passed to the state and city pickers.
            showCountrySpinner(false);
        } else if (v.getId() == R.id.billing_input_country) {
            showCountrySpinner(true);
        } else if (v.getId() == R.id.btnSaveAddress) {
            submitForm();
        }
    }
}
