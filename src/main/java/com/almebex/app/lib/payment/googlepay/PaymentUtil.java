package com.almebex.app.lib.payment.googlepay;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay API client and the JSON of a card payment request tokenized for the store's
 * payment gateway.
 */
public class PaymentUtil {

    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    private PaymentUtil() {
    }

    /**
     * A Google Pay client for live payments, since the merchant and gateway ids come from the store.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * The request for a final price in the given currency, paid by card (PAN or device token) and
     * tokenized for the named gateway; empty when the JSON could not be built.
     */
    public static Optional<JSONObject> getPaymentDataRequest(String price, String currencyCode, String merchantId,
                                                             String merchantName, String gatewayName,
                                                             String gatewayMerchantId) {
        try {
            JSONObject tokenizationSpecification = new JSONObject();
            tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
            tokenizationSpecification.put("parameters", new JSONObject()
                    .put("gateway", gatewayName)
                    .put("gatewayMerchantId", gatewayMerchantId));

            JSONObject cardParameters = new JSONObject();
            cardParameters.put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"));
            cardParameters.put("allowedCardNetworks", new JSONArray()
                    .put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA"));

            JSONObject cardPaymentMethod = new JSONObject();
            cardPaymentMethod.put("type", "CARD");
            cardPaymentMethod.put("parameters", cardParameters);
            cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);

            JSONObject transactionInfo = new JSONObject();
            transactionInfo.put("totalPrice", price);
            transactionInfo.put("totalPriceStatus", "FINAL");
            transactionInfo.put("currencyCode", currencyCode);

            JSONObject merchantInfo = new JSONObject();
            merchantInfo.put("merchantId", merchantId);
            merchantInfo.put("merchantName", merchantName);

            JSONObject paymentDataRequest = new JSONObject();
            paymentDataRequest.put("apiVersion", 2);
            paymentDataRequest.put("apiVersionMinor", 0);
            paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod));
            paymentDataRequest.put("transactionInfo", transactionInfo);
            paymentDataRequest.put("merchantInfo", merchantInfo);
            return Optional.of(paymentDataRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * An amount in micros as a decimal string with two places, e.g. 250000000 gives "250.00".
     */
    public static String microToString(long micros) {
        return new BigDecimal(micros).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }
}
