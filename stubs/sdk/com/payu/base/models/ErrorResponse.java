// Stand-in for the PayU CheckoutPro SDK's error object, which can't be had here; see PayUCheckoutPro.
package com.payu.base.models;

public class ErrorResponse {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
