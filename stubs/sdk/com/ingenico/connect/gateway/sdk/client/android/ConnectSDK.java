// Stand-in for the Ingenico Connect SDK, which can't be had here: it only keeps the configuration it
// is given; it reaches no server and takes no payment (and nothing in the app asks it to).
package com.ingenico.connect.gateway.sdk.client.android;

import com.ingenico.connect.gateway.sdk.client.android.sdk.configuration.ConnectSDKConfiguration;
import com.ingenico.connect.gateway.sdk.client.android.sdk.configuration.PaymentConfiguration;

public class ConnectSDK {

    public static final ConnectSDK INSTANCE = new ConnectSDK();

    private ConnectSDKConfiguration connectSDKConfiguration;
    private PaymentConfiguration paymentConfiguration;

    private ConnectSDK() {
    }

    public void initialize(ConnectSDKConfiguration connectSDKConfiguration, PaymentConfiguration paymentConfiguration) {
        this.connectSDKConfiguration = connectSDKConfiguration;
        this.paymentConfiguration = paymentConfiguration;
    }
}
