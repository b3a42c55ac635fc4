// Stand-in for the N-Genius payment SDK's card payment result, which can't be had here; see
// CardPaymentActivity.
package payment.sdk.android.cardpayment;

import android.content.Intent;

public class CardPaymentData {

    static final String EXTRA_CODE = "payment.sdk.android.cardpayment.CODE";
    static final String EXTRA_REASON = "payment.sdk.android.cardpayment.REASON";

    private final int code;
    private final String reason;

    private CardPaymentData(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public static CardPaymentData getFromIntent(Intent data) {
        return new CardPaymentData(data.getIntExtra(EXTRA_CODE, 0), data.getStringExtra(EXTRA_REASON));
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
