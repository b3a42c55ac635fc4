/*
 * Shows the outstanding bills for each vendor ledger of the logged-in customer. onCreate builds a
 * two-column vendor grid and a vertical voucher list, then calls getVendorData. The vendor
 * response fills vendorList and preselects the first vendor that has a ledger name, storing its
 * branchName and ledgerName. Tapping a vendor sets the same two fields. Both paths end in
 * reloadDataAndUpdateInformation, which calls getVoucherList only when both names are set.
 * getVoucherList posts those names and fills outstandingList with one row per bill, followed by a
 * totals row.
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
import com.almebex.app.lib.adapter.OutstandingAdapter;
import com.almebex.app.lib.adapter.VendorAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Outstanding;
import com.almebex.app.lib.model.Vendor;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutstandingActivity extends AppCompatActivity {
    private static final String TAG = OutstandingActivity.class.getSimpleName();

    public Context mContext;
    public Toolbar mToolbar;
    private SessionManager session;
    private ToastManager toastManager;
    private SQLiteHandler db;
    /**
     * Stays "0" unless a logged-in user is found, and is sent as customer_id in the vendor request
     * body.
     */
    private String customerId = "0";

    private RecyclerView vendorRecyclerView;
    private VendorAdapter vendorAdapter;
    /**
     * The same list instance is handed to VendorAdapter, so it is cleared and refilled in place
     * and the grid picks up changes after notifyDataSetChanged.
     */
    private ArrayList<Vendor> vendorList = new ArrayList<>();

    private TextView txtHeading;
    private RecyclerView voucherRecyclerView;
    private OutstandingAdapter outstandingAdapter;
    /**
     * branchName and ledgerName describe the selected vendor. Both start empty, both must be
     * non-empty before vouchers are requested, and getVoucherList's getBody reads them when Volley
     * builds the request body.
     */
    private String branchName = "";
    private String ledgerName = "";
    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * Holds the most recently queued voucher request so that a newer selection can cancel it
     * before queuing its own.
     */
    private StringRequest voucherRequest;

    /**
     * responseFormat parses the server's yyyy-MM-dd dates and displayFormat re-renders them as
     * dd-MMM-yyyy. Both use the device locale, so the month abbreviation follows the phone's
     * language.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    SimpleDateFormat responseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Formats the totals row with exactly two decimals and no grouping, for example 1234.5 becomes
     * "1234.50".
     */
    DecimalFormat decim = new DecimalFormat("0.00");

    /**
     * Shared by reference with OutstandingAdapter, so it is cleared and refilled in place.
     */
    private ArrayList<Outstanding> outstandingList = new ArrayList<Outstanding>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstanding);
        mContext = OutstandingActivity.this;

        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
        session = new SessionManager(mContext, SessionManager.getSessionName());
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Outstanding");

        // customerId is read from the local user record only for a logged-in session; otherwise
        // the default "0" is kept.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }

        txtHeading = (TextView) findViewById(R.id.txtHeading);

        vendorRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_vendors);
        vendorAdapter = new VendorAdapter(mContext, vendorList);
        vendorRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager vendorLayoutManager = new GridLayoutManager(mContext, 2);
        vendorRecyclerView.setLayoutManager(vendorLayoutManager);
        // The span count of 2 matches the GridLayoutManager, and the 10 dp gap is converted to
        // pixels for the current screen density.
        vendorRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), false));
        vendorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vendorRecyclerView.setAdapter(vendorAdapter);
        vendorRecyclerView.setNestedScrollingEnabled(false);

        voucherRecyclerView = (RecyclerView) findViewById(R.id.voucherRecyclerView);
        outstandingAdapter = new OutstandingAdapter(mContext, outstandingList);
        voucherRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        voucherRecyclerView.setLayoutManager(layoutManager);
        voucherRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        voucherRecyclerView.setItemAnimator(new DefaultItemAnimator());
        voucherRecyclerView.setAdapter(outstandingAdapter);
        voucherRecyclerView.setNestedScrollingEnabled(false);

        // A tap clears every vendor's selected flag and then sets the tapped one, so exactly one
        // vendor is marked. It then copies that vendor's branch and ledger names and reloads the
        // vouchers.
        vendorRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, vendorRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Vendor vendor = vendorList.get(position);
                for (int i = 0; i < vendorList.size(); i++) {
                    vendorList.get(i).setSelected(false);
                }
                vendor.setSelected(true);

                branchName = vendor.getBranchNameCode();
                ledgerName = vendor.getLedgerName();

                reloadDataAndUpdateInformation();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // load data
        getVendorData();
    }

    /**
     * Refreshes the heading and the vendor grid on every call, including after a failed vendor
     * load. It fetches vouchers only when both names are non-empty, so an empty vendor list leaves
     * the voucher list untouched.
     */
    private void reloadDataAndUpdateInformation() {
        txtHeading.setText(ledgerName);
        vendorAdapter.notifyDataSetChanged();
        if (!branchName.isEmpty() && !ledgerName.isEmpty()) {
            getVoucherList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts the cart session, customer, address, currency, order and language ids as JSON with a
     * Bearer token. The response replaces vendorList; this request shows no progress dialog.
     */
    private void getVendorData() {
        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                "https://www.store.example/stores/rest_get_vendors.json",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Clearing happens before parsing, so a response with success false or
                        // without the expected keys leaves the grid empty.
                        vendorList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject rootty = jsonObject.getJSONObject("response");
                            boolean status = rootty.getBoolean("success");
                            if (status) {
                                JSONArray store_vendors = rootty.getJSONObject("data").getJSONArray("store_vendors");

                                if (store_vendors.length() > 0) {
                                    // Only the first vendor with a non-empty ledger name is
                                    // preselected. For ledger names "", "A", "B", the first vendor
                                    // is skipped, "A" is selected and its names are stored, and
                                    // "B" is added unselected.
                                    boolean isDataFirst = false;
                                    for (int i = 0; i < store_vendors.length(); i++) {
                                        JSONObject addresses = store_vendors.getJSONObject(i);
                                        Vendor vendor = new Vendor();
                                        vendor.setId(addresses.getString("id"));
                                        vendor.setBranchNameCode(addresses.getString("branch_name_code"));
                                        vendor.setCompanyName(addresses.getString("company_name"));
                                        vendor.setLedgerName(addresses.getString("ledger_name"));
                                        vendor.setSelected(false);

                                        // Only vendors with a ledger are listed; the first one is preselected
                                        if (!addresses.getString("ledger_name").isEmpty()) {
                                            if (isDataFirst == false) {
                                                vendor.setSelected(true);
                                                isDataFirst = true;

                                                branchName = vendor.getBranchNameCode();
                                                ledgerName = vendor.getLedgerName();
                                            }
                                            vendorList.add(vendor);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastManager.showWarningMessage("Json error: " + e.getMessage());
                        }

                        // Runs after a JSON error too, so vendors parsed before the failing
                        // element stay listed and a vendor may already be selected.
                        reloadDataAndUpdateInformation();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs only: for a ServerError with a body, the body is decoded with the charset
                // from the response headers, defaulting to utf-8. The NetworkError branch does
                // nothing, and no voucher request follows.
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                // The token is read from SessionManager each time Volley asks for headers.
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
                    final String requestBody = obj.toString();

                    Log.d(TAG, "https://www.store.example/stores/rest_get_vendors.json");
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, // How long to wait for a response before timing out
                1, // The number of retries to attempt in the case of a timeout or server error
                1.0f)); // Backoff multiplier - Multiplies the base value of the timeout period by this number
        // With the retry policy above, the first attempt waits 30000 ms and the single retry waits
        // 60000 ms, because a multiplier of 1.0 adds the current timeout once. Caching is off, so
        // every call reaches the server.
        strReq.setShouldCache(false);
        // Both requests in this activity are queued in the app-wide queue under the same tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }


    /**
     * Converts density-independent pixels to rounded pixels, for example 10 dp at a density of 2.0
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it gets the same slide-out
        // animation as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The view must be an EditText or the cast throws ClassCastException. The dialog opens on
     * today's date and writes the choice as dd-MM-yyyy.
     */
    public void showDatePickerDialog(View v) {
        final EditText et = (EditText) v;
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // Calendar months are zero-based, so 1 is added. For example, month index 2
                    // and day 7 are written as "07-03-" followed by the year.
                    monthOfYear = monthOfYear + 1;

                    String month = String.valueOf(monthOfYear);
                    String day = String.valueOf(dayOfMonth);

                    if ((monthOfYear < 10) && (!month.startsWith("0"))) {
                        month = "0" + month;
                    }
                    if ((dayOfMonth < 10) && (!day.startsWith("0"))) {
                        day = "0" + day;
                    }

                    String dayOfYear = day + "-" + (month) + "-" + year;
                    // Display Selected date in textbox
                    et.setText(dayOfYear);

                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless.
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
     * Posts the selected branch code and party ledger name and rebuilds outstandingList from the
     * "ledgers" array, then appends a totals row.
     */
    private void getVoucherList() {
        // The dialog shows before the request is queued. Both the success path and the error path
        // hide it.
        if (voucherRequest != null) {
            // Volley delivers neither a response nor an error for a cancelled request, so an older
            // ledger's reply cannot overwrite the list for the new selection.
            voucherRequest.cancel();
        }
        showDialog();
        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                "https://ledger.example/exchange/ledgers.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // If parsing fails partway, the rows added before the failure stay in the
                        // list and no totals row is appended.
                        outstandingList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a "ledgers" key leaves the list empty without any
                            // warning.
                            if (jsonObject.has("ledgers")) {
                                JSONArray order_products = jsonObject.getJSONArray("ledgers");
                                // Both sums start at zero and only grow from rows whose amount
                                // string is non-empty; an amount that is present but not numeric
                                // throws NumberFormatException, which is caught below.
                                double sumTotal = 0.000f;
                                double sumbalance = 0.000f;

                                for (int i = 0; i < order_products.length(); i++) {
                                    JSONObject myData = order_products.getJSONObject(i);

                                    Outstanding zcollectionsModel = new Outstanding();
                                    // A billDate not in yyyy-MM-dd format throws ParseException,
                                    // which is caught below and shown as a warning.
                                    zcollectionsModel.setDate(displayFormat.format(responseFormat.parse(myData.getString("billDate"))));
                                    // Due dates use the same yyyy-MM-dd to dd-MMM-yyyy conversion
                                    // as bill dates.
                                    zcollectionsModel.setDueDate(displayFormat.format(responseFormat.parse(myData.getString("dueDate"))));
                                    zcollectionsModel.setVchNo(myData.getString("billNo"));
                                    zcollectionsModel.setBillAmount(myData.getString("billAmount"));
                                    zcollectionsModel.setPendingAmount(myData.getString("pendingAmount"));
                                    zcollectionsModel.setOverDueDay(myData.getString("overDueDays"));

                                    // For billAmount values "100.5", "" and "49.5", sumTotal
                                    // becomes 150.0, and the totals row shows "150.00".
                                    if (!myData.getString("billAmount").isEmpty()) {
                                        sumTotal += Double.parseDouble(myData.getString("billAmount"));
                                    }
                                    if (!myData.getString("pendingAmount").isEmpty()) {
                                        sumbalance += Double.parseDouble(myData.getString("pendingAmount"));
                                    }

                                    outstandingList.add(zcollectionsModel);
                                }

                                // Totals row
                                if (outstandingList.size() > 0) {
                                    // Added only when at least one bill row exists, so an empty
                                    // "ledgers" array shows an empty list. Every text column
                                    // except the two amounts is blank.
                                    Outstanding zcollectionsModel = new Outstanding();
                                    zcollectionsModel.setDate("");
                                    zcollectionsModel.setDueDate("");
                                    zcollectionsModel.setVchNo("");
                                    zcollectionsModel.setBillAmount(decim.format(sumTotal));
                                    zcollectionsModel.setPendingAmount(decim.format(sumbalance));
                                    zcollectionsModel.setOverDueDay("");

                                    outstandingList.add(zcollectionsModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastManager.showWarningMessage("Json error: " + e.getMessage());
                        } catch (ParseException | NumberFormatException e) {
                            e.printStackTrace();
                            toastManager.showWarningMessage("Data error: " + e.getMessage());
                        }

                        // The dialog is hidden and the list redrawn whatever the parse outcome.
                        hideDialog();
                        outstandingAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                // The list is not cleared on error, so the previous ledger's rows stay on screen.
                hideDialog();

                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                // This endpoint authenticates with an authtoken header, not the Bearer header used
                // for vendors.
                headers.put("authtoken", "YOUR_AUTH_TOKEN");
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    // The values used are those of branchName and ledgerName at the moment Volley
                    // builds the body.
                    obj.put("branchCode", branchName);
                    obj.put("partyLedgerName", ledgerName);
                    final String requestBody = obj.toString();

                    Log.d(TAG, "https://ledger.example/exchange/ledgers.php");
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Stored before queuing so that the next call can cancel it. No retry policy is set here,
        // so Volley's default policy applies.
        voucherRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

}
