/*
 * Shows a grid of vendor ledgers and, for the selected vendor, a list of voucher rows over a date
 * range, fetched from two JSON endpoints with Volley. On start the range defaults to the year up
 * to today and the vendor list is requested. Its response selects the first vendor that has a
 * ledger name and calls reloadDataAndUpdateInformation. That method refreshes the heading and date
 * fields and, once a branch and ledger are known, requests vouchers. Tapping a vendor or
 * submitting new dates updates the shared branchName, ledgerName, fromDate and toDate fields and
 * runs the same refresh, and each voucher response is rebuilt into rows with computed total rows.
 */
package com.almebex.app.lib.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.VendorAdapter;
import com.almebex.app.lib.adapter.VoucherAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Vendor;
import com.almebex.app.lib.model.Voucher;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TallyLedgersActivity extends AppCompatActivity {

    private final static String TAG = TallyLedgersActivity.class.getSimpleName();

    // Views
    public Context mContext;
    public Toolbar mToolbar;

    private TextView txtHeading, txtDate;
    private EditText input_from_date, input_to_date;
    private AppCompatButton btnDateSubmit;
    /**
     * Sent as customer_id in the vendor request; stays "0" unless a logged-in session supplies a
     * value from the local user table.
     */
    private String customerId = "0";
    private ArrayList<Vendor> vendorList = new ArrayList<>();
    private VendorAdapter vendorAdapter;
    private RecyclerView vendorRecyclerView, voucherRecyclerView;
    /**
     * Shared selection and range state. branchName and ledgerName come from the chosen vendor, and
     * fromDate and toDate are yyyyMMdd strings for the voucher endpoint. Vouchers are requested
     * only when both names are non-empty.
     */
    private String branchName = "", ledgerName = "", fromDate = "", toDate = "";
    /**
     * The same range as dd-MMM-yyyy text, used for the range label and written back into the two
     * date fields.
     */
    private String displayFromDate = "", displayToDate = "";

    /**
     * Four date shapes are kept apart: display text, the request form, the server's voucherDate
     * form, and what the date picker writes into the fields.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    SimpleDateFormat pushFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    SimpleDateFormat responseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat editTextFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * Cleared and refilled on each voucher response, then wrapped in a new adapter.
     */
    private ArrayList<Voucher> voucherList = new ArrayList<>();
    /**
     * Formats computed totals with two decimals, so a sum of 100 shows as "100.00".
     */
    DecimalFormat decim = new DecimalFormat("0.00");

    // Helper classes
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    private ToastManager toastManager;
    /**
     * The most recently queued voucher request, kept so the next load can cancel it.
     */
    private StringRequest voucherRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_ledgers);

        mContext = this;
        pDialog = new ProgressDialog(mContext);

        toastManager = new ToastManager(mContext);
        session = new SessionManager(mContext, SessionManager.getSessionName());
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tally Ledgers");

        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }

        txtHeading = findViewById(R.id.txtHeading);
        txtDate = findViewById(R.id.txtDate);
        btnDateSubmit = findViewById(R.id.btnDateSubmit);
        input_from_date = findViewById(R.id.input_from_date);
        input_to_date = findViewById(R.id.input_to_date);

        vendorRecyclerView = findViewById(R.id.recycler_view_vendors);
        vendorAdapter = new VendorAdapter(mContext, vendorList);

        vendorRecyclerView.setHasFixedSize(false);
        // Two-column grid; the spacing decoration is given the same span count of 2 and a 10dp gap
        // converted to pixels.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        vendorRecyclerView.setLayoutManager(mLayoutManager);
        vendorRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), false));
        vendorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vendorRecyclerView.setAdapter(vendorAdapter);
        vendorRecyclerView.setNestedScrollingEnabled(false);

        voucherRecyclerView = findViewById(R.id.voucherRecyclerView);
        voucherRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        voucherRecyclerView.setLayoutManager(layoutManager);
        voucherRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        voucherRecyclerView.setItemAnimator(new DefaultItemAnimator());
        voucherRecyclerView.setNestedScrollingEnabled(false);

        vendorRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, vendorRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Vendor item = vendorList.get(position);
                // Clearing every flag before setting the tapped one keeps exactly one vendor
                // selected; the refresh then redraws the grid to show it.
                for (int i = 0; i < vendorList.size(); i++) {
                    vendorList.get(i).setSelected(false);
                }
                item.setSelected(true);
                branchName = item.getBranchNameCode();
                ledgerName = item.getLedgerName();
                reloadDataAndUpdateInformation();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Reads whatever the two date fields hold and reloads with that range; picking dates alone
        // does not reload.
        btnDateSubmit.setOnClickListener(view -> {
            updateEditTextDate();
        });
        // Loading starts here: the default range is set and the vendor request is sent.
        updateCurrentDate();
    }
    /**
     * Sets the range to run from one year before today up to today. Today's yyyyMMdd string is
     * parsed back so the calendar starts at midnight, then one year is subtracted and written in
     * both display and request forms. If that parse fails, the start values stay empty strings.
     * Vouchers follow only after the vendor response selects a ledger.
     */
    private void updateCurrentDate() {
        String date1 = displayFormat.format(new Date());
        String date1_api = pushFormat.format(new Date());
        String date2 = "", date2_api = "";
        try {
            Date mDate = pushFormat.parse(date1_api);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            cal.add(Calendar.YEAR, -1);
            date2 = displayFormat.format(cal.getTime());
            date2_api = pushFormat.format(cal.getTime());
        }catch (Exception e) {
            e.printStackTrace();
        }
        fromDate = date2_api;
        toDate = date1_api;
        displayFromDate = date2;
        displayToDate = date1;

        getVendorData();
    }

    /**
     * Tries dd-MM-yyyy first, which the picker writes, then dd-MMM-yyyy, which the refresh writes
     * back, so a field left untouched after a reload still parses. A field that matches neither
     * format leaves its request and display values null. Nothing checks that the start comes
     * before the end.
     */
    private void updateEditTextDate() {
        String date1 = null, date1_api = null, date2 = null, date2_api = null;
        try {
            Date mDate = editTextFormat.parse(input_from_date.getText().toString());
            date1 = displayFormat.format(mDate);
            date1_api = pushFormat.format(mDate);
        }catch (Exception e) {
            e.printStackTrace();
            try {
                Date mDate = displayFormat.parse(input_from_date.getText().toString());
                date1 = displayFormat.format(mDate);
                date1_api = pushFormat.format(mDate);
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            Date mDate = editTextFormat.parse(input_to_date.getText().toString());
            date2 = displayFormat.format(mDate);
            date2_api = pushFormat.format(mDate);
        }catch (Exception e) {
            e.printStackTrace();
            try {
                Date mDate = displayFormat.parse(input_to_date.getText().toString());
                date2 = displayFormat.format(mDate);
                date2_api = pushFormat.format(mDate);
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        fromDate = date1_api;
        toDate = date2_api;

        displayFromDate = date1;
        displayToDate = date2;

        reloadDataAndUpdateInformation();
    }

    /**
     * Writes the display dates back into the fields, so afterwards they always hold dd-MMM-yyyy
     * text. notifyDataSetChanged redraws the vendor grid with the current selection. Before the
     * vendor list loads both names are empty, so no voucher request is sent.
     */
    private void reloadDataAndUpdateInformation() {
        txtHeading.setText(ledgerName);
        txtDate.setText(displayFromDate + " to " + displayToDate);
        input_from_date.setText(displayFromDate);
        input_to_date.setText(displayToDate);

        vendorAdapter.notifyDataSetChanged();

        if (branchName.isEmpty() == false && ledgerName.isEmpty() == false)
            getVoucherList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide runs after the default back handling, and the toolbar's up arrow is routed
        // here too, so both exits animate the same way.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts session, customer, address, currency, order and language values as JSON and fills the
     * vendor grid from data.store_vendors when the response's success flag is true.
     */
    private void getVendorData() {
        String tag_string_req = "req_login";
        String URL = "https://www.shop.example/stores/rest_get_vendors.json";
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // Clearing before parsing means a failed or unsuccessful response leaves the grid
                // empty rather than showing the previous vendors.
                vendorList.clear();
                try {
                    JSONObject jResponse = new JSONObject(response);
                    JSONObject responseObj = jResponse.getJSONObject("response");
                    if (responseObj.getBoolean("success")) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        JSONArray vendors = dataObj.getJSONArray("store_vendors");
                        if (vendors.length() > 0) {
                            boolean firstLoad = false;
                            for (int i = 0; i < vendors.length(); i++) {
                                JSONObject obj = vendors.getJSONObject(i);
                                Vendor vendorEntity = new Vendor();
                                vendorEntity.setId(obj.getString("id"));
                                vendorEntity.setBranchNameCode(obj.getString("branch_name_code"));
                                vendorEntity.setCompanyName(obj.getString("company_name"));
                                vendorEntity.setLedgerName(obj.getString("ledger_name"));
                                vendorEntity.setSelected(false);
                                // Vendors with an empty ledger_name are dropped. The first kept
                                // vendor becomes the selection and supplies branchName and
                                // ledgerName. For example, if the first of three entries has no
                                // ledger name, the second is selected and only two tiles show.
                                if (obj.getString("ledger_name").isEmpty() == false) {
                                    if (firstLoad == false) {
                                        vendorEntity.setSelected(true);
                                        branchName = vendorEntity.getBranchNameCode();
                                        ledgerName = vendorEntity.getLedgerName();
                                        firstLoad = true;
                                    }
                                    vendorList.add(vendorEntity);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

                // Runs even after a JSON error or an unsuccessful response, so the heading and
                // dates still refresh; vouchers are then requested only if names were set earlier.
                reloadDataAndUpdateInformation();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. For a server error the body is decoded with the charset
                // from its headers, falling back to utf-8, and the grid and selection are left as
                // they were.
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e2) {
                        e2.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The bearer token comes from SessionManager; the voucher endpoint uses a
                // different header.
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("session_id", session.getCartSessionId());
                    obj.put("customer_id", customerId);
                    obj.put("store_address_id", session.getAddressID());
                    obj.put("currency_id", session.getCurrencyId());
                    obj.put("order_id", session.getCartOrderId());
                    obj.put("language_id", session.getLanguageId());
                    String requestBody = obj.toString();
                    Log.d(TAG, URL);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // When building or encoding the JSON fails, null is returned in place of a body.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 30-second timeout and one retry. Volley adds timeout times the multiplier on retry, so
        // 1.0 gives the retry 60 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Rounds to the nearest pixel; at density 2.0, 10dp gives 20px, and at 1.5 it gives 15px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a picker on today's date, not on the field's current value, and writes the pick into
     * the given view as dd-MM-yyyy, the first format updateEditTextDate tries. The view must be an
     * EditText, or the cast throws.
     */
    public void showDatePickerDialog(View v) {

        final EditText editText = (EditText) v;

        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog startDatePickerDialog = new DatePickerDialog(TallyLedgersActivity.this, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months are zero-based, so month index 2 becomes 3.
            month += 1;

            String mon = String.valueOf(month);
            String day = String.valueOf(dayOfMonth);
            // Pads to two digits, so day 5 and month 3 give "05-03-" followed by the year.
            if (month < 10 && mon.startsWith("0") == false) {
                mon = "0" + mon;
            }
            if (dayOfMonth < 10 && day.startsWith("0") == false) {
                day = "0" + day;
            }

            String value = day + "-" + mon + "-" + year;
            editText.setText(value);
        }, startYear, startMonth, startDay);
        startDatePickerDialog.show();
    }

    private void showDialog() {
        // The guards let showDialog and hideDialog be called in any order without showing twice or
        // dismissing a closed dialog; each voucher load shows it, and both listeners hide it.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts the branch, ledger and yyyyMMdd range, then turns the ledgerdata array into voucher
     * rows with a total row and a closing row.
     */
    private void getVoucherList() {
        // A request still pending for an earlier vendor or range is cancelled, so its rows never
        // show under the current heading.
        if (voucherRequest != null) {
            voucherRequest.cancel();
        }
        showDialog();
        String tag_string_req = "req_login";
        String URL_STR = "https://ledger.example/exchange/ledgervoucher.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_STR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                voucherList.clear();
                try {
                    JSONObject jResponse = new JSONObject(response);
                    // A response without ledgerdata leaves the list empty, and an empty list is
                    // shown.
                    if (jResponse.has("ledgerdata")) {
                        JSONArray jsonArray = jResponse.getJSONArray("ledgerdata");
                        Log.d(TAG, String.valueOf(jsonArray.length()));
                        double totalDebit = 0, totalCredit = 0;
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Voucher voucher = new Voucher();
                                // A row without voucherDate is dated at the range start if it is
                                // the first row and at the range end otherwise.
                                if (jsonObject.getString("voucherDate").isEmpty()) {
                                    if(i == 0) {
                                        voucher.setDate(displayFormat.format(pushFormat.parse(fromDate)));
                                    }else {
                                        voucher.setDate(displayFormat.format(pushFormat.parse(toDate)));
                                    }
                                } else {
                                    // Server dates arrive as yyyy-MM-dd and are shown as
                                    // dd-MMM-yyyy.
                                    voucher.setDate(displayFormat.format(responseFormat.parse(jsonObject.getString("voucherDate"))));
                                }

                                // Uses ledgerName as the particular whenever particular is empty.
                                if (jsonObject.getString("particular").isEmpty() == false)
                                    voucher.setParticular(jsonObject.getString("particular"));
                                else
                                    voucher.setParticular(jsonObject.getString("ledgerName"));
                                voucher.setUrl(jsonObject.getString("url"));
                                voucher.setNarration(jsonObject.getString("narration1"));
                                voucher.setVchNo(jsonObject.getString("voucherNo"));
                                voucher.setVchType(jsonObject.getString("voucherType"));
                                voucher.setDebit(jsonObject.getString("DebitAmount"));
                                voucher.setCredit(jsonObject.getString("CreditAmount"));
                                // Empty amounts add nothing. A non-numeric amount throws
                                // NumberFormatException, which is caught below, and the rows built
                                // so far are still shown.
                                if (jsonObject.getString("DebitAmount").isEmpty() == false)
                                    totalDebit += Double.parseDouble(jsonObject.getString("DebitAmount"));
                                if (jsonObject.getString("CreditAmount").isEmpty() == false)
                                    totalCredit += Double.parseDouble(jsonObject.getString("CreditAmount"));

                                voucherList.add(voucher);
                            }

                            // Add Total
                            if (voucherList.size() > 1) {
                                String lastCredit = voucherList.get(voucherList.size() - 1).getCredit();
                                String lastDebit = voucherList.get(voucherList.size() - 1).getDebit();
                                totalCredit = totalCredit - (lastCredit.isEmpty() ? 0 : Double.parseDouble(lastCredit));
                                totalDebit = totalDebit - (lastDebit.isEmpty() ? 0 : Double.parseDouble(lastDebit));
                                Voucher voucher = new Voucher();
                                voucher.setDate("");
                                voucher.setParticular("");
                                voucher.setNarration("");
                                voucher.setVchNo("");
                                voucher.setVchType("");
                                voucher.setUrl("");
                                voucher.setDebit(decim.format(totalDebit));
                                voucher.setCredit(decim.format(totalCredit));
                                // With exactly two rows the total row is built but not inserted;
                                // its reduced debit still feeds the closing row below.
                                if (voucherList.size() > 2)
                                    voucherList.add(voucherList.size() - 1, voucher);
                            } else {
                                // A single row leads to a closing row of 0.00 in both columns.
                                totalDebit = 0;
                            }
                        }
                        if(voucherList.size() > 0) {
                            // The last row's debit text moves to its credit column, and its debit
                            // becomes "0.00"; an empty debit leaves an empty credit. Continuing
                            // the example, C becomes debit 0.00 and credit 60, followed by a
                            // closing row of 100.00 in both columns.
                            voucherList.get(voucherList.size() - 1).setCredit(voucherList.get(voucherList.size() - 1).getDebit());
                            voucherList.get(voucherList.size() - 1).setDebit("0.00");
                            Voucher voucher = new Voucher();
                            voucher.setDate("");
                            voucher.setParticular("");
                            voucher.setNarration("");
                            voucher.setVchNo("");
                            voucher.setVchType("");
                            voucher.setUrl("");
                            voucher.setDebit(decim.format(totalDebit));
                            // The closing row puts totalDebit in both columns; totalCredit is not
                            // used here.
                            voucher.setCredit(decim.format(totalDebit));
                            voucherList.add(voucher);
                        }
                    }
                } catch (JSONException | ParseException | NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

                // A fresh adapter replaces the old one on each response, and only then is the
                // progress dialog hidden.
                voucherRecyclerView.setAdapter(new VoucherAdapter(mContext, voucherList));
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                // Hidden first so a failure never leaves the dialog up; the list keeps the rows
                // from the previous load.
                hideDialog();
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e2) {
                        e2.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // This endpoint takes an authtoken header rather than the session's bearer token.
                headers.put("authtoken", "YOUR_AUTH_TOKEN");
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    // These shared fields are read when Volley builds the body, not when the
                    // request is created.
                    obj.put("branchName", branchName);
                    obj.put("partyLedgerName", ledgerName);
                    obj.put("fromDate", fromDate);
                    obj.put("toDate", toDate);
                    String requestBody = obj.toString();
                    Log.d(TAG, URL_STR);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Stored before queueing so the next call can cancel this one. No retry policy is set, so
        // Volley's default applies.
        voucherRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
