/*
 * Starts a card payment through the Telr SDK. onCreate copies customer, merchant and transaction
 * details from the launching Intent into fields and stores the customer id, transaction id and
 * amount in SessionManager, where SuccessTransationActivity reads them back later. startPayment
 * then gives the MobileRequest built by getMobileRequest to the SDK's WebviewActivity and
 * finishes. The SDK is told by class name which activity to open on success and which on failure.
 * The activity only assembles and sends the request; it reads no input from its layout.
 */
package com.almebex.app.lib.payment.telr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.telr.mobile.sdk.activity.WebviewActivity;
import com.telr.mobile.sdk.entity.request.payment.Address;
import com.telr.mobile.sdk.entity.request.payment.App;
import com.telr.mobile.sdk.entity.request.payment.Billing;
import com.telr.mobile.sdk.entity.request.payment.MobileRequest;
import com.telr.mobile.sdk.entity.request.payment.Name;
import com.telr.mobile.sdk.entity.request.payment.Tran;

import java.math.BigInteger;
import java.util.Random;

public class TelrPaymentActivity extends AppCompatActivity {
    private static final String TAG = TelrPaymentActivity.class.getSimpleName();

    /**
     * These are filled only when the Intent carries "homeActivity"; otherwise webUrl and prefName
     * stay empty and storeId stays null.
     */
    private String webUrl = "", customerId = "", prefName = "", storeId;

    /**
     * These stay null unless the Intent carries "transactionId", and null values pass unchanged
     * into SessionManager and the request.
     */
    private String transactionId, transactionAmount, customerFirstName, customerLastName, customerEmail, customerPhone,
            merchantKey, merchantStoreId, currencyCode, customerAddress, customerCity, customerState, customerCountry,
            customerZip, countryCode, transactionDesc, testMode;

    // Set security to be enabled
    public static final boolean isSecurityEnabled = true;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telr_payment);

        mContext = this;

        // "homeActivity" acts as a marker for the navigation extras; its value is not read here.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }

        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");

            transactionAmount = getIntent().getStringExtra("transactionAmount");
            customerFirstName = getIntent().getStringExtra("customerFirstName");
            customerLastName = getIntent().getStringExtra("customerLastName");
            customerEmail = getIntent().getStringExtra("customerEmail");
            customerPhone = getIntent().getStringExtra("customerPhone");
            merchantKey = getIntent().getStringExtra("merchantKey");
            merchantStoreId = getIntent().getStringExtra("merchantStoreId");
            // When both groups of extras are present, this read replaces the customerId taken in
            // the block above.
            customerId = getIntent().getStringExtra("customerId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            merchantStoreId = getIntent().getStringExtra("merchantStoreId");
            customerAddress = getIntent().getStringExtra("customerAddress");
            customerCity = getIntent().getStringExtra("customerCity");
            customerState = getIntent().getStringExtra("customerState");
            customerCountry = getIntent().getStringExtra("customerCountry");
            customerZip = getIntent().getStringExtra("customerZip");
            countryCode = getIntent().getStringExtra("countryCode");
            transactionDesc = getIntent().getStringExtra("transactionDesc");
            testMode = getIntent().getStringExtra("testMode");
        }

        // Must run before startPayment, because the success screen reads these values back after
        // the web view returns.
        SessionManager.setCustomerId(customerId);
        SessionManager.setTransactionId(transactionId);
        SessionManager.setTransactionAmount(transactionAmount);

        startPayment();
    }

    private void startPayment(){
        Intent intent = new Intent(mContext, WebviewActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Add the request object to the Intent
        intent.putExtra("com.telr.mobile.sdk.MESSAGE", getMobileRequest());

        // Add the custom Activity Handlers
        intent.putExtra("successClass", "com.almebex.app.lib.payment.telr.SuccessTransationActivity");
        // The SDK receives the result screens as class-name strings, so renaming or moving either
        // activity means updating these values as well.
        intent.putExtra("failedClass", "com.almebex.app.lib.payment.telr.FailedTransationActivity");

        // Determine if we should enable security
        intent.putExtra("securityEnabled", isSecurityEnabled);

        startActivity(intent);
        // Finishing keeps this activity out of the back stack behind the payment web view, so
        // onCreate, and with it startPayment, does not run again on return.
        finish();
    }

    private MobileRequest getMobileRequest() {

        MobileRequest mobileRequest = new MobileRequest();
        // Add the unique store key here. This must match the store ID in the cart.
        mobileRequest.setStore(merchantStoreId);
        // The store id and key come straight from the Intent extras "merchantStoreId" and
        // "merchantKey".
        mobileRequest.setKey(merchantKey);

        // Add all of the app specific information
        App app = new App();
        app.setId(mContext.getPackageName()); // This value should be unique for each integration
        Log.d(TAG, mContext.getPackageName());
        app.setName(SessionManager.getAppName());
        app.setUser(customerId);
        app.setVersion(SessionManager.getAppVersion());
        app.setSdk("com.telr.mobile.sdk");
        mobileRequest.setApp(app);

        // Add all the transaction information
        Tran tran = new Tran();
        tran.setTest(testMode);
        // The request is sent as an "auth" transaction of class "paypage", and testMode is passed
        // on exactly as received.
        tran.setType("auth");
        tran.setClazz("paypage");
        // The cart id is a random non-negative integer below 2^128 written in decimal, so it has
        // up to 39 digits and is drawn fresh for each request; a value of 5 would be sent as "5".
        tran.setCartid(String.valueOf(new BigInteger(128, new Random()))); // Add a unique identifier for this transaction to the cart ID
        tran.setDescription(transactionDesc); //Description of the transaction/products
        tran.setLanguage("en");
        tran.setCurrency(currencyCode); // Currency value

        // The total price for the products in this transaction
        tran.setAmount(transactionAmount);

        mobileRequest.setTran(tran);

        // Add any billing information
        Billing billing = new Billing();

        Address address = new Address();
        address.setCity(customerCity); // City
        // The country comes from the countryCode extra, while the region comes from customerState.
        address.setCountry(countryCode); // Country code
        address.setRegion(customerState); // Region or state
        address.setLine1(customerAddress);
        billing.setAddress(address);

        Name name = new Name();

        name.setFirst(customerFirstName);
        name.setLast(customerLastName);
        name.setTitle(""); // Customers title

        billing.setName(name);

        billing.setEmail(customerEmail);

        billing.setPhone(customerPhone);

        mobileRequest.setBilling(billing);

        return mobileRequest;
    }
}
