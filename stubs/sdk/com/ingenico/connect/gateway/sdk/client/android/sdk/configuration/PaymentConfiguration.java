// Stand-in for the Ingenico Connect SDK's payment configuration, which can't be had here; see ConnectSDK.
package com.ingenico.connect.gateway.sdk.client.android.sdk.configuration;

import com.ingenico.connect.gateway.sdk.client.android.sdk.model.PaymentContext;

public class PaymentConfiguration {

    private final PaymentContext paymentContext;
    private final boolean groupPaymentProducts;

    /**
     * This stub holds the context and grouping flag without ever reading them, while the real SDK
     * uses them when it loads payment products.
     */
    private PaymentConfiguration(PaymentContext paymentContext, boolean groupPaymentProducts) {
        this.paymentContext = paymentContext;
        this.groupPaymentProducts = groupPaymentProducts;
    }

    public static class Builder {
        private final PaymentContext paymentContext;
        private boolean groupPaymentProducts;

        public Builder(PaymentContext paymentContext) {
            this.paymentContext = paymentContext;
        }

        public Builder groupPaymentProducts(boolean groupPaymentProducts) {
            this.groupPaymentProducts = groupPaymentProducts;
            return this;
        }

        public PaymentConfiguration build() {
            return new PaymentConfiguration(paymentContext, groupPaymentProducts);
        }
    }
}
