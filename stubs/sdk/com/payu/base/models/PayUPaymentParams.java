// Stand-in for the PayU CheckoutPro SDK's payment parameters, which can't be had here; see
// PayUCheckoutPro. Only the amount and transaction id are kept, for a test "paid" answer.
package com.payu.base.models;

import java.util.HashMap;

public class PayUPaymentParams {

    private final String amount;
    private final String transactionId;

    private PayUPaymentParams(Builder builder) {
        amount = builder.amount;
        transactionId = builder.transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** The other values would only matter to PayU's servers, which aren't reached here. */
    public static class Builder {
        private String amount;
        private String transactionId;

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setIsProduction(boolean isProduction) {
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            return this;
        }

        public Builder setKey(String key) {
            return this;
        }

        public Builder setPhone(String phone) {
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setFirstName(String firstName) {
            return this;
        }

        public Builder setEmail(String email) {
            return this;
        }

        public Builder setSurl(String surl) {
            return this;
        }

        public Builder setFurl(String furl) {
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            return this;
        }

        public Builder setAdditionalParams(HashMap<String, Object> additionalParams) {
            return this;
        }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(this);
        }
    }
}
