/*
 * Sets up a payment through the Ingenico Connect SDK. onCreate reads navigation and order extras
 * from the launching Intent, creates a progress dialog and opens a SessionManager under the
 * preference name it received. initializeConnectSDK shows how the SDK is configured from a session
 * configuration and a payment context, with network logging on and image preloading off. The
 * shared ConnectSDK.INSTANCE is initialized with the result.
 */
package com.almebex.app.lib.payment.worldline;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ingenico.connect.gateway.sdk.client.android.ConnectSDK;
import com.ingenico.connect.gateway.sdk.client.android.sdk.configuration.ConnectSDKConfiguration;
import com.ingenico.connect.gateway.sdk.client.android.sdk.configuration.PaymentConfiguration;
import com.ingenico.connect.gateway.sdk.client.android.sdk.configuration.SessionConfiguration;
import com.ingenico.connect.gateway.sdk.client.android.sdk.model.PaymentContext;
import com.ingenico.connect.gateway.sdk.client.android.sdk.model.paymentproduct.BasicPaymentItems;
import com.ingenico.connect.gateway.sdk.client.android.sdk.network.ApiErrorResponse;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;

public class WorldlinePaymentActivity extends AppCompatActivity {
    private static final String TAG = WorldlinePaymentActivity.class.getSimpleName();

    private SessionManager session;
    private ProgressDialog pDialog;

    private String merchantId, merchantName, amount, orderId, storeId;

    private String webUrl = "", customerId = "", prefName = "";

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        pDialog = new ProgressDialog(mContext);

        // "homeActivity" is only a marker for the navigation extras; its own value is not read.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }

        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            // When both groups of extras are present, this replaces the customerId set by the
            // block above.
            customerId = getIntent().getStringExtra("customerId");
            amount = getIntent().getStringExtra("amount");
        }

        // Runs after both extras blocks so that the session opens under whichever preference name
        // the Intent supplied.
        session = new SessionManager(mContext, prefName);
    }

    /**
     * Builds the SDK configuration from the session configuration, the application context and
     * this app's package name as the application id. The payment context and the grouping flag go
     * into PaymentConfiguration, and both configurations are passed to the shared
     * ConnectSDK.INSTANCE.
     */
    private void initializeConnectSDK(SessionConfiguration sessionConfiguration, PaymentContext paymentContext,
                                      Boolean isGroupPaymentProducts) {
        ConnectSDKConfiguration connectConfiguration = new ConnectSDKConfiguration.Builder(sessionConfiguration,
                getApplicationContext()).enableNetworkLogs(true).preLoadImages(false).
                applicationId(mContext.getPackageName()).build();

        PaymentConfiguration paymentConfiguration = new PaymentConfiguration.Builder(paymentContext).
                groupPaymentProducts(isGroupPaymentProducts).build();

        ConnectSDK.INSTANCE.initialize(connectConfiguration, paymentConfiguration);
    }

    private void basicPaymentItemsSuccess(BasicPaymentItems basicPaymentItems) {
    }

    private void failure(Throwable error) {
    }

    private void apiError(ApiErrorResponse error) {
    }
}
