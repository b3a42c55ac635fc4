// Stand-in for the PhonePe intent SDK's "not initialised" error, which can't be had here; see PhonePe.
package com.phonepe.intent.sdk.api;

public class PhonePeInitException extends Exception {

    public PhonePeInitException(String message) {
        super(message);
    }
}
