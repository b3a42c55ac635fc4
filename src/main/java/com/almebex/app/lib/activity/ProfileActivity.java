/*
 * Shows and edits a customer's profile. On creation it reads connection values from the launching
 * Intent, takes the customer id from a local SQLite store, and posts a "get_customer_info" request
 * whose JSON reply fills the form. The gender and date-of-birth fields open pickers when tapped.
 * The update button runs submitForm, which checks the required fields in screen order and, only if
 * every check passes, calls updateProfile to post an "edit_profile" request with the field values
 * plus the same store and session values. The bank-details flag set by the load decides whether
 * the bank section is shown and whether its fields are checked.
 */
package com.almebex.app.lib.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.almebex.app.lib.utils.SearchableListDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileActivity";
    /**
     * Shown only by updateProfile through showDialog. The listeners of both requests call
     * hideDialog.
     */
    public ProgressDialog pDialog;
    public EditText inputFName, inputLName, inputMobile, inputGender, inputDateOfBirth, inputBankName, inputBankAccount, inputAccountHolder, inputBankIFSC;
    public TextInputLayout inputLayoutFName, inputLayoutLName, inputLayoutMobile, inputLayoutGender, inputLayoutDateOfBirth, inputLayoutBankName, inputLayoutBankAccount, inputLayoutAccountHolder, inputLayoutBankIFSC;
    public Toolbar mToolbar;
    private SessionManager session;
    private Context mContext;
    /**
     * Copied from the Intent in onCreate and read later inside getParams when the request body is
     * built. mDateOfBirth has no initial value, so it is null until the load sets it or the picker
     * opens.
     */
    private String mMainUrl = "", mAppToken = "", mStoreId = "", mDomainName = "", mWebUrl = "", mCustomerId = "", mDateOfBirth;
    private LinearLayout mBankDetailsContainer;
    /**
     * Set from the loaded customer record and 0 when the key is absent. 0 hides the bank section,
     * any other value shows it, and only exactly 1 makes submitForm validate the bank fields.
     */
    private int mIsBankDetailsUpdateAllowed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindActivity, because findViewById finds nothing without
        // it.
        setContentView(R.layout.activity_profile);

        // Runs before mContext is assigned. The click listeners read mContext only when tapped,
        // and by then it is set.
        bindActivity();

        mContext = this;

        pDialog = new ProgressDialog(mContext);

        // Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the inset between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so title and up arrow are set only when an action
        // bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Profile");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Intent parsing
        Intent mIntent = getIntent();
        // These two extras are used only to open SessionManager and SQLiteHandler. The others are
        // kept in fields for the request bodies. A missing extra leaves its field null, and that
        // null is what gets posted.
        String mPrefName = mIntent.getStringExtra("prefName");
        String mDBName = mIntent.getStringExtra("dbName");
        mMainUrl = mIntent.getStringExtra("mainUrl");
        mAppToken = mIntent.getStringExtra("appToken");
        mStoreId = mIntent.getStringExtra("storeId");
        mDomainName = mIntent.getStringExtra("domainName");
        mWebUrl = mIntent.getStringExtra("webUrl");

        // Session manager
        session = new SessionManager(mContext, mPrefName);

        // get customer id
        SQLiteHandler db = new SQLiteHandler(mContext, mDBName);
        HashMap<String, String> customer = db.getUserDetails();
        // The id comes from the "customerId" key of the stored user row. It is null if the map has
        // no such key.
        mCustomerId = customer.get("customerId");

        // Called last, so every field that getParams reads is set before the load request is
        // queued.
        getCustomerData();
    }

    private void bindActivity() {
        mBankDetailsContainer = findViewById(R.id.bank_details_container);
        inputFName = findViewById(R.id.input_fname);
        inputLName = findViewById(R.id.input_lname);
        inputMobile = findViewById(R.id.input_mobile);
        inputGender = findViewById(R.id.input_gender);
        // A tap on the gender field opens the selection dialog instead of relying on typed text.
        inputGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderSpinner();
            }
        });
        inputDateOfBirth = findViewById(R.id.input_date_of_birth);
        inputDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        inputBankName = findViewById(R.id.bank_name_field);
        inputBankAccount = findViewById(R.id.bank_account_field);
        inputAccountHolder = findViewById(R.id.account_holder_field);
        inputBankIFSC = findViewById(R.id.bank_ifsc_field);
        inputLayoutFName = findViewById(R.id.input_layout_fname);
        inputLayoutLName = findViewById(R.id.input_layout_lname);
        inputLayoutMobile = findViewById(R.id.input_layout_mobile);
        inputLayoutGender = findViewById(R.id.input_layout_gender);
        inputLayoutDateOfBirth = findViewById(R.id.input_layout_date_of_birth);
        inputLayoutBankName = findViewById(R.id.bank_name_layout);
        inputLayoutBankAccount = findViewById(R.id.bank_account_layout);
        inputLayoutAccountHolder = findViewById(R.id.account_holder_layout);
        inputLayoutBankIFSC = findViewById(R.id.bank_ifsc_layout);

        Button btnUpdateProfile = (Button) findViewById(R.id.btnUpdateProfile);

        // The button only starts validation. The post happens only if submitForm reaches its last
        // line.
        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate is routed through onBackPressed, so it leaves with the
        // same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses the slide animations
        // instead of the default ones.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Posts the edited profile. The progress dialog is shown before queuing, and both listeners
     * hide it, whether the reply succeeds, fails or cannot be parsed.
     */
    public void updateProfile() {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, mMainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response);
                // Hidden before parsing, so a JSONException cannot leave the dialog on screen.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expected reply: a "response" array whose first element holds "status" (and
                    // "errormsg" on failure), and a "data" array whose first element holds
                    // "success" and "message". Any missing key or array throws JSONException,
                    // which the catch below turns into a toast.
                    JSONObject jSubObj = jObj.getJSONArray("response").getJSONObject(0);
                    String success = jSubObj.getString("status");

                    // The status is compared as the string "1". Any other value shows the server's
                    // "errormsg".
                    if (success.equals("1")) {
                        JSONObject resObj = jObj.getJSONArray("data").getJSONObject(0);

                        boolean isSuccess = resObj.getBoolean("success");

                        if (isSuccess) {
                            // A successful save closes the screen through onBackPressed, with the
                            // same slide animation.
                            onBackPressed();

                        } else {
                            // Error occurred in updating. Get the error
                            // message
                            String errorMsg = resObj.getString("message");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Error occurred in update. Get the error
                        // message
                        String errorMsg = jSubObj.getString("errormsg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the dialog is dismissed and the Volley error message is
                // logged and toasted.
                hideDialog();
                Log.e(TAG, "Profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "edit_profile");
                // Text is trimmed, so values sent match what validateField checked, with no
                // leading or trailing spaces.
                params.put("first_name", inputFName.getText().toString().trim());
                params.put("last_name", inputLName.getText().toString().trim());
                params.put("phone", inputMobile.getText().toString().trim());
                params.put("gender", inputGender.getText().toString().trim());
                // This sends the stored date value, not the field text. It is null until the load
                // succeeds or the picker is opened.
                params.put("date_of_birth", mDateOfBirth);
                // Bank fields are posted even when the bank section is hidden; they then carry
                // whatever the load filled in.
                params.put("bank_name", inputBankName.getText().toString().trim());
                params.put("bank_account", inputBankAccount.getText().toString().trim());
                params.put("account_holder", inputAccountHolder.getText().toString().trim());
                params.put("bank_ifsc", inputBankIFSC.getText().toString().trim());
                params.put("app_token", mAppToken);
                params.put("customer_id", mCustomerId);
                params.put("store_id", mStoreId);
                // Address, currency and language come from the session created with the prefName
                // extra.
                params.put("store_address_id", session.getAddressID());
                params.put("store_domain_name", mDomainName);
                params.put("store_website_url", mWebUrl);
                params.put("currency_id", session.getCurrencyId());
                params.put("language_id", session.getLanguageId());

                Log.d("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Queued under the tag "req_login", the same tag the load request uses.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // The isShowing guards let showDialog and hideDialog be called in any order or repeatedly
        // without showing twice or dismissing a closed dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Loads the customer record and fills the form. No dialog is shown for this request. The
     * hideDialog calls in its listeners do nothing unless an update dialog happens to be showing.
     */
    public void getCustomerData() {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, mMainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Profile Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jSubObj = jObj.getJSONArray("response").getJSONObject(0);
                    String success = jSubObj.getString("status");

                    if (success.equals("1")) {
                        JSONObject resObj = jObj.getJSONArray("data").getJSONObject(0);

                        boolean isSuccess = resObj.getBoolean("success");

                        if (isSuccess) {
                            // first_name, last_name, phone and gender are read with getString and
                            // must be present. If one is missing, the JSONException stops filling,
                            // and later fields keep their old values. The remaining keys are
                            // optional and default to "".
                            JSONObject orderObj = resObj.getJSONObject("customer");
                            inputFName.setText(orderObj.getString("first_name"));
                            inputLName.setText(orderObj.getString("last_name"));
                            inputMobile.setText(orderObj.getString("phone"));
                            inputGender.setText(orderObj.getString("gender"));
                            // The stored date and the field are set together, so an update sent
                            // without opening the picker still posts the loaded date.
                            mDateOfBirth = orderObj.has("date_of_birth") ? orderObj.getString("date_of_birth") : "";
                            inputDateOfBirth.setText(mDateOfBirth);
                            // The flag arrives as a string and is parsed, e.g. "1" gives 1, which
                            // shows the section and turns on bank validation.
                            mIsBankDetailsUpdateAllowed = orderObj.has("is_bank_detail_update_allowed") ? Integer.parseInt(orderObj.getString("is_bank_detail_update_allowed")) : 0;
                            if (mIsBankDetailsUpdateAllowed == 0) {
                                mBankDetailsContainer.setVisibility(View.GONE);
                            } else {
                                mBankDetailsContainer.setVisibility(View.VISIBLE);
                            }
                            // Bank fields are filled whether or not the section is visible.
                            inputBankAccount.setText(orderObj.has("bank_account") ? orderObj.getString("bank_account") : "");
                            inputBankName.setText(orderObj.has("bank_name") ? orderObj.getString("bank_name") : "");
                            inputAccountHolder.setText(orderObj.has("account_holder") ? orderObj.getString("account_holder") : "");
                            inputBankIFSC.setText(orderObj.has("bank_ifsc") ? orderObj.getString("bank_ifsc") : "");

                        } else {
                            // Error occurred in fetching. Get the error
                            // message
                            String errorMsg = resObj.getString("message");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Error occurred in fetching. Get the error
                        // message
                        String errorMsg = jSubObj.getString("errormsg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "get_customer_info");
                params.put("app_token", mAppToken);
                params.put("customer_id", mCustomerId);
                params.put("store_id", mStoreId);
                params.put("store_address_id", session.getAddressID());
                params.put("store_domain_name", mDomainName);
                params.put("store_website_url", mWebUrl);
                params.put("currency_id", session.getCurrencyId());
                params.put("language_id", session.getLanguageId());

                Log.d("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The picker always opens on today's date, not on the stored date of birth.
     */
    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        // The stored date is taken from the field before the picker opens, so if the dialog is
        // dismissed without a choice, mDateOfBirth still matches the date the field shows.
        mDateOfBirth = inputDateOfBirth.getText().toString().trim();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                // DatePicker months are zero-based, hence j + 1. For example i=1990, j=0, k=5
                // gives "1990-01-05".
                mDateOfBirth = i + "-" + addAdditionalZero(j + 1) + "-" + addAdditionalZero(k);
                inputDateOfBirth.setText(mDateOfBirth);
            }
        }, year, month, day);
        // The calendar is moved after day, month and year were read. The picker still opens on
        // today, and only dates up to 90 days ahead can be chosen.
        calendar.add(Calendar.DAY_OF_MONTH, 90);
        picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        picker.show();
    }

    /**
     * Pads to two digits: 7 gives "07", while 12 gives "12". Callers pass months 1 to 12 and days
     * 1 to 31, so negative input never occurs here.
     */
    public String addAdditionalZero(int content) {
        if (content >= 10) {
            return String.valueOf(content);
        } else {
            return "0" + content;
        }
    }

    /**
     * Validating form
     */
    public void submitForm() {
        // Checks stop at the first empty field, so only that field shows an error and takes focus.
        if (!validateField(inputLayoutFName, inputFName, 1)) {
            return;
        }

        if (!validateField(inputLayoutLName, inputLName, 2)) {
            return;
        }

        if (!validateField(inputLayoutMobile, inputMobile, 3)) {
            return;
        }

        if (!validateField(inputLayoutGender, inputGender, 4)) {
            return;
        }

        if (!validateField(inputLayoutDateOfBirth, inputDateOfBirth, 5)) {
            return;
        }

        // Bank fields are required only when the loaded flag is exactly 1.
        if (mIsBankDetailsUpdateAllowed == 1) {
            if (!validateField(inputLayoutBankName, inputBankName, 6)) {
                return;
            }

            if (!validateField(inputLayoutBankAccount, inputBankAccount, 7)) {
                return;
            }

            if (!validateField(inputLayoutAccountHolder, inputAccountHolder, 8)) {
                return;
            }

            if (!validateField(inputLayoutBankIFSC, inputBankIFSC, 9)) {
                return;
            }
        }

        updateProfile();
    }

    /**
     * Fails when the trimmed text is empty, so "   " counts as empty. fieldNumber only picks the
     * error message. A number outside 1 to 9 sets no message but still focuses the field and
     * returns false.
     */
    private boolean validateField(TextInputLayout inputLayout, EditText editText, int fieldNumber) {
        String uCaseMailAddress = editText.getText().toString().trim();
        if (uCaseMailAddress.isEmpty()) {
            switch (fieldNumber) {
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
                    inputLayout.setError(getString(R.string.err_msg_gender));
                    break;
                case 5:
                    inputLayout.setError(getString(R.string.err_msg_dob));
                    break;
                case 6:
                    inputLayout.setError(getString(R.string.err_bank_name));
                    break;
                case 7:
                    inputLayout.setError(getString(R.string.err_bank_account));
                    break;
                case 8:
                    inputLayout.setError(getString(R.string.err_bank_account_holder));
                    break;
                case 9:
                    inputLayout.setError(getString(R.string.err_bank_ifsc));
                    break;
            }
            requestFocus(editText);
            return false;
        } else {
            // A field that is now filled has any earlier error removed.
            inputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The keyboard mode is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void showGenderSpinner() {
        // Three fixed options. The chosen position indexes this same list to get the text.
        ArrayList<String> lables = new ArrayList<>();
        lables.add("Male");
        lables.add("Female");
        lables.add("Other");

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Gender");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Hides the keyboard and sets the window mode to always hidden, undoing the
                // always-visible mode that requestFocus may have set.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputGender.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputGender.setText(lables.get(position));
            }
        });

        // Shown through the platform fragment manager under the activity's log tag.
        searchableListDialog.show(getFragmentManager(), TAG);
    }
}
