/*
 * Collects a new customer address, either shipping only or shipping plus a separate billing
 * address, and posts it to the store backend. Each time the screen resumes,
 * getCustomerShippingData loads the address types, a country→state→city tree for shipping and a
 * country→state tree for billing. It then chains to getAddressDetails, which fills the billing
 * form from saved payment details. Taps on picker fields go through onClick to searchable list
 * dialogs, which store the chosen ids and reset the levels below them. Saving runs submitForm's
 * ordered checks, optionally after MapActivity returns coordinates, and addCustomerAddress then
 * posts everything and closes the screen on success.
 */
package com.almebex.app.lib.checkout;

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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.MapActivity;
import com.almebex.app.lib.app.AppConfig;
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
 * The activity is its own click listener, so the picker fields and the save button share the
 * single onClick dispatcher below. Fixed listeners, such as those for the checkboxes and the
 * location button, are attached inline in onCreate.
 */
public class CheckoutAddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the fragment tag for every picker dialog shown by the
     * show*Spinner methods.
     */
    private static final String TAG = CheckoutAddAddressActivity.class.getSimpleName();
    private SQLiteHandler db;
    private Context mContext;
    private ProgressDialog pDialog;
    private SessionManager session;
    private Toolbar mToolbar;
    /**
     * prefName and dbName come from the launching intent and are passed to SessionManager and
     * SQLiteHandler. The session and the stored user are therefore read from whatever names the
     * caller supplied.
     */
    private String prefName;
    private String dbName;

    /**
     * mainUrl is the endpoint for both the shipping-data fetch and the address save, and both
     * select an operation with controller/action parameters. webUrl is both the base for the
     * billing-info request and a parameter sent to mainUrl.
     */
    public String mainUrl;
    public String domain;
    public String webUrl;
    public String storeId;
    public String token;
    /**
     * countryList holds the full shipping tree: each country's child list holds states, and each
     * state's child list holds cities. stateList and cityList hold only the children of the
     * country or state picked last. The billing lists stop at states.
     */
    public ArrayList<Masters> addressTypeList = new ArrayList<>();
    public ArrayList<Masters> countryList = new ArrayList<>();
    public ArrayList<Masters> stateList = new ArrayList<>();
    public ArrayList<Masters> cityList = new ArrayList<>();
    public ArrayList<Masters> billcountryList = new ArrayList<>();
    public ArrayList<Masters> billstateList = new ArrayList<>();
    /**
     * "0" marks a level where nothing has been picked. A state or city typed by hand leaves its id
     * at "0", and that value is still sent, together with the typed name.
     */
    public String addressTypeId = "0", shippingCountryId = "0", shippingStateId = "0", shippingCityId = "0", billingCountryId = "0", billingStateId = "0";
    /**
     * Shipping-form widgets. Only these carry the company, GSTIN and address-type fields.
     */
    public TextInputLayout inputLayoutFname, inputLayoutLname, inputLayoutCompanyName, inputLayoutAddressType, inputLayoutAddress, inputLayoutMobile,
            inputLayoutCountry, inputLayoutState, inputLayoutPostalCode, inputLayoutCity, inputLayoutGSTIN;
    public EditText inputFname, inputLname, inputCompanyName, inputMobile, inputAddressType, inputAddress, inputCity, inputPostalCode, inputCountry, inputState, inputGSTIN;
    /**
     * Widgets ending in 1 make up the billing form. It has no company, GSTIN or address type, and
     * its city is always typed because the billing tree has no cities.
     */
    public TextInputLayout inputLayoutFname1, inputLayoutLname1, inputLayoutAddress1, inputLayoutMobile1,
            inputLayoutCountry1, inputLayoutState1, inputLayoutPostalCode1, inputLayoutCity1;
    public EditText inputFname1, inputLname1, inputMobile1, inputAddress1, inputCity1, inputPostalCode1, inputCountry1, inputState1;

    private String customerId, customerEmail;
    public CheckBox checkDefault, checkBilling;
    private LinearLayout layoutBillingDetails;
    public LinearLayout layoutCompanyGSTIN;
    private Button btnSaveAddress;
    public Button btnSetLocation;
    /**
     * Initial state of the default-address checkbox, taken from the intent extra of the same name.
     */
    private boolean isDefault = false;
    /**
     * Empty until MapActivity returns coordinates. Without the map flow, the save request sends
     * empty strings for both.
     */
    private String latitude = "", longitude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_add_address);
        // Keeps the keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;

        // Only the presence of prefName is checked. When it is missing, every connection field
        // stays null and SessionManager and SQLiteHandler receive null names.
        if (getIntent().hasExtra("prefName")) {
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }
        // Read outside the hasExtra block, so it defaults to false whenever the extra is absent.
        isDefault = getIntent().getBooleanExtra("isDefault", false);

        //Toolbar
        mToolbar = findViewById(R.id.toolbar);
        // Removes the gap between the close icon and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);

        pDialog = new ProgressDialog(mContext);
        // Must run after prefName has been read; created earlier, the session would always use the
        // null name.
        session = new SessionManager(mContext, prefName);

        // SQLite database handler
        db = new SQLiteHandler(mContext, dbName);
        // The customer id and email from the local user record are sent with the save request.
        // customerId is also put into the billing-info request body.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        // Fills every view field. The visibility and listener setup below would dereference null
        // without this call.
        bindActivity();

        // The company/GSTIN block is shown only when the session says GSTIN applies to the store.
        if (session.isShowGstin()) {
            layoutCompanyGSTIN.setVisibility(View.VISIBLE);
        } else {
            layoutCompanyGSTIN.setVisibility(View.GONE);
        }

        // Whatever the user taps, this listener forces the box back to checked. It is registered
        // before setChecked(isDefault), so an isDefault of true keeps the box checked from the
        // start. With false, the box stays unchecked only until the first tap.
        checkDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkDefault.setChecked(true);
            }
        });
        checkDefault.setChecked(isDefault);

        // A checked box means billing equals shipping. The billing section is hidden, submitForm
        // skips billing validation and addCustomerAddress copies the shipping values into the
        // payment fields.
        checkBilling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutBillingDetails.setVisibility(View.GONE);
                } else
                    layoutBillingDetails.setVisibility(View.VISIBLE);

            }
        });

        // The set-location button is hidden whichever way the flag reads. With the map flag on,
        // MapActivity is reached through the save button in onClick instead.
        if (session.isShowGoogleMap()) {
            btnSetLocation.setVisibility(View.GONE);
        } else {
            btnSetLocation.setVisibility(View.GONE);
        }
        // Uses the same request code 301 as the save flow, so a result from either path leads into
        // submitForm through onActivityResult.
        btnSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, MapActivity.class), 301);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful map result submits. If MapActivity is cancelled, nothing is saved and
        // the user stays on the form.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            // Coordinates are stored before submitForm runs, so addCustomerAddress picks them up
            // when it builds its parameters.
            submitForm();
        }
    }

    /**
     * Looks up every widget and wires the click handlers. It must run once after setContentView
     * and before anything touches the fields.
     */
    private void bindActivity() {
        btnSetLocation = findViewById(R.id.btnSetLocation);
        layoutCompanyGSTIN = findViewById(R.id.layoutCompanyGSTIN);

        checkDefault = findViewById(R.id.checkDefault);
        checkBilling = findViewById(R.id.checkBilling);
        layoutBillingDetails = findViewById(R.id.layoutBillingDetails);

        inputLayoutFname = findViewById(R.id.input_layout_fname);
        inputLayoutLname = findViewById(R.id.input_layout_lname);
        inputLayoutCompanyName = findViewById(R.id.input_layout_company);
        inputLayoutGSTIN = findViewById(R.id.input_layout_gstin);
        inputLayoutMobile = findViewById(R.id.input_layout_mobile);
        inputLayoutAddressType = findViewById(R.id.input_layout_type);
        inputLayoutAddress = findViewById(R.id.input_layout_address);
        inputLayoutCountry = findViewById(R.id.input_layout_country);
        inputLayoutState = findViewById(R.id.input_layout_state);
        inputLayoutCity = findViewById(R.id.input_layout_city);
        inputLayoutPostalCode = findViewById(R.id.input_layout_postcode);

        inputFname = findViewById(R.id.input_fname);
        inputLname = findViewById(R.id.input_lname);
        inputCompanyName = findViewById(R.id.input_company);
        inputGSTIN = findViewById(R.id.input_gstin);
        inputMobile = findViewById(R.id.input_mobile);
        inputAddressType = findViewById(R.id.input_type);
        inputAddress = findViewById(R.id.input_address);
        inputCountry = findViewById(R.id.input_country);
        inputState = findViewById(R.id.input_state);
        inputCity = findViewById(R.id.input_city);
        inputPostalCode = findViewById(R.id.input_postcode);

        inputLayoutFname1 = findViewById(R.id.input_layout_fname1);
        inputLayoutLname1 = findViewById(R.id.input_layout_lname1);
        inputLayoutMobile1 = findViewById(R.id.input_layout_mobile1);
        inputLayoutAddress1 = findViewById(R.id.input_layout_address1);
        inputLayoutCountry1 = findViewById(R.id.input_layout_country1);
        inputLayoutState1 = findViewById(R.id.input_layout_state1);
        inputLayoutCity1 = findViewById(R.id.input_layout_city1);
        inputLayoutPostalCode1 = findViewById(R.id.input_layout_postcode1);

        inputFname1 = findViewById(R.id.input_fname1);
        inputLname1 = findViewById(R.id.input_lname1);
        inputMobile1 = findViewById(R.id.input_mobile1);
        inputAddress1 = findViewById(R.id.input_address1);
        inputCountry1 = findViewById(R.id.input_country1);
        inputState1 = findViewById(R.id.input_state1);
        inputCity1 = findViewById(R.id.input_city1);
        inputPostalCode1 = findViewById(R.id.input_postcode1);

        // Only these six fields open pickers. Postal codes, the billing city and the remaining
        // text fields are typed directly.
        inputAddressType.setOnClickListener(this);
        inputCountry.setOnClickListener(this);
        inputState.setOnClickListener(this);
        inputCity.setOnClickListener(this);
        inputCountry1.setOnClickListener(this);
        inputState1.setOnClickListener(this);

        btnSaveAddress = findViewById(R.id.btnSaveAddress);
        btnSaveAddress.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The response clears stateList and cityList. After a reload, the state and city pickers
        // stay empty until a country is picked again, although the previously chosen ids remain.
        getCustomerShippingData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-down pair applies to this activity as it
        // finishes.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Fetches the customer's saved payment address and copies it into the billing form. It is
     * called only from getCustomerShippingData's success path and shows the progress dialog, which
     * both the response and the error path hide.
     */
    private void getAddressDetails() {

        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.GET_BILLING_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Payment Response: " + response);

                hideDialog();

                try {
                    JSONObject json = new JSONObject(response);
                    // This endpoint uses a different envelope from mainUrl: a single "response"
                    // object with a boolean "success", instead of arrays with a status string.
                    JSONObject result = json.getJSONObject("response");

                    // Check for error node in json
                    if (result.getBoolean("success")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject address = data.getJSONObject("customer_address");

                        // Fields are filled one key at a time. If a payment_* key is missing,
                        // getString throws, the remaining fields keep their old text and the
                        // JSON-error toast is shown.
                        inputFname1.setText(address.getString("payment_first_name"));
                        inputLname1.setText(address.getString("payment_last_name"));
                        inputMobile1.setText(address.getString("payment_phone"));
                        inputAddress1.setText(address.getString("payment_address"));
                        inputCountry1.setText(address.getString("payment_country"));
                        // The billing ids are copied along with the display text, so a prefilled
                        // billing address can be sent without reopening the billing pickers.
                        billingCountryId = address.getString("payment_country_id");
                        inputState1.setText(address.getString("payment_state"));
                        billingStateId = address.getString("payment_state_id");
                        inputCity1.setText(address.getString("payment_city"));
                        inputPostalCode1.setText(address.getString("payment_postal_code"));

                        // After a prefill, billing is set to same-as-shipping. setChecked(true)
                        // also fires the checkBilling listener, which hides the section again.
                        // Submitting without unchecking therefore sends the shipping values as
                        // billing, not the values just loaded.
                        layoutBillingDetails.setVisibility(View.GONE);
                        checkBilling.setChecked(true);


                    } else {
                        // Get the error message
                        String errorMsg = result.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Payment Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // This endpoint authenticates with the app token as a Bearer header. The mainUrl
                // requests instead send the token as the app_token form parameter.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to billing info url
                Map<String, String> params = new HashMap<>();
                // All inputs travel as one JSON string under the single form key request_body,
                // unlike the flat form fields used with mainUrl.
                JSONObject json = new JSONObject();
                try {
                    json.put("customer_id", customerId);
                    json.put("store_id", storeId);
                    json.put("language_id", session.getLanguageId());
                    json.put("currency_id", session.getCurrencyId());
                    json.put("store_address_id", session.getAddressID());

                    params.put("request_body", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                Log.d("paramsget", params.toString());

                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // A 30-second timeout with one retry and a backoff multiplier of 1.0. Volley adds timeout
        // × multiplier before retrying, so the retry waits 60 seconds and a failing request can
        // take about 90 seconds in all.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Queued with its own tag. The other two requests share "req_login".
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");

    }

    /**
     * Loads the picker data for both forms. Unlike the other requests it shows no progress dialog,
     * so the form stays usable while the lists load. The reply carries a "response" array whose
     * first element holds status "1" on success, and a "data" array whose first element holds the
     * payload.
     */
    public void getCustomerShippingData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response.toString());

                try {

                    JSONObject jObj = new JSONObject(response);
                    JSONArray jResponse = jObj.getJSONArray("response");
                    JSONObject response_0 = jResponse.getJSONObject(0);
                    String errorStatus = response_0.getString("status");
                    if (errorStatus.equals("1")) {
                        JSONArray jData = jObj.getJSONArray("data");
                        JSONObject data_0 = jData.getJSONObject(0);
                        boolean error = data_0.getBoolean("success");

                        // The lists are cleared as soon as status is "1", before "success" is
                        // checked. A success of false therefore leaves all pickers empty rather
                        // than keeping the old entries.
                        addressTypeList.clear();
                        countryList.clear();
                        stateList.clear();
                        cityList.clear();
                        billcountryList.clear();
                        billstateList.clear();

                        // Check for error node in json
                        if (error) {

                            // Each address type maps "id" to the Masters id and "value" to its
                            // name. showAddressTypeSpinner shows the names and stores the id.
                            JSONArray addressType = data_0.getJSONArray("shipping_address_type");
                            for (int j = 0; j < addressType.length(); j++) {
                                JSONObject type_j = addressType.getJSONObject(j);
                                Masters adt = new Masters();
                                adt.setId(type_j.getString("id"));
                                adt.setName(type_j.getString("value"));
                                addressTypeList.add(adt);
                            }

                            // Builds the three-level shipping tree. For example, a country with 2
                            // states of 3 cities each becomes one countryList entry whose child
                            // list holds 2 states, each with a child list of 3 cities. Parsing is
                            // all-or-nothing per key: a missing "states" or "cities" array throws
                            // and ends the whole parse.
                            JSONArray countryArray = data_0.getJSONArray("shipping_country_states");
                            if (countryArray.length() > 0) {
                                for (int i = 0; i < countryArray.length(); i++) {
                                    JSONObject item_i = countryArray.getJSONObject(i);

                                    Masters country = new Masters();
                                    country.setId(item_i.getString("id"));
                                    country.setName(item_i.getString("country_name"));
                                    ArrayList<Masters> states = new ArrayList<Masters>();
                                    JSONArray stateArray = item_i.getJSONArray("states");
                                    for (int j = 0; j < stateArray.length(); j++) {
                                        JSONObject state_j = stateArray.getJSONObject(j);

                                        Masters state = new Masters();
                                        state.setId(state_j.getString("id"));
                                        state.setName(state_j.getString("state_name"));

                                        ArrayList<Masters> cities = new ArrayList<Masters>();
                                        JSONArray cityArray = state_j.getJSONArray("cities");
                                        for (int k = 0; k < cityArray.length(); k++) {
                                            JSONObject city_k = cityArray.getJSONObject(k);

                                            Masters city = new Masters();
                                            city.setId(city_k.getString("id"));
                                            city.setName(city_k.getString("city_name"));

                                            cities.add(city);
                                        }
                                        state.setChildList(cities);

                                        states.add(state);
                                    }
                                    country.setChildList(states);

                                    countryList.add(country);
                                }
                            }

                            // The billing tree stops at states and no cities are read, which is
                            // why the billing city field has no picker and is always typed.
                            JSONArray billcountryArray = data_0.getJSONArray("country_states");
                            if (billcountryArray.length() > 0) {
                                for (int i = 0; i < billcountryArray.length(); i++) {
                                    JSONObject item_i = billcountryArray.getJSONObject(i);

                                    Masters country = new Masters();
                                    country.setId(item_i.getString("id"));
                                    country.setName(item_i.getString("country_name"));
                                    ArrayList<Masters> states = new ArrayList<Masters>();
                                    JSONArray stateArray = item_i.getJSONArray("states");
                                    for (int j = 0; j < stateArray.length(); j++) {
                                        JSONObject state_j = stateArray.getJSONObject(j);

                                        Masters state = new Masters();
                                        state.setId(state_j.getString("id"));
                                        state.setName(state_j.getString("state_name"));

                                        states.add(state);
                                    }
                                    country.setChildList(states);

                                    billcountryList.add(country);
                                }
                            }

                        } else {
                            // Get the error message
                            String errorMsg = data_0.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }

                        // The billing prefill runs whether success was true or false, but not when
                        // status is not "1" or when parsing threw.
                        getAddressDetails();

                    } else {
                        // Get the error message
                        String errorMsg = response_0.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to profile url
                Map<String, String> params = new HashMap<>();
                // Flat form parameters. The controller and action pair selects the operation on
                // the shared mainUrl endpoint.
                params.put("controller", "customer");
                params.put("action", "get_customer_shipping_data");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("store_address_id", session.getAddressID());

                // Log without the app token
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("app_token");
                Log.d("paramsCity", logParams.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Volley calls getParams when it sends the request, so session.getAddressID() is read at
        // send time, not when this method runs.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Opens the shipping country picker. Labels are built in countryList order, so a label's index
     * in lables equals the country's index in countryList.
     */
    public void showCountrySpinner() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < countryList.size(); i++) {
            lables.add(countryList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select Country");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                // The keyboard is hidden and the window switched to always-hidden so it does not
                // reappear over the form after the dialog closes.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCountry.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // The index is recovered by looking up the clicked label instead of using
                // position. With two countries of the same name, indexOf returns the first match,
                // so the first such country is chosen.
                int index = lables.indexOf(item);
                inputCountry.setText(countryList.get(index).getName());
                shippingCountryId = countryList.get(index).getId();

                // A new country invalidates the old state and city. Their ids go back to "0" and
                // their text is cleared, so a stale state or city from another country can't be
                // submitted.
                shippingStateId = "0";
                inputState.setText("");
                shippingCityId = "0";
                inputCity.setText("");
                cityList.clear();
                stateList.clear();
                stateList.addAll(countryList.get(index).getChildList());

                // If the country has states, state and city become tap-only pickers: they are not
                // focusable, show an arrow, and taps still reach onClick. With no states, both
                // become typed fields and their ids stay "0".
                if (stateList.size() > 0) {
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
                    inputState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCity.setFocusable(true);
                    inputCity.setFocusableInTouchMode(true);
                    inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Opens the shipping state picker over stateList, the states of the country chosen last.
     * onClick opens it only when that list is non-empty.
     */
    public void showStateSpinner() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < stateList.size(); i++) {
            lables.add(stateList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select State");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputState.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                int index = lables.indexOf(item);
                inputState.setText(stateList.get(index).getName());
                shippingStateId = stateList.get(index).getId();

                // A new state resets the city id and text and reloads cityList from that state's
                // children, so the city picker only offers cities of the chosen state.
                shippingCityId = "0";
                inputCity.setText("");
                cityList.clear();
                cityList.addAll(stateList.get(index).getChildList());

                // Same switch as in the country picker, applied only to the city field: a picker
                // when the state has cities, otherwise free text.
                if (cityList.size() > 0) {
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputCity.setFocusable(false);
                    inputCity.setFocusableInTouchMode(false);
                } else {
                    inputCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputCity.setFocusable(true);
                    inputCity.setFocusableInTouchMode(true);
                    inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Billing counterpart of showCountrySpinner over billcountryList. It resets only the billing
     * state, since the billing form has no city list.
     */
    public void showCountrySpinner1() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < billcountryList.size(); i++) {
            lables.add(billcountryList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select Country");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCountry1.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                int index = lables.indexOf(item);
                inputCountry1.setText(billcountryList.get(index).getName());
                billingCountryId = billcountryList.get(index).getId();

                billingStateId = "0";
                inputState1.setText("");
                billstateList.clear();
                billstateList.addAll(billcountryList.get(index).getChildList());

                // With states, the billing state becomes a tap-only picker; without them it is
                // typed and billingStateId stays "0".
                if (billstateList.size() > 0) {
                    inputState1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_keyboard_arrow_down_black_18, 0);
                    inputState1.setFocusable(false);
                    inputState1.setFocusableInTouchMode(false);
                } else {
                    inputState1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    inputState1.setFocusable(true);
                    inputState1.setFocusableInTouchMode(true);
                    inputState1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Opens the billing state picker. Picking a state only sets its name and id, because no level
     * lies beneath it.
     */
    public void showStateSpinner1() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < billstateList.size(); i++) {
            lables.add(billstateList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select State");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputState1.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                int index = lables.indexOf(item);
                inputState1.setText(billstateList.get(index).getName());
                billingStateId = billstateList.get(index).getId();
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Opens the shipping city picker over cityList, the cities of the state chosen last. The
     * chosen id goes into shippingCityId.
     */
    public void showCitySpinner() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < cityList.size(); i++) {
            lables.add(cityList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select City");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputCity.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                int index = lables.indexOf(item);
                inputCity.setText(cityList.get(index).getName());
                shippingCityId = cityList.get(index).getId();
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Opens the address-type picker. This is the only way addressTypeId gets set; otherwise it
     * stays "0".
     */
    public void showAddressTypeSpinner() {
        final ArrayList<String> lables = new ArrayList<>();

        for (int i = 0; i < addressTypeList.size(); i++) {
            lables.add(addressTypeList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance((ArrayList<String>) lables);
        searchableListDialog.setTitle("Select Address Type");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputAddressType.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                int index = lables.indexOf(item);
                inputAddressType.setText(addressTypeList.get(index).getName());
                addressTypeId = addressTypeList.get(index).getId();
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onClick(View v) {
        // Library resource ids are not constant, so no switch here
        int id = v.getId();
        // Resource ids are compared with if/else because they are not constants here. Each branch
        // opens a picker or starts the save flow.
        if (id == R.id.input_type) {
            showAddressTypeSpinner();
        } else if (id == R.id.input_city) {
            // A typed state is enough to pass the first check. The picker then opens only if
            // cityList has entries; otherwise the tap does nothing and the field, now focusable,
            // takes typed text.
            if (inputState.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select state first", Toast.LENGTH_SHORT).show();
            } else if (cityList.size() > 0) {
                showCitySpinner();
            }
        } else if (id == R.id.input_state) {
            // The same gate one level up: the state picker needs a country first and opens only
            // when that country has states.
            if (inputCountry.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select country first", Toast.LENGTH_SHORT).show();
            } else if (stateList.size() > 0) {
                showStateSpinner();
            }
        } else if (id == R.id.input_country) {
            showCountrySpinner();
        } else if (id == R.id.input_state1) {
            if (inputCountry1.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please select country first", Toast.LENGTH_SHORT).show();
            } else if (billstateList.size() > 0) {
                showStateSpinner1();
            }
        } else if (id == R.id.input_country1) {
            showCountrySpinner1();
        } else if (id == R.id.btnSaveAddress) {
            // With the map flag on, saving first opens MapActivity. Validation and the upload then
            // happen in onActivityResult, so an empty form is only reported after the map screen
            // returns.
            if (session.isShowGoogleMap()) {
                startActivityForResult(new Intent(mContext, MapActivity.class), 301);
            } else {
                submitForm();
            }
        }
    }

    /**
     * Checks run in screen order and stop at the first empty field, so only one error shows at a
     * time. An error on a later field stays until that field is checked again.
     */
    public void submitForm() {
        // validate
        if (!validateField(inputLayoutFname, inputFname, 1))
            return;
        if (!validateField(inputLayoutLname, inputLname, 2))
            return;
        if (!validateField(inputLayoutMobile, inputMobile, 3))
            return;
        if (!validateField(inputLayoutAddressType, inputAddressType, 4))
            return;
        if (!validateField(inputLayoutAddress, inputAddress, 5))
            return;
        if (!validateField(inputLayoutCountry, inputCountry, 6))
            return;
        if (!validateField(inputLayoutState, inputState, 7))
            return;
        if (!validateField(inputLayoutCity, inputCity, 8))
            return;
        if (!validateField(inputLayoutPostalCode, inputPostalCode, 9))
            return;

        // Billing fields are checked only when billing differs from shipping. Type codes 10 and 11
        // pick error messages tied to the billing state list and the typed billing city.
        if (!checkBilling.isChecked()) {
            if (!validateField(inputLayoutFname1, inputFname1, 1))
                return;
            if (!validateField(inputLayoutLname1, inputLname1, 2))
                return;
            if (!validateField(inputLayoutMobile1, inputMobile1, 3))
                return;
            if (!validateField(inputLayoutAddress1, inputAddress1, 5))
                return;
            if (!validateField(inputLayoutCountry1, inputCountry1, 6))
                return;
            if (!validateField(inputLayoutState1, inputState1, 10))
                return;
            if (!validateField(inputLayoutCity1, inputCity1, 11))
                return;
            if (!validateField(inputLayoutPostalCode1, inputPostalCode1, 9))
                return;
        }

        addCustomerAddress();
    }

    /**
     * Returns false when the field is blank after trimming, so whitespace alone fails. The type
     * code picks the message, and any unknown code falls back to the generic field message. On
     * success setErrorEnabled(false) clears an earlier error for that layout.
     */
    public boolean validateField(TextInputLayout inputLayout, EditText editText, int type) {

        if (editText.getText().toString().trim().isEmpty()) {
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
                    // The message depends on whether a state list exists. For example, a country
                    // with states gets the choose-from-list message, while one with none gets the
                    // typed-entry message.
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
                case 10:
                    if (billstateList.size() > 0) {
                        inputLayout.setError(getString(R.string.err_msg_state_list));
                    } else {
                        inputLayout.setError(getString(R.string.err_msg_state));
                    }
                    break;
                // Always the typed-entry message, since billing cities are never picked from a
                // list.
                case 11:
                    inputLayout.setError(getString(R.string.err_msg_city));
                    break;
                default:
                    inputLayout.setError(getString(R.string.err_msg_field));
            }
            // Focus moves to the failing field so the user lands on it.
            requestFocus(editText);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows the keyboard only if the view actually took focus. Picker fields are made
     * non-focusable, so a failure on one of them leaves the keyboard closed.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the full address to mainUrl. It uses the same status/success envelope as
     * getCustomerShippingData, and on success closes the screen through onBackPressed. The
     * progress dialog is hidden on both the response and the error path.
     */
    public void addCustomerAddress() {

        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response.toString());

                hideDialog();

                try {

                    JSONObject jObj = new JSONObject(response);
                    JSONArray jResponse = jObj.getJSONArray("response");
                    JSONObject response_0 = jResponse.getJSONObject(0);
                    String errorStatus = response_0.getString("status");
                    if (errorStatus.equals("1")) {
                        JSONArray jData = jObj.getJSONArray("data");
                        JSONObject data_0 = jData.getJSONObject(0);
                        boolean error = data_0.getBoolean("success");

                        // Check for error node in json
                        if (error) {
                            // Success just finishes the activity with its slide-down animation.
                            // Nothing is returned to the caller, which is expected to reload
                            // addresses itself.
                            onBackPressed();
                        } else {
                            // Get the error message
                            String errorMsg = data_0.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Get the error message
                        String errorMsg = response_0.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to profile url
                Map<String, String> params = new HashMap<>();
                params.put("controller", "customer");
                params.put("action", "add_customer_address");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("customer_email", customerEmail);

                // All text is read and trimmed when Volley builds the request, not when save was
                // tapped.
                params.put("shipping_first_name", inputFname.getText().toString().trim());
                params.put("shipping_last_name", inputLname.getText().toString().trim());
                params.put("shipping_company_name", inputCompanyName.getText().toString().trim());
                params.put("shipping_gstin", inputGSTIN.getText().toString().trim());
                params.put("shipping_phone", inputMobile.getText().toString().trim());
                params.put("shipping_address", inputAddress.getText().toString().trim());
                params.put("shipping_postal_code", inputPostalCode.getText().toString().trim());
                params.put("shipping_country_id", shippingCountryId);
                params.put("shipping_country", inputCountry.getText().toString().trim());
                params.put("shipping_state_id", shippingStateId);
                params.put("shipping_state", inputState.getText().toString().trim());
                params.put("shipping_city_id", shippingCityId);
                params.put("shipping_city", inputCity.getText().toString().trim());
                params.put("shipping_address_type_id", addressTypeId);
                params.put("store_address_id", session.getAddressID());

                // Sent as "1" or "0" from the checkbox, whose listener in onCreate controls
                // whether it can be unchecked.
                if (checkDefault.isChecked()) {
                    params.put("is_default", "1");
                } else {
                    params.put("is_default", "0");
                }
                params.put("latitude", latitude);
                params.put("longitude", longitude);

                // When billing equals shipping, the payment fields copy the shipping text and the
                // shipping country and state ids. The billing widgets, even if prefilled, are
                // ignored.
                if (checkBilling.isChecked()) {
                    params.put("payment_first_name", inputFname.getText().toString().trim());
                    params.put("payment_last_name", inputLname.getText().toString().trim());
                    params.put("payment_phone", inputMobile.getText().toString().trim());
                    params.put("payment_address", inputAddress.getText().toString().trim());
                    params.put("payment_postal_code", inputPostalCode.getText().toString().trim());
                    params.put("payment_country_id", shippingCountryId);
                    params.put("payment_country", inputCountry.getText().toString().trim());
                    params.put("payment_state_id", shippingStateId);
                    params.put("payment_state", inputState.getText().toString().trim());
                    // The city id is sent as "0" in both branches, so the payment city travels by
                    // name only.
                    params.put("payment_city_id", "0");
                    params.put("payment_city", inputCity.getText().toString().trim());
                } else {
                    params.put("payment_first_name", inputFname1.getText().toString().trim());
                    params.put("payment_last_name", inputLname1.getText().toString().trim());
                    params.put("payment_phone", inputMobile1.getText().toString().trim());
                    params.put("payment_address", inputAddress1.getText().toString().trim());
                    params.put("payment_postal_code", inputPostalCode1.getText().toString().trim());
                    params.put("payment_country_id", billingCountryId);
                    params.put("payment_country", inputCountry1.getText().toString().trim());
                    params.put("payment_state_id", billingStateId);
                    params.put("payment_state", inputState1.getText().toString().trim());
                    params.put("payment_city_id", "0");
                    params.put("payment_city", inputCity1.getText().toString().trim());
                }

                // Log without the app token
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("app_token");
                Log.d("paramsCity", logParams.toString());

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * The guard avoids showing the dialog twice if a second request starts while one is still
     * pending.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard makes hiding harmless when the dialog is already gone, for example when two
     * requests finish one after the other.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
