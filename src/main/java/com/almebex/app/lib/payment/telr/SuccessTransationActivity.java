/*
 * Handles a successful payment by appending the StatusResponse trace from the "paymentResponse"
 * extra to the result label. It then forwards at once to PaymentGatewayResponseActivity and
 * finishes itself. The order details it forwards come from SessionManager's static getters, which
 * TelrPaymentActivity fills before it starts the payment. This screen therefore depends on that
 * earlier step having stored the customer id, transaction id and amount.
 */
package com.almebex.app.lib.payment.telr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.telr.mobile.sdk.entity.response.status.StatusResponse;

public class SuccessTransationActivity extends AppCompatActivity {


    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_successtransaction);

    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent paymentIntent = getIntent();
        // Expects the extra to be present, because getTrace is called below without a null check
        // on finalResponse.
        StatusResponse finalResponse = (StatusResponse) paymentIntent.getParcelableExtra("paymentResponse");

        TextView paymentResult = (TextView) findViewById(R.id.text_payment_result);

            paymentResult.setText(paymentResult.getText() + " : " + finalResponse.getTrace());
            if (finalResponse.getAuth() != null) {
                finalResponse.getAuth().getStatus();
                finalResponse.getAuth().getAvs();
                finalResponse.getAuth().getCode();
                finalResponse.getAuth().getMessage();
                finalResponse.getAuth().getCa_valid();
                finalResponse.getAuth().getCardcode();
                finalResponse.getAuth().getCardlast4();
                finalResponse.getAuth().getCvv();
                finalResponse.getAuth().getTranref();
                finalResponse.getAuth().getCardfirst6();
            }


        // Builds the hand-off to the shared result screen; the one stored transaction id fills
        // both "transactionId" and "orderId", and "mode" names the gateway as Telr.
        Intent intent = new Intent(SuccessTransationActivity.this, PaymentGatewayResponseActivity.class);

        // The home screen is passed as a fully qualified class name built from the package, so a
        // package "p" yields "p.activity.HomeActivity".
        intent.putExtra("homeActivity", getPackageName() + ".activity.HomeActivity");
        intent.putExtra("webUrl", "https://www.shop.example/");
        intent.putExtra("customerId", SessionManager.getCustomerId());
        intent.putExtra("prefName", SessionManager.getSessionName());
        intent.putExtra("transactionId", SessionManager.getTransactionId());
        intent.putExtra("amount", SessionManager.getTransactionAmount());
        intent.putExtra("orderId", SessionManager.getTransactionId());
        intent.putExtra("mode", "Telr");
        intent.putExtra("desc", "Payment received through Telr");

        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so Back from the result screen does
        // not return to it.
        finish();
    }

    public void closeWindow(View view) {
        finish();
    }

}
