/*
 * Shows the result of an unsuccessful payment that the SDK's web view sends back. On each start it
 * reads the "paymentResponse" extra and appends either the trace of a StatusResponse or a plain
 * cancel message to the result text from the layout. The layout's own text is cached on the first
 * start so that later starts build on that text rather than on a string that already has a suffix.
 * closeWindow ends the activity.
 */
package com.almebex.app.lib.payment.telr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.telr.mobile.sdk.entity.response.status.StatusResponse;

public class FailedTransationActivity extends AppCompatActivity {


    private TextView mTextView;

    /**
     * Holds the result label's text as it was before any suffix was added; it is set once, on the
     * first onStart, and reused after that.
     */
    private CharSequence mBaseResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_failedtransaction);

    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent paymentIntent = getIntent();
        // getExtras can be null when the activity is launched without extras; response then stays
        // null, neither branch below matches, and the label keeps its text.
        Object response = paymentIntent.getExtras() != null ? paymentIntent.getExtras().get("paymentResponse") : null;

        TextView paymentResult = (TextView) findViewById(R.id.text_payment_result2);
        // onStart runs again each time the activity returns to the foreground; without this guard
        // a base text "X" would grow to "X : t : t" instead of staying "X : t".
        if (mBaseResultText == null) {
            mBaseResultText = paymentResult.getText();
        }

        // We should get either a status response or a cancel message, so check which one it is
        if (response instanceof StatusResponse) {
            StatusResponse finalResponse = (StatusResponse) response;

            paymentResult.setText(mBaseResultText + " : " + finalResponse.getTrace());
            if (finalResponse.getAuth() != null) {
                finalResponse.getAuth().getStatus();
                finalResponse.getAuth().getAvs();
                finalResponse.getAuth().getCode();
                finalResponse.getAuth().getMessage();
                finalResponse.getAuth().getCa_valid();
                finalResponse.getAuth().getCardcode();
                finalResponse.getAuth().getCvv();
                finalResponse.getAuth().getTranref();
                finalResponse.getAuth().getAvs();
            }
        } else if ((Object) response instanceof String) {
            String cancelResponse = (String) (Object) response;

            paymentResult.setText(mBaseResultText + " : " + cancelResponse);
        }
    }

    public void closeWindow(View view) {
        finish();
    }

}
