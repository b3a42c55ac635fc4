/*
 * Collects CCAvenue credentials and the order's amount and currency from the launching intent,
 * then shows a loading dialog and starts the CCAvenue payment. Each gateway outcome closes that
 * dialog first. A paid result then opens PaymentGatewayResponseActivity with the caller's context,
 * transaction id, amount and order id, under mode "CCAvenue", and finishes. A failed one logs and
 * toasts the reason and finishes. State is limited to fields filled once in onCreate and read by
 * the callback.
 */
package com.almebex.app.lib.payment.ccavenue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.almebex.app.lib.payment.ccavenue.Utility.LoadingDialog;
import com.ccavenue.gateway.CCAvenueGateway;

/**
 * Pays the order through CCAvenue with the store's merchant id and access code, and opens the
 * shared result screen once it is paid; a payment not made only shows a toast and closes this
 * screen.
 */
public class CCAvenueActivity extends AppCompatActivity {
    private static final String TAG = CCAvenueActivity.class.getSimpleName();
    Context mContext;

    /**
     * These defaults are forwarded unchanged when the homeActivity extra is missing.
     */
    private String webUrl = "", customerId = "", prefName = "";

    private String accessCode, merchantId, orderId, currencyCode, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }
        // Credentials, currency and amount are read only when orderId is present. Without it, all
        // five reach the gateway as null.
        if (getIntent().hasExtra("orderId")) {
            accessCode = getIntent().getStringExtra("accessCode");
            merchantId = getIntent().getStringExtra("merchantId");
            orderId = getIntent().getStringExtra("orderId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            amount = getIntent().getStringExtra("amount");
        }

        // Shown before the gateway call so the user sees progress while it starts. Both callbacks
        // must cancel it before leaving this screen.
        LoadingDialog.showLoadingDialog(mContext, "Loading...");
        CCAvenueGateway.pay(this, accessCode, merchantId, orderId, currencyCode, amount, new CCAvenueGateway.Callback() {
            @Override
            public void onPaid(String transactionId) {
                // Cancelled before the next screen starts so the dialog does not outlive the
                // activity it was shown on.
                LoadingDialog.cancelLoading();
                Intent intent = new Intent(mContext, PaymentGatewayResponseActivity.class);
                intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("customerId", customerId);
                intent.putExtra("prefName", prefName);
                intent.putExtra("transactionId", transactionId);
                intent.putExtra("amount", amount);
                intent.putExtra("orderId", orderId);
                intent.putExtra("mode", "CCAvenue");
                intent.putExtra("desc", "Payment received through CCAvenue");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void onFailed(String reason) {
                // The dialog is cancelled on the failure path too, before the toast and finish.
                LoadingDialog.cancelLoading();
                Log.e(TAG, "payment failed: " + reason);
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
