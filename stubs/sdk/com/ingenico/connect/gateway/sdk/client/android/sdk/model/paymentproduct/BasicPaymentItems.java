// Stand-in for the Ingenico Connect SDK's list of payment items, which can't be had here: the app
// only names the type (see ConnectSDK).
package com.ingenico.connect.gateway.sdk.client.android.sdk.model.paymentproduct;

public class BasicPaymentItems {
}
