// Stand-in for the N-Genius payment SDK's card screen, which can't be had here: it shows nothing and
// finishes at once with RESULT_CANCELED (unpaid), or, when PaymentClient.testPaid is on, RESULT_OK
// with a captured-payment code.
package payment.sdk.android.cardpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import payment.sdk.android.PaymentClient;

public class CardPaymentActivity extends Activity {

    /** N-Genius result code of a captured payment. */
    private static final int STATUS_PAYMENT_CAPTURED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PaymentClient.testPaid) {
            Intent data = new Intent();
            data.putExtra(CardPaymentData.EXTRA_CODE, STATUS_PAYMENT_CAPTURED);
            data.putExtra(CardPaymentData.EXTRA_REASON, "");
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
