/*
 * Collects a new customer address (shipping, an optional separate billing address, an address
 * type, a default flag and an optional map position) and posts it to the store's server with
 * Volley. getCustomerShippingData must run first to fill the address-type list and a country,
 * state and city tree from the server. The three picker methods then walk that tree: each choice
 * fills the next level's working list and resets the lower ids to "0". submitForm checks required
 * fields in screen order, stops at the first empty one, and only then calls addCustomerAddress.
 * That method builds the POST parameters from the current field text and the stored ids, then
 * closes the screen on success. The store and customer fields (domain, webUrl, storeId, token,
 * mainUrl, session, customerId, customerEmail) must hold values before either request is sent,
 * because both requests read them without checks.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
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
 * Abstract screen that registers itself as the click listener of the address-type, country, state
 * and city fields and of the save button, so those taps reach the onClick this class takes on by
 * implementing View.OnClickListener.
 */
public abstract class AddAddressActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Used both as the log tag and as the fragment tag each picker dialog is shown under.
     */
    private static final String TAG = AddAddressActivity.class.getSimpleName();
    public Toolbar mToolbar;
    private CheckBox mCheckBillingShippingSame;
    private LinearLayout mBillingAddressContainer;
    /**
     * Read from the intent in onCreate, with 1 as the default. A value of 1 shows the billing-same
     * checkbox, validates the billing fields when it is unchecked, and sends them as the payment
     * values. Any other value hides the checkbox, skips billing validation and makes every payment
     * parameter copy the shipping value.
     */
    private int mIsBillingAddressEditAllowed = 1;

    public Context mContext;
    public SessionManager session;
    public SQLiteHandler db;

    public String domain;
    public String webUrl;
    public String storeId;
    public String token;

    public ProgressDialog pDialog;

    /**
     * customerId and customerEmail start empty and are sent unchanged as customer_id and
     * customer_email by addCustomerAddress.
     */
    public String customerId = "";
    public String customerEmail = "";

    public TextInputLayout inputLayoutFname, inputLayoutLname, inputLayoutCompanyName, inputLayoutGSTIN, inputLayoutMobile, inputLayoutAddress, inputLayoutPostalCode, inputLayoutAddressType, inputLayoutCountry, inputLayoutState, inputLayoutCity;

    public EditText inputFname, inputLname, inputCompanyName, inputGSTIN, inputMobile, inputAlternatePhoneNo, inputAddress, inputPostalCode, inputAddressType, inputCountry, inputState, inputCity;

    public TextInputLayout billingLayoutFname, billingLayoutLname, billingLayoutAddress, billingLayoutPostalCode, billingLayoutMobile, billingLayoutCountry, billingLayoutState, billingLayoutCity;

    public EditText billingFname, billingLname, billingAddress, billingPostalCode, billingMobile, billingCountry, billingState, billingCity;

    public LinearLayout layoutCompanyGSTIN;
    /**
     * Endpoint for both POST requests; the "action" parameter in each body picks the server
     * operation.
     */
    public String mainUrl;

    public Button btnSaveAddress, btnSetLocation;

    /**
     * Each id stays "0" until a picker sets it. Choosing a new country or state puts the lower ids
     * back to "0". A state or city typed by hand, because the country has no states, leaves its id
     * at "0".
     */
    public String addressTypeId = "0";
    public String shippingCountryId = "0";
    public String shippingStateId = "0";
    public String shippingCityId = "0";
    /**
     * The billing ids mirror the shipping ones, but only the pickers called with isBilling true
     * change them.
     */
    private String billingCountryId = "0";
    private String billingStateId = "0";
    private String billingCityId = "0";

    /**
     * Filled from "shipping_address_type" by getCustomerShippingData and listed by
     * showAddressTypeSpinner.
     */
    public ArrayList<Masters> addressTypeList = new ArrayList<>();
    /**
     * countryList and billingCountryList receive the same Masters objects, so both country pickers
     * offer identical rows and share each country's state and city child lists.
     */
    public ArrayList<Masters> countryList = new ArrayList<>();
    /**
     * stateList and cityList are working lists holding the children of the currently chosen
     * shipping country and state. The pickers refill them, and validateField checks whether they
     * are empty to choose an error message.
     */
    public ArrayList<Masters> stateList = new ArrayList<>();
    public ArrayList<Masters> cityList = new ArrayList<>();
    public ArrayList<Masters> billingCountryList = new ArrayList<>();
    public ArrayList<Masters> billingStateList = new ArrayList<>();
    public ArrayList<Masters> billingCityList = new ArrayList<>();

    public boolean isDefault = false;
    /**
     * These stay empty strings unless MapActivity returns a position, and they are sent as
     * "latitude" and "longitude" either way.
     */
    private String latitude = "", longitude = "";

    public CheckBox checkDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Keeps the keyboard closed when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = AddAddressActivity.this;
        // Must be read before bindActivity, which uses it to decide whether the billing-same
        // checkbox is shown.
        mIsBillingAddressEditAllowed = getIntent().getIntExtra("isBillingAddressEditAllowed", 1);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Up button is drawn as a close icon; onOptionsItemSelected routes it to
        // onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
        pDialog = new ProgressDialog(mContext);
        // Must run before the listener below is set, since checkDefault is null until bindActivity
        // looks it up.
        bindActivity();

        checkDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Any toggle sets the box back to checked, so after the listener fires the box
                // stays checked and addCustomerAddress sends is_default as "1". setChecked(true)
                // on a box that is already checked fires no further change, so the listener does
                // not call itself again.
                checkDefault.setChecked(true);
            }
        });
    }

    private void bindActivity(){
        layoutCompanyGSTIN = findViewById(R.id.layoutCompanyGSTIN);
        checkDefault = findViewById(R.id.checkDefault);
        mCheckBillingShippingSame = findViewById(R.id.checkBillingShippingSame);
        mBillingAddressContainer = findViewById(R.id.billing_address_container);
        // The checkbox is offered only when billing editing is allowed; when it is hidden it is
        // never checked by the user.
        if (1 == mIsBillingAddressEditAllowed) {
            mCheckBillingShippingSame.setVisibility(View.VISIBLE);
        } else {
            mCheckBillingShippingSame.setVisibility(View.GONE);
        }

        mCheckBillingShippingSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means billing equals shipping, so the billing inputs are hidden.
                // submitForm and the payment parameters read the same checkbox state to decide
                // which fields to use.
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
        inputLayoutPostalCode = findViewById(R.id.input_layout_postcode);

        billingLayoutFname = findViewById(R.id.billing_input_layout_fname);
        billingLayoutLname = findViewById(R.id.billing_input_layout_lname);
        billingLayoutMobile = findViewById(R.id.billing_input_layout_mobile);
        billingLayoutAddress = findViewById(R.id.billing_input_layout_address);
        billingLayoutCountry = findViewById(R.id.billing_input_layout_country);
        billingLayoutState = findViewById(R.id.billing_input_layout_state);
        billingLayoutCity = findViewById(R.id.billing_input_layout_city);
        billingLayoutPostalCode = findViewById(R.id.billing_input_layout_postcode);

        inputFname = (EditText) findViewById(R.id.input_fname);
        inputLname = (EditText) findViewById(R.id.input_lname);
        inputCompanyName = (EditText) findViewById(R.id.input_company);
        inputGSTIN = (EditText) findViewById(R.id.input_gstin);
        inputMobile = (EditText) findViewById(R.id.input_mobile);
        inputAlternatePhoneNo = (EditText) findViewById(R.id.input_alternate_phone_number);
        inputAddressType = (EditText) findViewById(R.id.input_type);
        inputAddress = (EditText) findViewById(R.id.input_address);
        inputCountry = findViewById(R.id.input_country);
        inputState = findViewById(R.id.input_state);
        inputCity = findViewById(R.id.input_city);
        inputPostalCode = findViewById(R.id.input_postcode);

        billingFname = findViewById(R.id.billing_input_fname);
        billingLname = findViewById(R.id.billing_input_lname);
        billingMobile = findViewById(R.id.billing_input_mobile);
        billingAddress = findViewById(R.id.billing_input_address);
        billingCountry = findViewById(R.id.billing_input_country);
        billingState = findViewById(R.id.billing_input_state);
        billingCity = findViewById(R.id.billing_input_city);
        billingPostalCode = findViewById(R.id.billing_input_postcode);

        // These fields are filled by tapping, which opens a picker through onClick, rather than
        // only by typing.
        inputAddressType.setOnClickListener(this);
        inputCountry.setOnClickListener(this);
        inputState.setOnClickListener(this);
        inputCity.setOnClickListener(this);
        billingCountry.setOnClickListener(this);
        billingState.setOnClickListener(this);
        billingCity.setOnClickListener(this);

        btnSaveAddress = (Button) findViewById(R.id.btnSaveAddress);
        btnSaveAddress.setOnClickListener(this);

        btnSetLocation = (Button) findViewById(R.id.btnSetLocation);
        btnSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MapActivity.class);
                // Request code 301 must match the check in onActivityResult, or the returned
                // coordinates are ignored.
                startActivityForResult(i,301);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed map screen leaves the earlier latitude and longitude in place.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
        }
    }

    /**
     * Checks run in screen order, and the first empty field sets its error, takes focus and ends
     * the method. For example, with first name filled and last name blank, only the last-name
     * error shows and mobile onwards is not checked. Company, GSTIN and alternate phone are
     * optional and are never checked. Only emptiness after trimming is tested, not format.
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
        if (!validateField(inputLayoutPostalCode, inputPostalCode, 9)) {
            return;
        }
        // Billing fields are required only when the billing section is offered and not marked as
        // the same as shipping. Code 4 is skipped because billing has no address type.
        if (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) {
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
            if (!validateField(billingLayoutPostalCode, billingPostalCode, 9)) {
                return;
            }
        }
        // Reached only when every required field has text, so the request is never sent with a
        // blank required field.
        addCustomerAddress();
    }

    /**
     * isBilling chooses which trio of fields and which trio of lists the dialog reads and writes.
     * For example, picking a country with two states fills the state list with those two, empties
     * the city list, clears the state and city text, and sets the matching state and city ids to
     * "0".
     */
    public void showCountrySpinner(boolean isBilling) {
        EditText inputCountryField = isBilling ? billingCountry : inputCountry;
        EditText inputStateField = isBilling ? billingState : inputState;
        EditText inputCityField = isBilling ? billingCity : inputCity;

        ArrayList<Masters> billingCountryList1 = isBilling ? this.billingCountryList : countryList;
        ArrayList<Masters> billingStateList1 = isBilling ? this.billingStateList : stateList;
        ArrayList<Masters> billingCityList1 = isBilling ? this.billingCityList : cityList;

        final ArrayList<Masters> states = billingStateList1;
        final ArrayList<Masters> cities = billingCityList1;
        ArrayList<Masters> countries = billingCountryList1;

        // Labels are built in list order, so a label's index in lables is also the country's index
        // in countries.
        ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < countries.size(); i++) {
            lables.add(countries.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Country");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object o, int i) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                // Closes the keyboard, then the mode is pinned to hidden so it does not reopen
                // when the dialog closes.
                imm.hideSoftInputFromWindow(inputCountryField.getWindowToken(),0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The position is found by looking up the clicked label in the full label list
                // instead of trusting i; with duplicate names, the first match wins.
                int tempPos = lables.indexOf(o);
                inputCountryField.setText(countries.get(tempPos).getName());
                // Clearing the lower fields and ids keeps a state or city from an earlier country
                // from being sent with the new one.
                inputStateField.setText("");
                inputCityField.setText("");
                if (isBilling) {
                    billingCountryId = countries.get(tempPos).getId();
                    billingStateId = "0";
                    billingCityId = "0";
                } else {
                    shippingCountryId = countries.get(tempPos).getId();
                    shippingStateId = "0";
                    shippingCityId = "0";
                }
                // The city list is emptied because no state is chosen yet, and the state list is
                // refilled with the chosen country's children.
                cities.clear();
                states.clear();
                states.addAll(countries.get(tempPos).getChildList());
                // With states available, the state and city fields become tap-only pickers showing
                // an arrow icon. With none, they turn into typed text fields and their ids stay
                // "0", so only the typed names identify the place.
                if (states.size() > 0) {
                    inputStateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputStateField.setFocusable(false);
                    inputStateField.setFocusableInTouchMode(false);
                    inputCityField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputCityField.setFocusable(false);
                    inputCityField.setFocusableInTouchMode(false);
                } else {
                    inputStateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputStateField.setFocusable(true);
                    inputStateField.setFocusableInTouchMode(true);
                    // TYPE_TEXT_FLAG_CAP_WORDS is combined with TYPE_CLASS_TEXT.
                    inputStateField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    inputCityField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCityField.setFocusable(true);
                    inputCityField.setFocusableInTouchMode(true);
                    inputCityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        });
        // Shown through the platform fragment manager under TAG.
        searchableListDialog.show(getFragmentManager(),TAG);
    }

    /**
     * Lists whatever the matching state list currently holds, which is the children of the last
     * country picked for the same side. Before any country pick the list is empty and the dialog
     * has no rows.
     */
    public void showStateSpinner(boolean isBilling) {
        EditText inputStateField = isBilling ? billingState : inputState;
        EditText inputCityField = isBilling ? billingCity : inputCity;

        ArrayList<Masters> billingStateList1 = isBilling ? this.billingStateList : stateList;
        ArrayList<Masters> billingCityList1 = isBilling ? this.billingCityList : cityList;

        final EditText inputStateField1 = inputStateField;
        final EditText inputCityField1 = inputCityField;
        final ArrayList<Masters> states = billingStateList1;
        final ArrayList<Masters> cities = billingCityList1;

        ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < states.size(); i++) {
            lables.add(states.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select State");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object o, int i) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputStateField1.getWindowToken(),0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int tempPos = lables.indexOf(o);
                inputStateField1.setText(states.get(tempPos).getName());
                // The old city text and id are cleared so a city from another state is not kept.
                inputCityField1.setText("");
                if (isBilling) {
                    billingStateId = states.get(tempPos).getId();
                    billingCityId = "0";
                } else {
                    shippingStateId = states.get(tempPos).getId();
                    shippingCityId = "0";
                }
                cities.clear();
                // The city list is refilled from the chosen state's children for the next
                // showCitySpinner call.
                cities.addAll(states.get(tempPos).getChildList());
                // This is the same picker-or-free-text switch as in showCountrySpinner, applied
                // only to the city field.
                if (cities.size() > 0) {
                    inputCityField1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputCityField1.setFocusable(false);
                    inputCityField1.setFocusableInTouchMode(false);
                } else {
                    inputCityField1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCityField1.setFocusable(true);
                    inputCityField1.setFocusableInTouchMode(true);
                    inputCityField1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        });
        searchableListDialog.show(getFragmentManager(),TAG);
    }

    /**
     * The last level of the chain: it sets only the city text and id, and nothing below it needs
     * resetting.
     */
    public void showCitySpinner(boolean isBilling) {
        EditText inputCityField = isBilling ? billingCity : inputCity;
        ArrayList<Masters> billingCityList1 = isBilling ? this.billingCityList : cityList;

        final EditText inputCityField1 = inputCityField;
        final ArrayList<Masters> cities = billingCityList1;

        ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < cities.size(); i++) {
            lables.add(cities.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select City");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object o, int i) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCityField1.getWindowToken(),0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int tempPos = lables.indexOf(o);
                inputCityField1.setText(cities.get(tempPos).getName());
                if (isBilling) {
                    billingCityId = cities.get(tempPos).getId();
                } else {
                    shippingCityId = cities.get(tempPos).getId();
                }
            }
        });
        searchableListDialog.show(getFragmentManager(),TAG);
    }

    /**
     * There is a single address-type list, used for the shipping address only; the chosen id is
     * sent as shipping_address_type_id.
     */
    public void showAddressTypeSpinner() {
        ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < addressTypeList.size(); i++) {
            lables.add(addressTypeList.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Address Type");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object o, int i) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputAddressType.getWindowToken(),0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int tempPos = lables.indexOf(o);
                inputAddressType.setText(addressTypeList.get(tempPos).getName());
                addressTypeId = addressTypeList.get(tempPos).getId();
            }
        });
        searchableListDialog.show(getFragmentManager(),TAG);
    }

    /**
     * Returns true and clears any earlier error when the trimmed text is non-empty. Otherwise it
     * sets the error for the given type code, moves focus to the field and returns false. For
     * example, type 7 with an empty field shows err_msg_state_list when stateList holds three
     * states, and err_msg_state when it holds none. An unknown code falls to err_msg_field.
     */
    public boolean validateField(TextInputLayout inputLayout, EditText inputField, int type) {
        if (inputField.getText().toString().trim().isEmpty()) {
            switch (type) {
                case 1:
                    inputLayout.setError(getString(R.string.err_msg_fname));
                    break;
                case 2:
                    inputLayout.setError(getString(R.string.err_msg_lname));
                    break;
                case 3:
                    inputLayout.setError(getString(R.string.err_msg_mobile));
                    break;
                case 4:
                    inputLayout.setError(getString(R.string.err_msg_type));
                    break;
                case 5:
                    inputLayout.setError(getString(R.string.err_msg_address));
                    break;
                case 6:
                    inputLayout.setError(getString(R.string.err_msg_country));
                    break;
                case 7:
                    // The message depends on whether states were loaded for a pick, meaning pick
                    // from the list, or must be typed.
                    if (stateList.size() > 0) {
                        inputLayout.setError(getString(R.string.err_msg_state_list));
                    } else {
                        inputLayout.setError(getString(R.string.err_msg_state));
                    }
                    break;
                case 8:
                    if (cityList.size() > 0) {
                        inputLayout.setError(getString(R.string.err_msg_city_list));
                    } else {
                        inputLayout.setError(getString(R.string.err_msg_city));
                    }
                    break;
                case 9:
                    inputLayout.setError(getString(R.string.err_msg_postcode));
                    break;
                default:
                    inputLayout.setError(getString(R.string.err_msg_field));
            }
            requestFocus(inputField);
            return false;
        } else {
            // Turning the error off removes the earlier message along with the space reserved for
            // it.
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus. The pickers later pin
     * the mode back to hidden.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Besides loading the lists, this sets the map button's visibility from the session each time
     * it is called. The expected reply is an object with "response"[0] carrying "status" and
     * "errormsg", and "data"[0] carrying "success", "message", "shipping_address_type" and
     * "shipping_country_states". In that tree, countries hold "states" and states hold "cities".
     */
    public void getCustomerShippingData() {
        if (session.isShowGoogleMap()) {
            btnSetLocation.setVisibility(View.VISIBLE);
        } else {
            btnSetLocation.setVisibility(View.GONE);
        }
        // Tag the request is queued under in AppController.
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST,mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A status of "1" means the server accepted the call; any other value shows
                    // that entry's "errormsg" and leaves the lists untouched.
                    JSONObject respObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = respObj.getString("status");
                    // Check for error node in json
                    if (status.equals("1")) {
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        // All seven lists are cleared as soon as status is "1", before success is
                        // checked, so a reply with success false leaves them empty. A
                        // JSONException partway through the loops leaves only the entries added so
                        // far.
                        addressTypeList.clear();
                        countryList.clear();
                        stateList.clear();
                        cityList.clear();
                        billingCountryList.clear();
                        billingStateList.clear();
                        billingCityList.clear();
                        if (success){
                            // Get Address Type
                            JSONArray addressTypeArray = dataObj.getJSONArray("shipping_address_type");
                            // Each address type maps its "id" and "value" into a Masters id and
                            // name.
                            for (int i = 0; i < addressTypeArray.length(); i++) {
                                JSONObject addressTypeObj = addressTypeArray.getJSONObject(i);
                                Masters addressType = new Masters();
                                addressType.setId(addressTypeObj.getString("id"));
                                addressType.setName(addressTypeObj.getString("value"));
                                addressTypeList.add(addressType);
                            }
                            JSONArray countryStateArray = dataObj.getJSONArray("shipping_country_states");
                            // An empty country array leaves both country lists empty, so the
                            // country picker opens with no rows.
                            if (countryStateArray.length() > 0){
                                for (int i = 0; i < countryStateArray.length(); i++) {
                                    JSONObject countryObj = countryStateArray.getJSONObject(i);
                                    Masters country = new Masters();
                                    country.setId(countryObj.getString("id"));
                                    country.setName(countryObj.getString("country_name"));
                                    ArrayList<Masters> stateCityList = new ArrayList<>();

                                    JSONArray stateArray = countryObj.getJSONArray("states");
                                    for (int j = 0; j < stateArray.length(); j++) {
                                        JSONObject stateObj = stateArray.getJSONObject(j);
                                        Masters state = new Masters();
                                        state.setId(stateObj.getString("id"));
                                        state.setName(stateObj.getString("state_name"));
                                        // This local cityList hides the field of the same name
                                        // inside the loop; each state gets its own new list as its
                                        // children.
                                        ArrayList<Masters> cityList = new ArrayList<>();
                                        JSONArray cityArray = stateObj.getJSONArray("cities");
                                        for (int k = 0; k < cityArray.length(); k++) {
                                            JSONObject cityObj = cityArray.getJSONObject(k);
                                            Masters city = new Masters();
                                            city.setId(cityObj.getString("id"));
                                            city.setName(cityObj.getString("city_name"));
                                            cityList.add(city);
                                        }
                                        state.setChildList(cityList);
                                        stateCityList.add(state);
                                    }
                                    country.setChildList(stateCityList);
                                    // One Masters object goes into both lists, so the shipping and
                                    // billing pickers share the same country, state and city tree.
                                    countryList.add(country);
                                    billingCountryList.add(country);
                                }
                            }

                        }else{
                            // Error in data. Get the error message
                            String errorMsg = dataObj.getString("message");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Error in response node. Get the error message
                        String errorMsg = respObj.getString("errormsg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Any missing key or wrong type in the reply ends parsing here and shows the
                    // parser's message.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged and shown as a toast; the lists keep
                // their earlier content.
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values are read then
                // rather than when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller","customer");
                params.put("action","get_customer_shipping_data");
                params.put("store_domain_name",domain);
                params.put("store_website_url",webUrl);
                params.put("store_id",storeId);
                params.put("app_token",token);
                // The store address id comes from the session at body-building time.
                params.put("store_address_id",session.getAddressID());
                return params;
            }

        };

        // Disabling the cache to always get new results from the server.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The progress dialog is shown before the request is queued and is hidden in both the response
     * and the error callbacks.
     */
    public void addCustomerAddress() {
        showDialog();
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST,mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response);
                // Hidden before parsing, so a JSON error or a server error message also closes the
                // dialog.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject respObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = respObj.getString("status");
                    // Check for error node in json
                    if (status.equals("1")) {
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success){
                            // On success the screen closes with the slide-down animation from
                            // onBackPressed; no result is set for the caller.
                            onBackPressed();
                        }else{
                            // Error in data. Get the error message
                            String errorMsg = dataObj.getString("message");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Error in response node. Get the error message
                        String errorMsg = respObj.getString("errormsg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Every value is read from the fields when Volley asks for the body, so text
                // edited after the tap but before sending would be included.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller","customer");
                params.put("action","add_customer_address");
                params.put("store_domain_name",domain);
                params.put("store_website_url",webUrl);
                params.put("store_id",storeId);
                params.put("app_token",token);
                params.put("customer_id",customerId);
                params.put("customer_email",customerEmail);
                params.put("shipping_first_name",inputFname.getText().toString().trim());
                params.put("shipping_last_name",inputLname.getText().toString().trim());
                params.put("shipping_company_name",inputCompanyName.getText().toString().trim());
                params.put("shipping_gstin",inputGSTIN.getText().toString().trim());
                params.put("shipping_phone", inputMobile.getText().toString().trim());
                params.put("shipping_address", inputAddress.getText().toString().trim());
                params.put("shipping_postal_code", inputPostalCode.getText().toString().trim());
                params.put("shipping_country_id",shippingCountryId);
                params.put("shipping_country",inputCountry.getText().toString().trim());
                params.put("shipping_state_id",shippingStateId);
                params.put("shipping_state",inputState.getText().toString().trim());
                params.put("shipping_city_id",shippingCityId);
                params.put("shipping_city",inputCity.getText().toString().trim());
                params.put("shipping_address_type_id",addressTypeId);
                // These are empty strings unless the map screen returned a position.
                params.put("latitude",latitude);
                params.put("longitude",longitude);
                // is_default is sent as "1" or "0" from the checkbox, which the onCreate listener
                // keeps checked once it changes.
                if (checkDefault.isChecked()) {
                    params.put("is_default","1");
                } else {
                    params.put("is_default","0");
                }
                String alternatePhoneNo = inputAlternatePhoneNo.getText().toString().trim();
                // The alternate phone key is added only when something was typed, so the server
                // sees no key at all rather than an empty value.
                if (!alternatePhoneNo.isEmpty()) {
                    params.put("shipping_other_phone", alternatePhoneNo);
                }

                // Each payment value uses the billing field when billing is editable and not
                // marked as the same as shipping; otherwise it copies the shipping field. For
                // example, with the same-as-shipping box checked, payment_first_name equals
                // shipping_first_name.
                String paymentFirst = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingFname.getText().toString().trim(): inputFname.getText().toString().trim();
                String paymentLast = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingLname.getText().toString().trim(): inputLname.getText().toString().trim();
                String paymentPhone = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingMobile.getText().toString().trim(): inputMobile.getText().toString().trim();
                String paymentAdd = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingAddress.getText().toString().trim(): inputAddress.getText().toString().trim();
                String paymentPostal = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingPostalCode.getText().toString().trim(): inputPostalCode.getText().toString().trim();
                String paymentRegion = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingState.getText().toString().trim(): inputState.getText().toString().trim();
                String paymentCountry = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingCountry.getText().toString().trim(): inputCountry.getText().toString().trim();
                // paymentCountryId holds the state id and is sent as payment_state_id, while
                // paymentCountryC holds the country id sent as payment_country_id.
                String paymentCountryId = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingStateId: shippingStateId;
                String paymentCity = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingCity.getText().toString().trim(): inputCity.getText().toString().trim();
                String paymentCityId = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingCityId: shippingCityId;
                String paymentCountryC = (mIsBillingAddressEditAllowed == 1 && !mCheckBillingShippingSame.isChecked()) ? billingCountryId: shippingCountryId;

                params.put("payment_first_name", paymentFirst);
                params.put("payment_last_name", paymentLast);
                params.put("payment_phone", paymentPhone);
                params.put("payment_address", paymentAdd);
                params.put("payment_postal_code", paymentPostal);
                params.put("payment_country_id", paymentCountryC);
                params.put("payment_state_id", paymentCountryId);
                params.put("payment_state", paymentRegion);
                params.put("payment_country", paymentCountry);
                params.put("payment_city_id", paymentCityId);
                params.put("payment_city", paymentCity);
                // The same session store address id as in getCustomerShippingData is sent with the
                // new address.
                params.put("store_address_id",session.getAddressID());
                return params;
            }

        };

        // Disabling the cache to always get new results from the server.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The guard keeps a second show from stacking on a dialog that is already open.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard lets both callbacks call this without dismissing a dialog that is not showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's close icon behaves exactly like the back button, animation
                // included.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-to-bottom animation applies to the closing
        // transition.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this screen pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
