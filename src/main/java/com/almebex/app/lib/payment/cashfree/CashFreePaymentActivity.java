/*
 * Takes a Cashfree payment session, opened earlier for the order and passed in with it, and pays
 * it through the Cashfree gateway. When the gateway reports payment, the screen starts
 * PaymentGatewayResponseActivity with the caller's context, the transaction id, the amount and the
 * order id, tagged with mode "Cashfree", and finishes. A failure logs and toasts the gateway's
 * reason and finishes. The callback reads back fields that onCreate fills once.
 */
package com.almebex.app.lib.payment.cashfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.cashfree.gateway.CashfreeGateway;

/**
 * Pays the Cashfree payment session the store opened for the order, and opens the shared result
 * screen once it is paid; a payment not made only shows a toast and closes this screen.
 */
public class CashFreePaymentActivity extends AppCompatActivity {
    private static final String TAG = CashFreePaymentActivity.class.getSimpleName();
    Context mContext;

    /**
     * Empty-string defaults are forwarded as they are when no homeActivity extra arrives. storeId
     * is only read in that branch and is not passed to the Cashfree call.
     */
    private String webUrl = "", customerId = "", prefName = "", storeId;

    private String orderId, amount, paymentSessionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
            storeId = getIntent().getStringExtra("storeID");
        }
        // The session id is read only in this branch, so a launch without orderId reaches the
        // gateway with no session. When both extras are present, this customerId overrides the one
        // read above.
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            amount = getIntent().getStringExtra("amount");
            paymentSessionID = getIntent().getStringExtra("paymentSessionID");
        }

        // Unlike the other gateways, no amount goes into the call: the session already fixes what
        // is paid. The amount extra only goes on to the result screen.
        CashfreeGateway.pay(this, paymentSessionID, orderId, new CashfreeGateway.Callback() {
            @Override
            public void onPaid(String transactionId) {
                Intent intent = new Intent(mContext, PaymentGatewayResponseActivity.class);
                // The homeActivity extra is forwarded exactly as it arrived, for the result
                // screen's return path.
                intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("customerId", customerId);
                intent.putExtra("prefName", prefName);
                intent.putExtra("transactionId", transactionId);
                intent.putExtra("amount", amount);
                intent.putExtra("orderId", orderId);
                intent.putExtra("mode", "Cashfree");
                intent.putExtra("desc", "Payment received through Cashfree");
                startActivity(intent);
                finish();
                // Follows finish directly so the slide animation covers both this exit and the
                // result screen's entry.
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
