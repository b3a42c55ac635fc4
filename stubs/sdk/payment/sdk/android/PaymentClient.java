// Stand-in for the N-Genius payment SDK, which can't be had here: no card page is shown and no money
// moves; the card payment answers unpaid (RESULT_CANCELED) to the caller's onActivityResult.
package payment.sdk.android;

import android.app.Activity;
import android.content.Intent;

import payment.sdk.android.cardpayment.CardPaymentActivity;
import payment.sdk.android.cardpayment.CardPaymentRequest;

public class PaymentClient {

    /** Off by default. Set only by test code, to make the card payment answer "paid". */
    public static boolean testPaid;

    private final Activity activity;

    public PaymentClient(Activity activity, String serviceId) {
        this.activity = activity;
    }

    /** Opens the stand-in card screen, whose result comes back under requestCode. */
    public void launchCardPayment(CardPaymentRequest request, int requestCode) {
        Intent intent = new Intent(activity, CardPaymentActivity.class);
        intent.putExtra("gatewayUrl", request.getGatewayUrl());
        intent.putExtra("code", request.getCode());
        activity.startActivityForResult(intent, requestCode);
    }
}
