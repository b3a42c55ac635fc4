// Stand-in for the PayU CheckoutPro SDK's payment parameters, which can't be had here; see
// PayUCheckoutPro. Only what the payment hash and a test "paid" answer need is kept.
package com.payu.base.models;

import java.util.HashMap;

public class PayUPaymentParams {

    private final String amount;
    private final String transactionId;
    private final String key;
    private final String productInfo;
    private final String firstName;
    private final String email;

    private PayUPaymentParams(Builder builder) {
        amount = builder.amount;
        transactionId = builder.transactionId;
        key = builder.key;
        productInfo = builder.productInfo;
        firstName = builder.firstName;
        email = builder.email;
    }

    /** PayU's payment hash text (key|txnid|amount|productinfo|firstname|email|udf1..udf5|||||), to which the salt is added. */
    public String getPaymentHashString() {
        // udf1..udf5 are always empty here because setAdditionalParams keeps nothing, unlike
        // CheckoutPro, which fills them from the additional params; any null field is written as
        // the text "null".
        return key + "|" + transactionId + "|" + amount + "|" + productInfo + "|" + firstName + "|" + email + "|||||||||||";
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** The values not kept would only matter to PayU's servers, which aren't reached here. */
    public static class Builder {
        private String amount;
        private String transactionId;
        private String key;
        private String productInfo;
        private String firstName;
        private String email;

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Ignored here, unlike the PayU SDK, where it chooses between PayU's test and production
         * environments.
         */
        public Builder setIsProduction(boolean isProduction) {
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            this.productInfo = productInfo;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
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
            this.firstName = firstName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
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
