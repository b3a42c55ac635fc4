/*
 * Shows a summary of the current cart order and, when the buyer taps the place-order button, opens
 * a payment screen chosen by the order's payment mode. Each onResume posts the cart session, order
 * and currency ids from SessionManager to the CHECKOUT_REVIEW endpoint. It fills the addresses,
 * totals and product list from the reply and stores paymentModeId, storePaymentModeId and whether
 * an otp step applies. Placing the order either calls the PAYMENT_GATEWAY endpoint at once, or
 * first posts the typed otp and calls it only when the code is accepted. That second reply
 * supplies order and gateway fields, which are copied into extras of an Intent for the matching
 * activity, and the endpoint base url, preference name and database name come from static fields
 * set from the launching intent.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.OrderProductsAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.OrderProducts;
import com.almebex.app.lib.payment.BankTransferActivity;
import com.almebex.app.lib.payment.CashonDeliveryActivity;
import com.almebex.app.lib.payment.cashew.CashewPaymentActivity;
import com.almebex.app.lib.payment.cashfree.CashFreePaymentActivity;
import com.almebex.app.lib.payment.ccavenue.CCAvenueActivity;
import com.almebex.app.lib.payment.easebuzz.EasebuzzPaymentActivity;
import com.almebex.app.lib.payment.googlepay.GooglePayActivity;
import com.almebex.app.lib.payment.ngenius.NGeniusPaymentActivity;
import com.almebex.app.lib.payment.paynimo.PaynimoPaymentActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;
import com.almebex.app.lib.payment.paytm.PaytmPaymentActivity;
import com.almebex.app.lib.payment.payubiz.PayUBizPaymentActivity;
import com.almebex.app.lib.payment.phonepe.PhonePePaymentAndroidActivity;
import com.almebex.app.lib.payment.razorpay.RazorpayPaymentActivity;
import com.almebex.app.lib.payment.telr.TelrPaymentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order state between network callbacks: the fields set by the summary reply are read
 * later when placing an order or resending an otp, so the summary request has to finish before
 * those taps behave as intended.
 */
public class CheckoutReviewActivity extends AppCompatActivity {
    /**
     * These static fields are set in onCreate only when the launching intent carries a
     * "homeActivity" extra; otherwise values left by an earlier launch in the same process are
     * kept. webUrl prefixes every endpoint, prefName and dbName select the session store and local
     * database, and several are forwarded to the payment screens.
     */
    public static String prefName;
    public static String dbName;
    public static String mainUrl;
    public static String domain;
    public static String webUrl;
    public static String storeId;
    public static String token;
    private static final String TAG = "CheckoutReviewActivity";
    private Context mContext;
    private SessionManager session;
    private SQLiteHandler db;

    private Toolbar mToolbar;
    private TextView txtCustomerName, txtCustomerPhone, txtCustomerEmail, txtCustomerName1, txtCustomerPhone1, txtPaymentMode;
    private TextView txtShippingName;
    private TextView txtBillingAddress, txtShippingAddress, txtSubTotal, txtBundleDiscount, txtTax, txtShipping, txtNetAmount, txtRewardDiscount, txtRewardPoint, txtGiftDiscount;
    private RecyclerView recyclerView;
    private OrderProductsAdapter mAdapter;
    /**
     * Given to the adapter in bindActivity; only getOrdersDetails changes it, clearing and
     * refilling it on each successful reply before notifying the adapter.
     */
    private List<OrderProducts> productsList = new ArrayList<>();
    /**
     * Read once in onCreate from the local user record and sent as customer_id in all four
     * requests.
     */
    private String customerId;
    private RelativeLayout viewDiscount, viewShipping, viewTax, viewRewardDiscount, viewGiftDiscount;
    private TextView btnPaymentChange, btnBillingChange, btnShippingChange;
    private Button btnPlaceOrder;
    /**
     * One dialog is shared by the summary and payment requests through showDialog and hideDialog.
     */
    private ProgressDialog pDialog;
    private String customerEmail;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Both ids start at "0" and are replaced by each successful summary reply. paymentModeId picks
     * the switch case in getPaymentMethodInfo, so a tap before the first reply arrives reaches the
     * default case and only shows a toast.
     */
    private String paymentModeId = "0", storePaymentModeId = "0";
    /**
     * isOtpEnabled comes from each summary reply and decides whether place-order verifies a code
     * first. isOtpSent becomes true after the first send and is never reset in this instance, so
     * coming back from a payment screen does not request another code.
     */
    private boolean isOtpEnabled =  false;
    private boolean isOtpSent = false;
    /**
     * otpLayout is shown or hidden on every summary reply; inputOtp is read both for the empty
     * check on place-order and when verifyOTPCode builds its parameters.
     */
    private CardView otpLayout;
    private TextView btnResendOTP;
    private EditText inputOtp;

    /**
     * items collects one analytics Bundle per ordered product, and ecommerceBundle carries that
     * list under the ITEMS key plus a checkout step. Both live as long as the activity, and items
     * is cleared on each successful summary so repeated resumes do not add the same products
     * twice.
     */
    ArrayList<Parcelable> items = new ArrayList<>();
    Bundle ecommerceBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, analytics instance and static config are set up before the session and
        // database helpers, because both helpers are opened by prefName and dbName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_review);

        mContext = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only the presence of the key is checked here; its value is not read in onCreate but is
        // forwarded unchanged as the "homeActivity" extra to every payment screen.
        if(getIntent().hasExtra("homeActivity")){
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Order Review");
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it gets the
        // same slide-out animation as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(mContext);

        // SessionManager supplies the cart session id, order id, currency id and address id that
        // the requests below send; it has to be built after prefName is set.
        session = new SessionManager(mContext, prefName);

        db = new SQLiteHandler(mContext, dbName);

        // The local user record gives customerId for the request parameters; a missing key yields
        // null from the map lookup.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        // Views are bound here but filled only in onResume, after the summary reply arrives.
        bindActivity();
    }

    /**
     * Finds every view this screen writes and wires the click handlers. It runs once per onCreate,
     * so the adapter keeps the same productsList instance that getOrdersDetails later clears and
     * refills.
     */
    private void bindActivity(){
        otpLayout = (CardView) findViewById(R.id.otpLayout);
        inputOtp = (EditText) findViewById(R.id.inputOtp);

        txtBillingAddress = (TextView) findViewById(R.id.txtBillingAddress);
        txtShippingAddress = (TextView) findViewById(R.id.txtShippingAddress);
        txtCustomerName = (TextView)findViewById(R.id.txtCustomerName);
        txtCustomerPhone = (TextView)findViewById(R.id.txtCustomerPhone);
        txtCustomerEmail = (TextView)findViewById(R.id.txtCustomerEmail);
        txtCustomerName1 = (TextView)findViewById(R.id.txtCustomerName1);
        txtCustomerPhone1 = (TextView)findViewById(R.id.txtCustomerPhone1);
        txtPaymentMode = (TextView)findViewById(R.id.txtPaymentMode);

        txtSubTotal = (TextView)findViewById(R.id.txtSubTotal);
        txtBundleDiscount = (TextView)findViewById(R.id.txtBundleDiscount);
        txtTax = (TextView)findViewById(R.id.txtTax);
        txtShipping = (TextView)findViewById(R.id.txtShipping);
        txtNetAmount = (TextView)findViewById(R.id.txtNetAmount);
        viewDiscount = (RelativeLayout)findViewById(R.id.viewDiscount);
        viewTax = (RelativeLayout)findViewById(R.id.viewTax);
        viewShipping = (RelativeLayout)findViewById(R.id.viewShipping);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is given productsList, which getOrdersDetails refills before calling
        // notifyDataSetChanged, and the store address id as read at this moment.
        mAdapter = new OrderProductsAdapter(mContext, productsList, session.getAddressID());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);


        btnPaymentChange = (TextView) findViewById(R.id.btnPaymentChange);
        btnBillingChange = (TextView) findViewById(R.id.btnBillingChange);
        btnShippingChange = (TextView) findViewById(R.id.btnShippingChange);
        txtShippingName = (TextView)findViewById(R.id.txtShippingName);

        // Changing the payment mode leaves this screen through onBackPressed, with the same
        // slide-out animation as the back key.
        btnPaymentChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        // With otp on, an empty field stops with a toast and moves focus to the field, and any
        // other text goes to verifyOTPCode, which continues to getPaymentMethodInfo only on
        // success. With otp off, the payment info is requested at once. Only emptiness is checked
        // here, so a field holding just spaces passes and is trimmed to an empty code in the
        // request.
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOtpEnabled){
                    if (inputOtp.getText().toString().isEmpty()) {
                        Toast.makeText(mContext, "Please enter valid otp code.", Toast.LENGTH_SHORT).show();
                        inputOtp.requestFocus();
                    }else {
                        verifyOTPCode();
                    }
                }else {
                    getPaymentMethodInfo();
                }
            }
        });

        viewRewardDiscount = (RelativeLayout)findViewById(R.id.viewRewardDiscount);
        txtRewardDiscount = (TextView)findViewById(R.id.txtRewardDiscount);
        txtRewardPoint = (TextView)findViewById(R.id.txtRewardPoint);
        viewGiftDiscount = (RelativeLayout)findViewById(R.id.viewGiftDiscount);
        txtGiftDiscount = (TextView)findViewById(R.id.txtGiftDiscount);

        btnResendOTP = (TextView) findViewById(R.id.btnResendOTP);
        // Resend passes the ids stored by the last summary reply, so before the first reply
        // arrives it sends "0" for both.
        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOTPCode(paymentModeId, storePaymentModeId);
            }
        });
    }

    /**
     * Only the toolbar up arrow is handled here; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each exit from this screen goes through here, so the left-to-right slide is the reverse of
     * the right-to-left slide used when a payment screen opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity; it must
     * happen in attachBaseContext, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The summary is fetched again on every resume, including the return from a payment screen, so
     * totals, payment mode and otp state follow the server's current order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getOrdersDetails();
    }

    /**
     * Posts the cart ids to the payment-gateway endpoint and turns the reply into an Intent for
     * the payment screen matching paymentModeId, as set by the last summary reply. The order block
     * supplies amount, currency, order number and payer details, and the first payment_mode_info
     * entry supplies the gateway settings. A failed reply or an unknown mode shows a toast, while
     * an empty array starts nothing.
     */
    private void getPaymentMethodInfo(){
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.PAYMENT_GATEWAY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                // The dialog closes before parsing, so a JSON error still leaves the screen usable
                // with its toast.
                hideDialog();

                try {
                    JSONObject jBaseObj = new JSONObject(response);
                    // Replies are wrapped as response, then success, message and data; a missing
                    // key throws JSONException and ends in the catch below with a toast.
                    JSONObject jObj = jBaseObj.getJSONObject("response");
                    // Check the success flag in json
                    if (jObj.getBoolean("success")) {

                        JSONObject jObjData = jObj.getJSONObject("data");

                        JSONObject jObjOrderDetails = jObjData.getJSONObject("order");
                        // These locals, including customerId and customerEmail, shadow the fields
                        // of the same name, so the payment screens receive the values in this
                        // reply rather than the local user record.
                        String orderNo = jObjOrderDetails.getString("order_no");
                        String currencyCode = jObjOrderDetails.getString("currency_code");
                        // amount stays the server's total_payable_amount string and is forwarded
                        // unparsed, in whatever format the endpoint returns.
                        String amount = jObjOrderDetails.getString("total_payable_amount");
                        String customerEmail = jObjOrderDetails.getString("payment_email");
                        String customerId = jObjOrderDetails.getString("customer_id");
                        String customerFirstName = jObjOrderDetails.getString("payment_first_name");
                        String customerLastName = jObjOrderDetails.getString("payment_last_name");
                        String customerPhone = jObjOrderDetails.getString("payment_phone");
                        String customerAddress = jObjOrderDetails.getString("payment_address");
                        String customerCity = jObjOrderDetails.getString("payment_city");
                        String customerState = jObjOrderDetails.getString("payment_state");
                        String customerCountry = jObjOrderDetails.getString("payment_country");
                        String customerPostCode = jObjOrderDetails.getString("payment_postal_code");
                        String countryCode = jObjOrderDetails.getString("payment_country_code");

                        JSONArray jArrayPayment = jObjData.getJSONArray("payment_mode_info");
                        // Only the first payment_mode_info entry is read; with an empty array no
                        // intent is built and no message is shown.
                        if(jArrayPayment.length() > 0){
                            JSONObject jsonPayment = jArrayPayment.getJSONObject(0);

                            Intent intent = null;

                            // The mode id is a string compared by value; for example a summary
                            // reply with payment_mode_id "13" lands in case "13". Most branches
                            // add homeActivity, webUrl, customerId and prefName, so the next
                            // screen receives the same connection settings this one used.
                            switch (paymentModeId) {
                                case "1":
                                    // Mode "1" reads its settings from value11 to value14 rather
                                    // than value1 onward, and forwards the full payer address with
                                    // them.
                                    String merchantId1 = jsonPayment.getString("value11");
                                    String secretKey1 = jsonPayment.getString("value12");
                                    String privacyUrl1 = jsonPayment.getString("value13");
                                    String referralUrl1 = jsonPayment.getString("value14");

                                    intent = new Intent(mContext, PaypalAPIPaymentActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    intent.putExtra("orderId", orderNo);
                                    intent.putExtra("currencyCode", currencyCode);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("clientId", merchantId1);
                                    intent.putExtra("secretKey", secretKey1);
                                    intent.putExtra("privUrl", privacyUrl1);
                                    intent.putExtra("termUrl", referralUrl1);
                                    intent.putExtra("customerFirstName", customerFirstName);
                                    intent.putExtra("customerLastName", customerLastName);
                                    intent.putExtra("customerAddress", customerAddress);
                                    intent.putExtra("customerCity", customerCity);
                                    intent.putExtra("customerPhone", customerPhone);
                                    intent.putExtra("customerState", customerState);
                                    intent.putExtra("customerEmail", customerEmail);
                                    intent.putExtra("countryCode", countryCode);
                                    intent.putExtra("postalCode", customerPostCode);
                                    break;
                                case "8":
                                    // Mode "8" needs only value1 and value2 from the gateway
                                    // entry, plus the order number, currency and amount.
                                    String merchantId = jsonPayment.getString("value1");
                                    String secretKey = jsonPayment.getString("value2");
                                    intent = new Intent(mContext, CCAvenueActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    intent.putExtra("accessCode", secretKey);
                                    intent.putExtra("merchantId", merchantId);
                                    intent.putExtra("orderId", orderNo);
                                    intent.putExtra("currencyCode", currencyCode);
                                    intent.putExtra("amount", amount);
                                    break;
                                case "3":
                                    // Modes "3" and "4" pass only the common extras; these are
                                    // also the two modes for which the summary labels the button
                                    // "Confirm Order" instead of showing an amount.
                                    intent = new Intent(mContext, BankTransferActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    break;
                                case "4":
                                    intent = new Intent(mContext, CashonDeliveryActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    break;
                                case "9":

                                    // Mode "9", like mode "7" further down, passes only the common
                                    // extras and no order or gateway fields.
                                    intent = new Intent(mContext, PayUBizPaymentActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    break;
                                    case "26":

                                        // Mode "26" sends the first name alone as customerName and
                                        // uses the order number as transactionId.
                                        intent = new Intent(mContext, EasebuzzPaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("customerName", customerFirstName);
                                        intent.putExtra("customerEmail", customerEmail);
                                        intent.putExtra("customerPhone", customerPhone);
                                        intent.putExtra("customerAddress", customerAddress);
                                        intent.putExtra("customerCity", customerCity);
                                        intent.putExtra("customerState", customerState);
                                        intent.putExtra("customerCountry", customerCountry);
                                        intent.putExtra("customerZip", customerPostCode);
                                        intent.putExtra("transactionId", orderNo);
                                        intent.putExtra("transactionAmount", amount);
                                        intent.putExtra("merchantKey", jsonPayment.getString("value1"));
                                        intent.putExtra("transactionSalt", jsonPayment.getString("value2"));

                                        // value3 equal to "live" in any letter case gives payMode
                                        // "production"; every other value gives "test". The access
                                        // key comes from the nested request_params object, so a
                                        // reply without that object throws and lands in the catch.
                                        if(jsonPayment.getString("value3").equalsIgnoreCase("live")) {
                                            intent.putExtra("payMode", "production");
                                        }else {
                                            intent.putExtra("payMode", "test");
                                        }
                                        intent.putExtra("subMerchantId", jsonPayment.getString("value5"));
                                        intent.putExtra("accessKey", jsonPayment.getJSONObject("request_params").getString("access_key"));

                                        break;

                                case "50":

                                        // Mode "50" forwards store and order identity only; the
                                        // gateway entry is not read for this mode.
                                        intent = new Intent(mContext, CashewPaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("storeID", storeId);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("orderId", orderNo);
                                        intent.putExtra("amount", amount);
                                        break;

                                case "46":

                                        // Mode "46" takes payment_link and payment_code from the
                                        // gateway entry and passes them on as gatewayUrl and code.
                                        intent = new Intent(mContext, NGeniusPaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("storeID", storeId);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("orderId", orderNo);
                                        intent.putExtra("amount", amount);
                                    intent.putExtra("gatewayUrl", jsonPayment.getString("payment_link"));
                                        intent.putExtra("code", jsonPayment.getString("payment_code"));
                                        break;

                                case "49":

                                        // Mode "49" builds the widest set of extras, joining the
                                        // full payer address with value1, value4 and value5 from
                                        // the gateway entry.
                                        intent = new Intent(mContext, TelrPaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("storeID", storeId);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("customerFirstName", customerFirstName);
                                        intent.putExtra("customerLastName", customerLastName);
                                        intent.putExtra("customerEmail", customerEmail);
                                        intent.putExtra("customerPhone", customerPhone);
                                        intent.putExtra("transactionId", orderNo);
                                        intent.putExtra("customerAddress", customerAddress);
                                        intent.putExtra("customerCity", customerCity);
                                        intent.putExtra("customerState", customerState);
                                        intent.putExtra("customerCountry", customerCountry);
                                        intent.putExtra("customerZip", customerPostCode);
                                        intent.putExtra("currencyCode", currencyCode);
                                        intent.putExtra("countryCode", countryCode);
                                        intent.putExtra("transactionAmount", amount);
                                        intent.putExtra("merchantStoreId", jsonPayment.getString("value1"));
                                        intent.putExtra("merchantKey", jsonPayment.getString("value4"));
                                        intent.putExtra("transactionDesc", jsonPayment.getString("value5"));


                                        // Here the flag has the opposite sense to mode "26":
                                        // "live" in any letter case gives testMode "0", and
                                        // anything else gives "1".
                                        if(jsonPayment.getString("value3").equalsIgnoreCase("live")) {
                                            intent.putExtra("testMode", "0");
                                        }else {
                                            intent.putExtra("testMode", "1");
                                        }

                                        break;

                                case "33":

                                    // Mode "33" forwards request_params whole as a JSON string in
                                    // reqJson, while modes "26" and "30" pick single keys out of
                                    // it.
                                    intent = new Intent(mContext, PaynimoPaymentActivity.class);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    intent.putExtra("storeID", storeId);
                                    intent.putExtra("orderId", orderNo);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("customerName", customerFirstName);
                                    intent.putExtra("customerEmail", customerEmail);
                                    intent.putExtra("customerPhone", customerPhone);
                                    intent.putExtra("transactionId", orderNo);
                                    intent.putExtra("currencyCode", currencyCode);
                                    intent.putExtra("transactionAmount", amount);
                                    intent.putExtra("reqJson", jsonPayment.getString("request_params"));
                                    break;
                                case "37":

                                        // Mode "37" passes a prepared body, checksum and endpoint
                                        // from the gateway entry unchanged; nothing here builds or
                                        // checks them.
                                        intent = new Intent(mContext, PhonePePaymentAndroidActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("storeID", storeId);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("orderId", orderNo);
                                        intent.putExtra("amount", amount);
                                        intent.putExtra("base64Body", jsonPayment.getString("base64Body"));
                                        intent.putExtra("checksum", jsonPayment.getString("checksum"));
                                        intent.putExtra("apiEndPoint", jsonPayment.getString("apiEndPoint"));
                                        intent.putExtra("merchantId", jsonPayment.getString("merchant_id"));
                                        intent.putExtra("appId", jsonPayment.getString("app_id"));
                                        break;
                                case "30":

                                        // Mode "30" needs only payment_session_id from the nested
                                        // request_params object besides the common extras.
                                        intent = new Intent(mContext, CashFreePaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        intent.putExtra("storeID", storeId);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("orderId", orderNo);
                                        intent.putExtra("amount", amount);
                                        intent.putExtra("paymentSessionID", jsonPayment.getJSONObject("request_params").getString("payment_session_id"));
                                        break;
                                case "7":

                                        intent = new Intent(mContext, PaytmPaymentActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        break;
                                case "13":
                                    // Mode "13" is the only branch that forwards ecommerceBundle,
                                    // which holds the analytics items from the last successful
                                    // summary. Besides orderNo, it passes the gateway entry's own
                                    // order id, value16 as offerids and value1 as apiKey.
                                    intent = new Intent(mContext, RazorpayPaymentActivity.class);
                                    intent.putExtra("companyName", jsonPayment.getString("value2"));
                                    intent.putExtra("email", customerEmail);
                                    intent.putExtra("phone", customerPhone);
                                    intent.putExtra("currencyCode", currencyCode);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("orderId", orderNo);
                                    intent.putExtra("offerids", jsonPayment.getString("value16"));
                                    intent.putExtra("apiKey", jsonPayment.getString("value1"));
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    intent.putExtra("razorpayOrderId", jsonPayment.getString("razorpay_order_id"));
                                    intent.putExtra("ecommerceBundle", ecommerceBundle);
                                    intent.putExtra("address", customerAddress);
                                    Log.d(TAG, jsonPayment.getString("razorpay_order_id"));
                                    break;
                                case "29":

                                    // Mode "29" maps value1, value2, value3 and value6 to the
                                    // merchant and gateway extras, alongside currency, amount and
                                    // order number.
                                    intent = new Intent(mContext, GooglePayActivity.class);
                                    intent.putExtra("merchantId", jsonPayment.getString("value1"));
                                    intent.putExtra("merchantName", jsonPayment.getString("value6"));
                                    intent.putExtra("gatewayName", jsonPayment.getString("value3"));
                                    intent.putExtra("gatewayMerchantId", jsonPayment.getString("value2"));
                                    intent.putExtra("currencyCode", currencyCode);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("orderId", orderNo);
                                    intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    intent.putExtra("webUrl", webUrl);
                                    intent.putExtra("customerId", customerId);
                                    intent.putExtra("prefName", prefName);
                                    break;
                                default:
                                    // Any other mode id, including the starting "0", shows this
                                    // toast and leaves intent null, so nothing starts.
                                    Toast.makeText(getApplicationContext(), "Something went wrong, Please go back and try again.", Toast.LENGTH_SHORT).show();
                                    break;
                            }

                            // The forward slide is applied only when a screen was started. This
                            // activity is not finished, so returning to it runs onResume and loads
                            // a fresh summary.
                            if (intent != null) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }

                        }
                    } else {
                        // When success is false, the server's message is shown as is.
                        String errorMsg = jObj.getString("message");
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
                // Network and HTTP failures show Volley's message and close the shared dialog.
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the session, order and
                // currency ids are read at send time, not when the request is created. device_id
                // is a fixed literal here, and device_os names the platform.
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("device_id", "ANDROIDSH2");
                params.put("device_os", "ANDROID");

                Log.d(TAG, webUrl + AppConfig.PAYMENT_GATEWAY);
                Log.d(TAG, params.toString());

                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off so each tap posts again; all four requests in this class share the
        // "req_order_details" tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    /**
     * The guard keeps overlapping requests from stacking dialogs. getOrdersDetails and
     * getPaymentMethodInfo share this one dialog, so whichever reply comes first hides it.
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
     * Loads the order summary for the current cart and is the only place that sets paymentModeId,
     * storePaymentModeId and isOtpEnabled, which place-order and resend depend on. On success it
     * rewrites the text fields, toggles the optional rows, refills productsList and the analytics
     * items, logs begin-checkout and refreshes the list.
     */
    private void getOrdersDetails() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.CHECKOUT_REVIEW, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jBaseObj = new JSONObject(response);
                    JSONObject jObj = jBaseObj.getJSONObject("response");
                    // Check the success flag in json
                    if (jObj.getBoolean("success")) {
                        // Both lists are cleared only after success is confirmed, so a failed
                        // reload keeps the products already on screen.
                        productsList.clear();
                        items.clear();

                        JSONObject jObjData = jObj.getJSONObject("data");
                        JSONObject jObjOrderDetails = jObjData.getJSONObject("order");

                        // Kept in the field for later taps and resends; the same key is read again
                        // into a local further down for the button label.
                        paymentModeId = jObjOrderDetails.getString("payment_mode_id");
                        txtPaymentMode.setText(jObjOrderDetails.getString("payment_mode_name"));

                        // Android's getBoolean accepts a JSON boolean or the strings "true" and
                        // "false"; any other value throws, and the rest of the screen is not
                        // filled.
                        isOtpEnabled = jObjOrderDetails.getBoolean("is_otp_enabled");
                        storePaymentModeId = jObjOrderDetails.getString("store_payment_mode_id");

                        // The code card's visibility follows every reply. When otp is off, the
                        // card is hidden and place-order skips verification.
                        if(isOtpEnabled){
                            otpLayout.setVisibility(View.VISIBLE);
                            // An otp is requested on the first successful load only; later
                            // loads keep the code already sent, and resend asks for a new one.
                            if (!isOtpSent) {
                                isOtpSent = true;
                                sendOTPCode(paymentModeId, storePaymentModeId);
                            }
                        }else {
                            otpLayout.setVisibility(View.GONE);
                        }

                        // Names join first and last name with one space, so a blank last name
                        // leaves a trailing space.
                        String firstName = jObjOrderDetails.getString("payment_first_name")+" "+jObjOrderDetails.getString("payment_last_name");
                        txtCustomerName.setText(firstName);

                        String customerEmail = jObjOrderDetails.getString("payment_email");
                        txtCustomerEmail.setText(customerEmail);
                        txtCustomerPhone.setText(jObjOrderDetails.getString("payment_phone"));

                        String address1 = jObjOrderDetails.getString("payment_address");
                        String address2 = jObjOrderDetails.getString("payment_city");
                        String address3 = jObjOrderDetails.getString("payment_state");
                        String address4 = jObjOrderDetails.getString("payment_country");
                        String address5 = jObjOrderDetails.getString("payment_postal_code");
                        // The billing line is address, city, state, country, a dash, then postal
                        // code; parts "a", "b", "c", "d", "e" give "a, b, c, d - e".
                        txtBillingAddress.setText(address1+", "+address2+", "+address3+", "+address4+" - "+address5);

                        String firstName1 = jObjOrderDetails.getString("shipping_first_name")+" "+jObjOrderDetails.getString("shipping_last_name");
                        txtCustomerName1.setText(firstName1);
                        txtCustomerPhone1.setText(jObjOrderDetails.getString("shipping_phone"));

                        String shippingAddress1 = jObjOrderDetails.getString("shipping_address");
                        String shippingAddress2 = jObjOrderDetails.getString("shipping_city");
                        String shippingAddress3 = jObjOrderDetails.getString("shipping_state");
                        String shippingAddress4 = jObjOrderDetails.getString("shipping_country");
                        String shippingAddress5 = jObjOrderDetails.getString("shipping_postal_code");
                        txtShippingAddress.setText(shippingAddress1+", "+shippingAddress2+", "+shippingAddress3+", "+shippingAddress4+" - "+shippingAddress5);
                        // Amounts are shown as the reply's currency code, a space and the server's
                        // string, with no local formatting or rounding.
                        String currencyCode = jObjOrderDetails.getString("currency_code");
                        txtSubTotal.setText(currencyCode+" "+jObjOrderDetails.getString("total_order_amount"));
                        // Optional rows appear only when the parsed amount is above zero, so "0",
                        // "0.00" or a negative value hides the row.
                        if(Float.parseFloat(jObjOrderDetails.getString("total_discount")) > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currencyCode + " " + jObjOrderDetails.getString("total_discount"));
                        }else {
                            viewDiscount.setVisibility(View.GONE);
                        }
                        if(Float.parseFloat(jObjOrderDetails.getString("total_gift_discount")) > 0) {
                            viewGiftDiscount.setVisibility(View.VISIBLE);
                            txtGiftDiscount.setText(currencyCode + " " + jObjOrderDetails.getString("total_gift_discount"));
                        }else {
                            viewGiftDiscount.setVisibility(View.GONE);
                        }
                        // Reward points are compared as text, so only the exact string "0" hides
                        // the row; "0.00" would still show it, labelled "Reward Point Discount
                        // (0.00): ".
                        String rewardPoints = jObjOrderDetails.getString("total_spended_reward_points");
                        if(!rewardPoints.equals("0")) {
                            viewRewardDiscount.setVisibility(View.VISIBLE);
                            txtRewardPoint.setText("Reward Point Discount ("+rewardPoints+"): ");
                            txtRewardDiscount.setText(currencyCode + " " + jObjOrderDetails.getString("total_reward_discount"));
                        }else {
                            viewRewardDiscount.setVisibility(View.GONE);
                        }
                        float totalShipping = Float.parseFloat(jObjOrderDetails.getString("total_shipping"));

                        txtShippingName.setText(jObjOrderDetails.getString("shipping_option_name")+": ");
                        // The shipping row is shown in both branches. A total of zero or less
                        // shows "FREE" instead of an amount; for example "0.00" parses to 0.0 and
                        // displays FREE.
                        if(totalShipping > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currencyCode + " " + jObjOrderDetails.getString("total_shipping"));
                        }else {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText("FREE");
                        }
                        if(Float.parseFloat(jObjOrderDetails.getString("total_tax")) > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currencyCode + " " + jObjOrderDetails.getString("total_tax"));
                        }else {
                            viewTax.setVisibility(View.GONE);
                        }
                        txtNetAmount.setText(currencyCode+" "+jObjOrderDetails.getString("total_payable_amount"));

                        String paymentModeId = jObjOrderDetails.getString("payment_mode_id");
                        // Modes "3" and "4" get a confirm label; every other mode shows the
                        // payable amount, so currency "INR" with "499.00" gives "Pay INR 499.00".
                        if(paymentModeId.equals("3") || paymentModeId.equals("4")){
                            btnPlaceOrder.setText("Confirm Order");
                        }else {
                            btnPlaceOrder.setText("Pay "+currencyCode+" "+jObjOrderDetails.getString("total_payable_amount"));
                        }

                        JSONArray jArrayOrderProducts = jObjData.getJSONArray("order_products");
                        // Each product becomes both an adapter row and an analytics item; the
                        // adapter keeps price and quantity as strings.
                        for (int i = 0; i < jArrayOrderProducts.length(); i++) {
                            JSONObject jsonObject = jArrayOrderProducts.getJSONObject(i);

                            OrderProducts product = new OrderProducts();
                            product.setId(jsonObject.getString("product_id"));
                            product.setProductName(jsonObject.getString("product_name"));
                            product.setQty(jsonObject.getString("quantity"));
                            product.setRate(jsonObject.getString("product_price"));
                            product.setSku(jsonObject.getString("sku"));
                            product.setVariant(jsonObject.getString("variant_description"));
                            product.setImgUrl(jsonObject.getString("medium_image"));

                            productsList.add(product);

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, jsonObject.getString("product_id"));
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, jsonObject.getString("product_name"));
                            // The analytics price removes the currency code from product_price
                            // before parsing, so "INR 250.00" becomes " 250.00", which
                            // Double.valueOf accepts because it trims surrounding whitespace. The
                            // analytics currency comes from the session, while the display uses
                            // the reply's currency_code.
                            bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(jsonObject.getString("product_price").replace(currencyCode, "")));
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
                            // The quantity string must be a plain integer; Integer.valueOf rejects
                            // "2.0".
                            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, Integer.valueOf(jsonObject.getString("quantity")));
                            items.add(bundle);
                            // The list is put into ecommerceBundle again on each pass, so once the
                            // loop ends the bundle holds every product of this reply.
                            ecommerceBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);
                        }
                        // Begin-checkout is logged on every successful load, so each resume logs
                        // another event for the same cart.
                        googleCheckoutEvent();
                        mAdapter.notifyDataSetChanged();

                    } else {
                        String errorMsg = jObj.getString("message");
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
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG, webUrl + AppConfig.CHECKOUT_REVIEW);
                Log.d(TAG, params.toString());

                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    /**
     * Asks the server to send an otp for the given mode ids. No progress dialog is shown, the
     * reply only produces a toast, and network errors go only to the log.
     */
    private void sendOTPCode(final String paymentModeId, final String storePaymentModeId) {

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.SEND_OTP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                try {
                    JSONObject jBaseObj = new JSONObject(response);
                    JSONObject jObj = jBaseObj.getJSONObject("response");
                    // The server message is shown whether or not sending succeeded
                    if (jObj.getBoolean("success")) {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // Both mode ids come from the method arguments; the two callers pass the fields'
                // current values.
                params.put("payment_mode_id", paymentModeId);
                params.put("store_payment_mode_id", storePaymentModeId);
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG, params.toString());

                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    /**
     * Posts the typed code with the cart ids; when it is accepted, this starts
     * getPaymentMethodInfo and then shows the server message, and when it is rejected, only the
     * message. No dialog is shown while waiting, so a second quick tap sends a second
     * verification.
     */
    private void verifyOTPCode() {

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.VERIFY_OTP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                try {
                    JSONObject jBaseObj = new JSONObject(response);
                    JSONObject jObj = jBaseObj.getJSONObject("response");
                    // Continue to payment only when the otp was accepted
                    if (jObj.getBoolean("success")) {
                        // The payment request is queued before the toast is made, so the success
                        // message appears while getPaymentMethodInfo's dialog is opening.
                        getPaymentMethodInfo();
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // The field is read when Volley builds the body, so this is the content at send
                // time with surrounding spaces removed.
                params.put("otp_code", inputOtp.getText().toString().trim());
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG, params.toString());
                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    /**
     * Adds checkout_step 1 to the shared bundle and logs begin-checkout with it. Because mode "13"
     * later receives the same bundle, that extra carries the step value too.
     */
    private void googleCheckoutEvent() {

        ecommerceBundle.putLong("checkout_step", 1);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, ecommerceBundle);
    }
}
