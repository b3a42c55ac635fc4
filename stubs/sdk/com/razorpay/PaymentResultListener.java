// Stand-in for the Razorpay Checkout SDK's result listener, which can't be had here; see Checkout.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
