/*
 * Reads the store and order details from the launching intent, hands them to the Cashew gateway,
 * then waits for its callback. On a paid result it forwards the caller's context to
 * PaymentGatewayResponseActivity with the transaction id, amount and order id, tagged with mode
 * "Cashew", and closes itself. On failure it logs and toasts the gateway's reason and closes. The
 * fields are filled once in onCreate and read back later by the callback.
 */
package com.almebex.app.lib.payment.cashew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.cashew.gateway.CashewGateway;

/**
 * Pays the order through Cashew and opens the shared result screen once it is paid; a payment not
 * made only shows a toast and closes this screen.
 */
public class CashewPaymentActivity extends AppCompatActivity {
    private static final String TAG = CashewPaymentActivity.class.getSimpleName();
    Context mContext;

    /**
     * The empty-string defaults are what get forwarded when the homeActivity extra is absent.
     * storeId has no default and is set only inside that branch.
     */
    private String webUrl = "", customerId = "", prefName = "", storeId;

    private String orderId, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The homeActivity extra marks a launch that carries the caller's context to forward: web
        // base URL, preference file name, customer and store.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }
        // This block runs after the one above, so when both extras are present its customerId
        // replaces the earlier one.
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            amount = getIntent().getStringExtra("amount");
        }

        CashewGateway.pay(this, storeId, orderId, amount, new CashewGateway.Callback() {
            @Override
            public void onPaid(String transactionId) {
                Intent intent = new Intent(mContext, PaymentGatewayResponseActivity.class);
                // The homeActivity value is read again from the intent rather than stored, and is
                // passed on unchanged so the result screen knows where to return.
                intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("customerId", customerId);
                intent.putExtra("prefName", prefName);
                intent.putExtra("transactionId", transactionId);
                intent.putExtra("amount", amount);
                intent.putExtra("orderId", orderId);
                intent.putExtra("mode", "Cashew");
                intent.putExtra("desc", "Payment received through Cashew");
                startActivity(intent);
                finish();
                // Called straight after finish so the platform applies the slide pair to this
                // screen's exit and the result screen's entry.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void onFailed(String reason) {
                Log.e(TAG, "payment failed: " + reason);
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
