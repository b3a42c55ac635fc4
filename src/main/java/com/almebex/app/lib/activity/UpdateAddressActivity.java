package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.utils.SearchableListDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dropdown-style fields and the save button registered in bindActivity all report their clicks
 * to this activity as the View.OnClickListener.
 */
public abstract class UpdateAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the fragment tag under which every pick dialog is shown.
     */
    private static final String TAG = UpdateAddressActivity.class.getSimpleName();
    /**
     * Sent as customer_id by getCustomerData and updateCustomerAddress, and customerEmail is sent
     * only with the update. No method in this class assigns either one.
     */
    public String customerId = "";
    public String customerEmail = "";
    /**
     * Identifies the address being edited. getCustomerData sends it as customer_address_id and the
     * update sends it back, so it must be set before loading.
     */
    public String addressId = "0";
    /**
     * Set from the server's shipping_address_type_id on load, then replaced when the user picks
     * from showAddressTypeSpinner, and sent as shipping_address_type_id.
     */
    public String addressTypeId = "0";
    /**
     * Shipping ids hold "0" while no list entry is chosen. Picking a country resets the state and
     * city ids to "0", and picking a state resets the city id, so a child id never outlives its
     * parent.
     */
    public String shippingCountryId = "0";
    public String shippingStateId = "0";
    /**
     * mainUrl is the single endpoint for all three requests, which the controller and action
     * parameters tell apart. The token is sent as app_token but is removed from the logged copy of
     * the parameters.
     */
    public String shippingCityId = "0", storeId, token, domain, webUrl, mainUrl;
    public LinearLayout layoutCompanyGSTIN;
    public CheckBox checkDefault;
    public EditText inputFname, inputLname, inputCompanyName, inputGSTIN, inputAlternatePhoneNo, inputMobile, inputAddress, inputPostalCode, inputAddressType, inputCity, inputCountry, inputState;
    public Button btnSaveAddress;
    public ProgressDialog pDialog;
    public TextInputLayout inputLayoutFname, inputLayoutLname, inputLayoutCompanyName, inputLayoutGSTIN, inputLayoutMobile, inputLayoutAddress, inputLayoutPostalCode, inputLayoutAddressType, inputLayoutCity, inputLayoutCountry, inputLayoutState;
    /**
     * Filled from shipping_address_type on every shipping-data load, and it feeds
     * showAddressTypeSpinner.
     */
    public ArrayList<Masters> addressTypeList = new ArrayList<>();
    /**
     * Top of the location tree. Each country's child list holds its states, and each state's child
     * list holds its cities. billingCountryList is filled with the very same Masters objects.
     */
    public ArrayList<Masters> countryList = new ArrayList<>();
    /**
     * stateList holds the states of the currently chosen shipping country, and cityList holds the
     * cities of the chosen state. They are rebuilt from child lists on each pick or load.
     * validateField also reads them to choose between its "pick from list" and "type in" messages.
     */
    public ArrayList<Masters> stateList = new ArrayList<>();
    public ArrayList<Masters> cityList = new ArrayList<>();
    /**
     * These are the billing counterparts of the three shipping lists. Keeping them separate lets
     * the two address parts sit in different countries.
     */
    public ArrayList<Masters> billingCountryList = new ArrayList<>();
    public ArrayList<Masters> billingStateList = new ArrayList<>();
    public ArrayList<Masters> billingCityList = new ArrayList<>();
    public EditText billingFname, billingLname, billingMobile, billingAddress, billingPostalCode, billingCountry, billingState, billingCity;
    public TextInputLayout billingLayoutFname, billingLayoutLname, billingLayoutMobile, billingLayoutAddress, billingLayoutPostalCode, billingLayoutCountry, billingLayoutState, billingLayoutCity;
    public Context mContext;
    public Toolbar mToolbar;
    public Button btnSetLocation;
    public SessionManager session;
    public SQLiteHandler db;
    /**
     * When this box is checked, the billing container is hidden and updateCustomerAddress sends
     * the shipping values in place of the billing ones.
     */
    private CheckBox mCheckBillingShippingSame;
    private LinearLayout mBillingAddressContainer;
    /**
     * Billing ids follow the same "0 means unchosen" rule as the shipping ids. latitude and
     * longitude stay empty until the map screen returns or the server supplies them, and they are
     * sent as they stand.
     */
    private String billingCountryId = "0", billingStateId = "0", billingCityId = "0", latitude = "", longitude = "";
    /**
     * A value of 1 shows the billing checkbox and form. Any other value hides them and makes the
     * update copy shipping into billing. It comes from the launching intent, and 1 is used when
     * the extra is absent.
     */
    private int mIsBillingAddressEditAllowed = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Keeps the keyboard closed when the screen opens, even though the first field could take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This is read before bindActivity because bindActivity uses it at once to set the
        // visibility of the billing section.
        mIsBillingAddressEditAllowed = getIntent().getIntExtra("isBillingAddressEditAllowed", 1);
        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Edit Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
        // Created before any request can run. showDialog and hideDialog assume this is non-null.
        pDialog = new ProgressDialog(mContext);
        // Must come before the listener below, because bindActivity assigns checkDefault.
        bindActivity();

        // Any attempt to uncheck the box is undone at once, so the user can never clear the
        // default flag here. The box starts clear, so server data of "0" leaves it so.
        checkDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkDefault.setChecked(true);
            }
        });

        // This button is looked up here rather than in bindActivity. getCustomerShippingData later
        // shows or hides it based on the session's map setting.
        btnSetLocation = (Button) findViewById(R.id.btnSetLocation);
        btnSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapActivity.class);
                // The 301 request code ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 301);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, so only the map launch above can change the
        // coordinates.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
            }
        }
    }

    /**
     * Binds every view reference used elsewhere and registers the click and checked listeners.
     * Other methods assume these fields are non-null, so this must run before any request or
     * dialog.
     */
    private void bindActivity() {
        layoutCompanyGSTIN = (LinearLayout) findViewById(R.id.layoutCompanyGSTIN);
        checkDefault = (CheckBox) findViewById(R.id.checkDefault);
        mCheckBillingShippingSame = findViewById(R.id.checkBillingShippingSame);
        mBillingAddressContainer = findViewById(R.id.billing_address_container);
        // The box is cleared before its listener is attached, so no callback fires here. The
        // billing container therefore starts out matching the unchecked state.
        mCheckBillingShippingSame.setChecked(false);
        // Both the checkbox and the billing form are shown only when billing edits are allowed.
        // Otherwise both disappear and the update copies the shipping values into billing.
        if (1 == mIsBillingAddressEditAllowed) {
            mCheckBillingShippingSame.setVisibility(View.VISIBLE);
            mBillingAddressContainer.setVisibility(View.VISIBLE);
        } else {
            mCheckBillingShippingSame.setVisibility(View.GONE);
            mBillingAddressContainer.setVisibility(View.GONE);
        }
        // Toggling "same as shipping" only hides or shows the billing form. The values already
        // typed there are kept, and submitForm and the update simply ignore them while the box is
        // checked.
        mCheckBillingShippingSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mBillingAddressContainer.setVisibility(View.GONE);
                } else {
                    mBillingAddressContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        inputLayoutFname = (TextInputLayout) findViewById(R.id.input_layout_fname);
        inputLayoutLname = (TextInputLayout) findViewById(R.id.input_layout_lname);
        inputLayoutCompanyName = (TextInputLayout) findViewById(R.id.input_layout_company);
        inputLayoutGSTIN = (TextInputLayout) findViewById(R.id.input_layout_gstin);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        inputLayoutAddressType = (TextInputLayout) findViewById(R.id.input_layout_type);
        inputLayoutAddress = (TextInputLayout) findViewById(R.id.input_layout_address);
        inputLayoutCountry = (TextInputLayout) findViewById(R.id.input_layout_country);
        inputLayoutState = (TextInputLayout) findViewById(R.id.input_layout_state);
        inputLayoutCity = (TextInputLayout) findViewById(R.id.input_layout_city);
        inputLayoutPostalCode = (TextInputLayout) findViewById(R.id.input_layout_postcode);


        billingLayoutFname = (TextInputLayout) findViewById(R.id.billing_input_layout_fname);
        billingLayoutLname = (TextInputLayout) findViewById(R.id.billing_input_layout_lname);
        billingLayoutMobile = (TextInputLayout) findViewById(R.id.billing_input_layout_mobile);
        billingLayoutAddress = (TextInputLayout) findViewById(R.id.billing_input_layout_address);
        billingLayoutCountry = (TextInputLayout) findViewById(R.id.billing_input_layout_country);
        billingLayoutState = (TextInputLayout) findViewById(R.id.billing_input_layout_state);
        billingLayoutCity = (TextInputLayout) findViewById(R.id.billing_input_layout_city);
        billingLayoutPostalCode = (TextInputLayout) findViewById(R.id.billing_input_layout_postcode);
        inputFname = (EditText) findViewById(R.id.input_fname);
        inputLname = (EditText) findViewById(R.id.input_lname);
        inputCompanyName = (EditText) findViewById(R.id.input_company);
        inputGSTIN = (EditText) findViewById(R.id.input_gstin);
        inputAlternatePhoneNo = (EditText) findViewById(R.id.input_alternate_phone_number);
        inputMobile = (EditText) findViewById(R.id.input_mobile);
        inputAddressType = (EditText) findViewById(R.id.input_type);
        inputAddress = (EditText) findViewById(R.id.input_address);
        inputCountry = (EditText) findViewById(R.id.input_country);
        inputState = (EditText) findViewById(R.id.input_state);
        inputCity = (EditText) findViewById(R.id.input_city);
        inputPostalCode = (EditText) findViewById(R.id.input_postcode);
        billingFname = (EditText) findViewById(R.id.billing_input_fname);
        billingLname = (EditText) findViewById(R.id.billing_input_lname);
        billingMobile = (EditText) findViewById(R.id.billing_input_mobile);
        billingAddress = (EditText) findViewById(R.id.billing_input_address);
        billingCountry = (EditText) findViewById(R.id.billing_input_country);
        billingState = (EditText) findViewById(R.id.billing_input_state);
        billingCity = (EditText) findViewById(R.id.billing_input_city);
        billingPostalCode = (EditText) findViewById(R.id.billing_input_postcode);
        // These fields open pick dialogs through this activity's onClick instead of being typed
        // into directly. Once a list is loaded they are also made non-focusable, so a tap cannot
        // bring up the keyboard.
        inputAddressType.setOnClickListener(this);
        inputCountry.setOnClickListener(this);
        inputState.setOnClickListener(this);
        inputCity.setOnClickListener(this);
        billingCountry.setOnClickListener(this);
        billingState.setOnClickListener(this);
        billingCity.setOnClickListener(this);

        // Clicks on the save button also go to this activity's onClick.
        btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);
        btnSaveAddress.setOnClickListener(this);
    }

    /**
     * Checks the shipping fields in screen order and then, if needed, the billing fields. It stops
     * at the first empty one, so only that field shows its error and takes focus. Company, GSTIN
     * and alternate phone are never checked. updateCustomerAddress runs only after every check has
     * passed.
     */
    public void submitForm() {
        if (!validateField(inputLayoutFname, inputFname, 1)) {
            return;
        }
        if (!validateField(inputLayoutLname, inputLname, 2)) {
            return;
        }
        if (!validateField(inputLayoutMobile, inputMobile, 3)) {
            return;
        }
        if (!validateField(inputLayoutAddressType, inputAddressType, 4)) {
            return;
        }
        if (!validateField(inputLayoutAddress, inputAddress, 5)) {
            return;
        }
        if (!validateField(inputLayoutCountry, inputCountry, 6)) {
            return;
        }
        if (!validateField(inputLayoutState, inputState, 7)) {
            return;
        }
        if (!validateField(inputLayoutCity, inputCity, 8)) {
            return;
        }
        // Postal code is the last shipping check. It is tested only for being non-empty and not
        // for its format.
        if(!validateField(inputLayoutPostalCode, inputPostalCode, 9)){
            return;
        }

        // Billing fields are checked only when they are both shown and independent of shipping.
        // Billing has no address type, so code 4 is skipped here.
        if (1 == mIsBillingAddressEditAllowed) {
            if (!mCheckBillingShippingSame.isChecked()) {
                if (!validateField(billingLayoutFname, billingFname, 1)) {
                    return;
                }
                if (!validateField(billingLayoutLname, billingLname, 2)) {
                    return;
                }
                if (!validateField(billingLayoutMobile, billingMobile, 3)) {
                    return;
                }
                if (!validateField(billingLayoutAddress, billingAddress, 5)) {
                    return;
                }
                if (!validateField(billingLayoutCountry, billingCountry, 6)) {
                    return;
                }
                if (!validateField(billingLayoutState, billingState, 7)) {
                    return;
                }
                if (!validateField(billingLayoutCity, billingCity, 8)) {
                    return;
                }
                if(!validateField(billingLayoutPostalCode, billingPostalCode, 9)){
                    return;
                }
            }
        }

        updateCustomerAddress();
    }

    /**
     * Opens a searchable country picker for shipping or billing. On a pick it stores the country
     * id, clears the state and city levels, and loads the country's states so the state field
     * becomes either a dropdown or a free-text box.
     */
    public void showCountrySpinner(final boolean isBill) {
        // These locals shadow the fields of the same name, so the code below acts on the billing
        // or the shipping widgets as isBill selects.
        final EditText inputCountry = isBill ? billingCountry : this.inputCountry, inputState = isBill ? billingState : this.inputState, inputCity = isBill ? billingCity : this.inputCity;
        final ArrayList<Masters> countries = isBill ? billingCountryList : countryList, states = isBill ? billingStateList : stateList, cities = isBill ? billingCityList : cityList;
        // The labels are built in the same order as countries, so a label's index is also the
        // index of its Masters entry.
        ArrayList<String> lables = new ArrayList<String>();
        for(int i=0;i<countries.size();i++){
            lables.add(countries.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Country");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCountry.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The dialog returns the clicked label, and indexOf maps it back to an entry. With
                // duplicate names the first match wins, so picking the second "Georgia" in
                // ["Georgia", "Georgia"] gives position 0 and that first entry's id.
                int pos = lables.indexOf(item);
                inputCountry.setText(countries.get(pos).getName());
                // Clearing the state and city text here keeps the form from showing names that
                // belong to the previous country.
                inputState.setText("");
                inputCity.setText("");
                if (isBill) {
                    billingCountryId = countries.get(pos).getId();
                    billingStateId = "0";
                    billingCityId = "0";
                } else {
                    shippingCountryId = countries.get(pos).getId();
                    shippingStateId = "0";
                    shippingCityId = "0";
                }
                // The city list is emptied because no state has been picked yet. The city dropdown
                // stays empty until showStateSpinner refills it.
                cities.clear();
                states.clear();
                states.addAll(countries.get(pos).getChildList());
                // A country with states turns both lower fields into tap-only dropdowns with an
                // arrow icon. A country without states turns them into free-text boxes that
                // capitalise sentences, and their ids then stay "0".
                if (states.size() > 0) {
                    inputState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputState.setFocusable(false);
                    inputState.setFocusableInTouchMode(false);
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputCity.setFocusable(false);
                    inputCity.setFocusableInTouchMode(false);
                } else {
                    inputState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputState.setFocusable(true);
                    inputState.setFocusableInTouchMode(true);
                    inputState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCity.setFocusable(true);
                    inputCity.setFocusableInTouchMode(true);
                    inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }
    /**
     * Works like the country picker one level down. It stores the state id, resets the city id and
     * text, and loads the state's cities to decide whether the city field becomes a dropdown or a
     * free-text box.
     */
    public void showStateSpinner(final boolean isBill) {
        final EditText inputState = isBill ? billingState : this.inputState, inputCity = isBill ? billingCity : this.inputCity;
        final ArrayList<Masters> states = isBill ? billingStateList : stateList, cities = isBill ? billingCityList : cityList;
        ArrayList<String> lables = new ArrayList<String>();
        for(int i=0;i<states.size();i++){
            lables.add(states.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select State");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputState.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // As with countries, a duplicate state name resolves to its first occurrence in
                // the list.
                int pos = lables.indexOf(item);
                inputState.setText(states.get(pos).getName());
                inputCity.setText("");
                if (isBill) {
                    billingStateId = states.get(pos).getId();
                    billingCityId = "0";
                } else {
                    shippingStateId = states.get(pos).getId();
                    shippingCityId = "0";
                }
                // cities is the shared list field, either cityList or billingCityList, so
                // showCitySpinner sees the new contents afterwards.
                cities.clear();
                cities.addAll(states.get(pos).getChildList());
                // When a state has no cities, the city field becomes editable free text and its id
                // stays at the "0" set above.
                if (cities.size() > 0) {
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputCity.setFocusable(false);
                    inputCity.setFocusableInTouchMode(false);
                } else {
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCity.setFocusable(true);
                    inputCity.setFocusableInTouchMode(true);
                    inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Offers the cities of the currently chosen state. If no state has been picked, the list is
     * empty and the dialog has nothing to offer.
     */
    public void showCitySpinner(final boolean isBill) {
        final EditText inputCity = isBill ? billingCity : this.inputCity;
        final ArrayList<Masters> cities = isBill ? billingCityList : cityList;
        ArrayList<String> lables = new ArrayList<String>();
        for(int i=0;i<cities.size();i++){
            lables.add(cities.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select City");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCity.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // A duplicate city name resolves to its first occurrence. The chosen id goes to
                // the billing or the shipping field as isBill selects.
                int pos = lables.indexOf(item);
                inputCity.setText(cities.get(pos).getName());
                if (isBill)
                    billingCityId = cities.get(pos).getId();
                else
                    shippingCityId = cities.get(pos).getId();
            }
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Shows the address types loaded by getCustomerShippingData, then writes the chosen name into
     * the field and its id into addressTypeId.
     */
    public void showAddressTypeSpinner() {
        ArrayList<String> lables = new ArrayList<String>();
        for(int i=0;i<addressTypeList.size();i++){
            lables.add(addressTypeList.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Address Type");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputAddressType.getWindowToken(), 0);
                // Forces the keyboard to stay hidden, undoing the visible mode that requestFocus
                // may have set during validation.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int pos = lables.indexOf(item);
                inputAddressType.setText(addressTypeList.get(pos).getName());
                addressTypeId = addressTypeList.get(pos).getId();
            }
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Returns false and shows a message chosen by fieldType when the text is empty after trimming.
     * On success it clears the layout's error, so a field fixed on a later attempt loses its old
     * message.
     */
    public boolean validateField(TextInputLayout layout, EditText input, int fieldType) {
        // Trimming means input made only of spaces counts as empty. For example, "   " fails the
        // check while " a " passes.
        if (input.getText().toString().trim().isEmpty()) {
            switch (fieldType) {
                case 1:
                    layout.setError(getString(R.string.err_msg_fname));
                    break;
                case 2:
                    layout.setError(getString(R.string.err_msg_lname));
                    break;
                case 3:
                    layout.setError(getString(R.string.err_msg_mobile));
                    break;
                case 4:
                    layout.setError(getString(R.string.err_msg_type));
                    break;
                case 5:
                    layout.setError(getString(R.string.err_msg_address));
                    break;
                case 6:
                    layout.setError(getString(R.string.err_msg_country));
                    break;
                case 7:
                    // The list-based message is chosen whenever stateList has entries, meaning the
                    // state was expected to come from the dropdown. Otherwise the message asks the
                    // user to type a state.
                    if (stateList.size() > 0)
                        layout.setError(getString(R.string.err_msg_state_list));
                    else
                        layout.setError(getString(R.string.err_msg_state));
                    break;
                case 8:
                    if (cityList.size() > 0)
                        layout.setError(getString(R.string.err_msg_city_list));
                    else
                        layout.setError(getString(R.string.err_msg_city));
                    break;
                case 9:
                    layout.setError(getString(R.string.err_msg_postcode));
                    break;
                // Codes outside 1 to 9 fall back to a generic required-field message.
                default:
                    layout.setError(getString(R.string.err_msg_field));
                    break;
            }
            // Focus moves to the failing field. For a tap-only dropdown field the focus request
            // fails, so the keyboard is not forced open.
            requestFocus(input);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Forces the keyboard visible only when the view actually took focus. Views made non-focusable
     * by the pickers return false and are left alone.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Starts the load sequence. It shows the dialog on the main thread before anything else, and
     * hideDialog in getCustomerData later closes it. The background step does no work and always
     * reports true.
     */
    public class AsyncronusTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The result is always true, so onPostExecute always goes on to request the shipping
            // data.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // On the main thread, as it touches views; its response loads the address
                getCustomerShippingData();
            }
        }


    }

    /**
     * This fetches address types and the country, state and city tree for the store, then loads the
     * address. It also shows or hides the location button according to the session.
     */
    public void getCustomerShippingData() {

        // The location button appears only when the session says maps are enabled, so session must
        // be set before this runs.
        if (session.isShowGoogleMap()) {
            btnSetLocation.setVisibility(View.VISIBLE);
        } else {
            btnSetLocation.setVisibility(View.GONE);
        }
        // This is a form-encoded POST whose fields come from getParams below. Volley delivers the
        // response to the listener on the main thread, which makes it safe to touch views there.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray arrResponse = jObj.getJSONArray("response");
                    JSONObject objResponse = arrResponse.getJSONObject(0);
                    // The outer response array carries a status of "1" for success. Any other
                    // value shows the server's errormsg and leaves the lists as they are.
                    String status = objResponse.getString("status");
                    // Check for error node in json
                    if (status.equals("1")) {

                        JSONArray jsonArray = jObj.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        boolean success = jsonObject.getBoolean("success");
                        // All seven lists are cleared before the success flag is checked. A reply
                        // with success false therefore leaves them empty, and every location field
                        // later falls back to free text.
                        addressTypeList.clear();
                        countryList.clear();
                        stateList.clear();
                        cityList.clear();
                        billingCountryList.clear();
                        billingStateList.clear();
                        billingCityList.clear();
                        if (success) {

                            JSONArray jArrayAddressType = jsonObject.getJSONArray("shipping_address_type");

                            for (int i = 0; i < jArrayAddressType.length(); i++) {
                                JSONObject jObjAddressType = jArrayAddressType.getJSONObject(i);
                                Masters masters = new Masters();
                                masters.setId(jObjAddressType.getString("id"));
                                masters.setName(jObjAddressType.getString("value"));
                                addressTypeList.add(masters);
                            }
                            JSONArray jArrayCountry = jsonObject.getJSONArray("shipping_country_states");
                            // An empty country array leaves the location lists empty.
                            // getCustomerData then finds no match and sets the state and city
                            // fields to typed input.
                            if (jArrayCountry.length() > 0) {


                                for (int i = 0; i < jArrayCountry.length(); i++) {
                                    JSONObject jObjCountry = jArrayCountry.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setId(jObjCountry.getString("id"));
                                    masters.setName(jObjCountry.getString("country_name"));
                                    // Every level is built into a new ArrayList and attached with
                                    // setChildList, which gives the tree country → states → cities
                                    // that the pickers walk.
                                    ArrayList<Masters> states = new ArrayList<>();
                                    JSONArray jArrayStates = jObjCountry.getJSONArray("states");
                                    for (int j = 0; j < jArrayStates.length(); j++) {
                                        JSONObject jObjStates = jArrayStates.getJSONObject(j);
                                        Masters mastersState = new Masters();
                                        mastersState.setId(jObjStates.getString("id"));
                                        mastersState.setName(jObjStates.getString("state_name"));

                                        ArrayList<Masters> citys = new ArrayList<>();
                                        JSONArray jArrayCitys = jObjStates.getJSONArray("cities");
                                        for (int k = 0; k < jArrayCitys.length(); k++) {
                                            JSONObject jObjCitys = jArrayCitys.getJSONObject(k);
                                            Masters mastersCity = new Masters();
                                            mastersCity.setId(jObjCitys.getString("id"));
                                            mastersCity.setName(jObjCitys.getString("city_name"));
                                            citys.add(mastersCity);
                                        }
                                        mastersState.setChildList(citys);
                                        states.add(mastersState);
                                    }
                                    masters.setChildList(states);
                                    // The same Masters object goes into both country lists. Their
                                    // child lists are therefore shared, while stateList and
                                    // billingStateList are separate lists copied from them with
                                    // addAll.
                                    countryList.add(masters);
                                    billingCountryList.add(masters);
                                }
                            }
                        } else {
                            // With success false the server's message is shown, but the address
                            // load below still runs.
                            String errorMsg = jsonObject.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMsg = objResponse.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure partway through can leave the lists partly filled. The
                    // address is still loaded afterwards against whatever entries are there.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // The saved address is loaded only once the lists are in, so it is matched against them.
                if (!isDestroyed())
                    getCustomerData();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                // The address is fetched even when this request fails. The form is then filled
                // with names only, and every id stays "0" because there is nothing to match
                // against.
                if (!isDestroyed())
                    getCustomerData();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "get_customer_shipping_data");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("store_address_id", session.getAddressID());

                // The log gets a copy of the parameters without app_token. The full map, token
                // included, is what goes to the server.
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("app_token");
                Log.d("paramsCity", loggedParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Loads the saved address and fills both parts of the form. Stored names are matched
     * case-insensitively against the lists from getCustomerShippingData to recover ids and the
     * list spelling. It closes the progress dialog on every outcome.
     */
    public void getCustomerData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response.toString());
                // The dialog is hidden before parsing, so a JSON error still leaves the screen
                // usable.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray arrResponse = jObj.getJSONArray("response");
                    JSONObject objResponse = arrResponse.getJSONObject(0);
                    String status = objResponse.getString("status");
                    // Check for error node in json
                    if (status.equals("1")) {

                        JSONArray jsonArray = jObj.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject jObjAddress = jsonObject.getJSONObject("customer_address");
                            // getString throws when a key is absent, so a reply without any one of
                            // these keys ends filling at that point and shows the JSON error
                            // toast.
                            inputFname.setText(jObjAddress.getString("shipping_first_name"));
                            inputLname.setText(jObjAddress.getString("shipping_last_name"));
                            inputCompanyName.setText(jObjAddress.getString("shipping_company_name"));
                            inputGSTIN.setText(jObjAddress.getString("shipping_gstin"));
                            inputAlternatePhoneNo.setText(jObjAddress.getString("shipping_other_phone"));
                            inputMobile.setText(jObjAddress.getString("shipping_phone"));
                            inputAddress.setText(jObjAddress.getString("shipping_address"));
                            inputPostalCode.setText(jObjAddress.getString("shipping_postal_code"));
                            //billing address start
                            billingFname.setText(jObjAddress.getString("payment_first_name"));
                            billingLname.setText(jObjAddress.getString("payment_last_name"));
                            billingMobile.setText(jObjAddress.getString("payment_phone"));
                            billingAddress.setText(jObjAddress.getString("payment_address"));
                            billingPostalCode.setText(jObjAddress.getString("payment_postal_code"));
                            billingCity.setText(jObjAddress.getString("payment_city"));
                            billingState.setText(jObjAddress.getString("payment_state"));
                            billingCountry.setText(jObjAddress.getString("payment_country"));
                            //billing address end

                            inputAddressType.setText(jObjAddress.getString("shipping_address_type_name"));
                            // The raw names are shown first. If a list match is found below, the
                            // text is replaced with the list's own spelling. For example, "india"
                            // becomes "India" when the list holds "India".
                            inputCountry.setText(jObjAddress.getString("shipping_country"));
                            inputState.setText(jObjAddress.getString("shipping_state"));
                            inputCity.setText(jObjAddress.getString("shipping_city"));
                            addressTypeId = jObjAddress.getString("shipping_address_type_id");
                            // Every id is reset to "0" before matching, so a name with no list
                            // entry is sent back with id "0" instead of an id left over from
                            // earlier.
                            shippingCountryId = "0";
                            shippingStateId = "0";
                            shippingCityId = "0";
                            billingCountryId = "0";
                            billingStateId = "0";
                            billingCityId = "0";
                            // The server's coordinates replace any earlier values, so the map
                            // screen is needed only to change them.
                            latitude = jObjAddress.getString("latitude");
                            longitude = jObjAddress.getString("longitude");
                            // Rebuilt from the matched country's child list. The loop does not
                            // stop at the first hit, so with duplicate names the last match sets
                            // the id and text, while the states of every match are appended.
                            stateList.clear();
                            for (int i = 0; i < countryList.size(); i++) {
                                if (countryList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("shipping_country"))) {
                                    shippingCountryId = countryList.get(i).getId();
                                    inputCountry.setText(countryList.get(i).getName());
                                    stateList.addAll(countryList.get(i).getChildList());
                                }
                            }
                            // Billing is matched against payment_country in its own list, so
                            // billing can resolve to a different country than shipping.
                            for (int i = 0; i < billingCountryList.size(); i++) {
                                if (billingCountryList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("payment_country"))) {
                                    billingCountryId = billingCountryList.get(i).getId();
                                    billingCountry.setText(billingCountryList.get(i).getName());
                                    billingStateList.addAll(billingCountryList.get(i).getChildList());
                                }
                            }

                            // When the country has states, the state field becomes a dropdown and
                            // is cleared. It is refilled only if payment or shipping state
                            // matches, so an unmatched state name is shown as empty with id "0".
                            if (stateList.size() > 0) {
                                shippingStateId = "0";
                                inputState.setText("");
                                inputState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                                inputState.setFocusable(false);
                                inputState.setFocusableInTouchMode(false);
                                cityList.clear();
                                // Matching the state also loads its cities into cityList, which
                                // the city step below depends on.
                                for (int i = 0; i < stateList.size(); i++) {
                                    if (stateList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("shipping_state"))) {
                                        shippingStateId = stateList.get(i).getId();
                                        inputState.setText(stateList.get(i).getName());
                                        cityList.addAll(stateList.get(i).getChildList());
                                    }
                                }

                                // The same rule applies one level down. A matched state with
                                // cities makes the city field a dropdown that shows only a name
                                // found in the list. For example, stored "Pune" with list
                                // ["Mumbai"] leaves the field empty and the id "0".
                                if (cityList.size() > 0) {
                                    shippingCityId = "0";
                                    inputCity.setText("");
                                    for (int i = 0; i < cityList.size(); i++) {
                                        if (cityList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("shipping_city"))) {
                                            shippingCityId = cityList.get(i).getId();
                                            inputCity.setText(cityList.get(i).getName());
                                        }
                                    }
                                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                                    inputCity.setFocusable(false);
                                    inputCity.setFocusableInTouchMode(false);
                                } else {
                                    // The matched state has no cities, so the city field stays
                                    // free text and keeps the stored name with id "0".
                                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    inputCity.setFocusable(true);
                                    inputCity.setFocusableInTouchMode(true);
                                    inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                }
                            } else {
                                // No country match or no states means both lower fields become
                                // free text that keeps the stored names, with ids left at "0".
                                inputState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                inputState.setFocusable(true);
                                inputState.setFocusableInTouchMode(true);
                                inputState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                inputCity.setFocusable(true);
                                inputCity.setFocusableInTouchMode(true);
                                inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            }
                            // The billing fields follow the same rules as shipping. The ids and
                            // text come from billingStateList and billingCityList, which are
                            // matched against payment_state and payment_city.
                            if (billingStateList.size() > 0) {
                                billingStateId = "0";
                                billingState.setText("");
                                billingState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                                billingState.setFocusable(false);
                                billingState.setFocusableInTouchMode(false);
                                billingCityList.clear();
                                for (int i = 0; i < billingStateList.size(); i++) {
                                    if (billingStateList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("payment_state"))) {
                                        billingStateId = billingStateList.get(i).getId();
                                        billingState.setText(billingStateList.get(i).getName());
                                        billingCityList.addAll(billingStateList.get(i).getChildList());
                                    }
                                }

                                if (billingCityList.size() > 0) {
                                    billingCityId = "0";
                                    billingCity.setText("");
                                    for (int i = 0; i < billingCityList.size(); i++) {
                                        if (billingCityList.get(i).getName().equalsIgnoreCase(jObjAddress.getString("payment_city"))) {
                                            billingCityId = billingCityList.get(i).getId();
                                            billingCity.setText(billingCityList.get(i).getName());
                                        }
                                    }
                                    billingCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                                    billingCity.setFocusable(false);
                                    billingCity.setFocusableInTouchMode(false);
                                } else {
                                    billingCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    billingCity.setFocusable(true);
                                    billingCity.setFocusableInTouchMode(true);
                                    billingCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                }
                            } else {
                                billingState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                billingState.setFocusable(true);
                                billingState.setFocusableInTouchMode(true);
                                billingState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                billingCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                billingCity.setFocusable(true);
                                billingCity.setFocusableInTouchMode(true);
                                billingCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            }
                            // A value of "1", or anything other than "0", checks the box. Because
                            // the checked listener re-checks on any clear, only a box that is
                            // already clear stays clear.
                            if (jObjAddress.getString("is_default").equals("0"))
                                checkDefault.setChecked(false);
                            else
                                checkDefault.setChecked(true);
                            // A server value of "0" hides the billing section even when the intent
                            // allowed editing. Any other value shows the "same as shipping" box
                            // but leaves the container's visibility unchanged.
                            if (jObjAddress.getString("is_payment_detail_update_allowed").equals("0")) {
                                mCheckBillingShippingSame.setVisibility(View.GONE);
                                mBillingAddressContainer.setVisibility(View.GONE);
                            } else {
                                mCheckBillingShippingSame.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String errorMsg = jsonObject.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMsg = objResponse.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "get_customer_address_info");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("customer_address_id", addressId);
                params.put("store_address_id", session.getAddressID());

                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("app_token");
                Log.d("paramsCity", loggedParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Sends every form value to the update action. Shipping values come straight from the fields
     * and ids, and billing values come from the billing form or from shipping as the checkbox and
     * intent flag decide. A successful reply closes the screen.
     */
    public void updateCustomerAddress(){

        // The dialog stays up until a response or an error arrives, which blocks repeat taps in
        // the meantime.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray arrResponse = jObj.getJSONArray("response");
                    JSONObject objResponse = arrResponse.getJSONObject(0);
                    String status = objResponse.getString("status");
                    // Check for error node in json
                    if (status.equals("1")) {

                        JSONArray jsonArray = jObj.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // On success the activity leaves through onBackPressed, so the exit
                            // gets the same slide animation as a manual close.
                            onBackPressed();
                        } else {
                            String errorMsg = jsonObject.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMsg = objResponse.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "update_customer_address");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("customer_email", customerEmail);
                params.put("customer_address_id", addressId);
                // These are sent as they stand, empty or not. Their values come from MapActivity
                // or from the server's last load.
                params.put("latitude", latitude);
                params.put("longitude", longitude);

                params.put("shipping_first_name", inputFname.getText().toString().trim());
                params.put("shipping_last_name", inputLname.getText().toString().trim());
                params.put("shipping_company_name", inputCompanyName.getText().toString().trim());
                params.put("shipping_gstin", inputGSTIN.getText().toString().trim());
                params.put("shipping_phone", inputMobile.getText().toString().trim());
                params.put("shipping_address", inputAddress.getText().toString().trim());
                params.put("shipping_postal_code", inputPostalCode.getText().toString().trim());
                // Ids and texts are sent side by side. A free-text state or city goes out with id
                // "0" and its typed name.
                params.put("shipping_country_id", shippingCountryId);
                params.put("shipping_country", inputCountry.getText().toString().trim());
                params.put("shipping_state_id", shippingStateId);
                params.put("shipping_state", inputState.getText().toString().trim());
                params.put("shipping_city_id", shippingCityId);
                params.put("shipping_city", inputCity.getText().toString().trim());
                params.put("shipping_address_type_id", addressTypeId);
                // The box is forced checked by its listener, so this sends "0" only when the box
                // was never checked.
                if (checkDefault.isChecked())
                    params.put("is_default", "1");
                else
                    params.put("is_default", "0");
                // The alternate phone key is left out when the field is blank, rather than sent as
                // an empty string.
                String inputAlternatePhoneNumberText = inputAlternatePhoneNo.getText().toString().trim();
                if (!inputAlternatePhoneNumberText.isEmpty())
                    params.put("shipping_other_phone", inputAlternatePhoneNumberText);

                // Billing values come from the billing form only when it is editable and differs from shipping
                String strbillingFname = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingFname.getText().toString().trim() : inputFname.getText().toString().trim();
                String strbillingLname = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingLname.getText().toString().trim() : inputLname.getText().toString().trim();
                String strbillingPhone = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingMobile.getText().toString().trim() : inputMobile.getText().toString().trim();
                String strbillingaddresss = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingAddress.getText().toString().trim() : inputAddress.getText().toString().trim();
                String strbillingPostalCode = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingPostalCode.getText().toString().trim() : inputPostalCode.getText().toString().trim();
                String strbillingState = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingState.getText().toString().trim() : inputState.getText().toString().trim();
                String strbillingCountry = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingCountry.getText().toString().trim() : inputCountry.getText().toString().trim();

                // The ids follow the same rule as the texts above. With edits allowed and the box
                // unchecked, the billing ids go out; otherwise the shipping ids are copied, so
                // billing never mixes one part's name with the other part's id.
                String billingstateId = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingStateId: shippingStateId;
                String billingsubLocalityVal = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingCity.getText().toString().trim() : inputCity.getText().toString().trim();
                String billingcityIdValue = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingCityId: shippingCityId;
                String billingcountryId = (1 == mIsBillingAddressEditAllowed && !mCheckBillingShippingSame.isChecked()) ? billingCountryId: shippingCountryId;
                params.put("payment_first_name", strbillingFname);
                params.put("payment_last_name", strbillingLname);
                params.put("payment_phone", strbillingPhone);
                params.put("payment_address", strbillingaddresss);
                params.put("payment_postal_code", strbillingPostalCode);
                params.put("payment_country_id", billingcountryId);
                params.put("payment_state_id", billingstateId);
                params.put("payment_state", strbillingState);
                params.put("payment_country", strbillingCountry);
                params.put("payment_city_id", billingcityIdValue);
                params.put("payment_city", billingsubLocalityVal);
                // The store address id is read from the session at send time, not saved when the
                // screen opened.
                params.put("store_address_id", session.getAddressID());

                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("app_token");
                Log.d("paramsCity", loggedParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * The isShowing checks make showDialog and hideDialog safe to call more than once. The load
     * path shows the dialog once and hides it once across two requests.
     */
    private void showDialog() {


        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {

        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The home button, shown as a close icon, goes through onBackPressed so the custom exit
     * animation plays.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The finish starts first, and the transition set right after replaces the default
        // animation for that exit.
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }
    /**
     * The base context is wrapped with ViewPump so that view inflation in this activity passes
     * through ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
