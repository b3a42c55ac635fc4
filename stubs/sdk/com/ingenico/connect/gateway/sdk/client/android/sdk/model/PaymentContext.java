// Stand-in for the Ingenico Connect SDK's payment context, which can't be had here: the app only
// names the type (see ConnectSDK).
package com.ingenico.connect.gateway.sdk.client.android.sdk.model;

public class PaymentContext {
}
