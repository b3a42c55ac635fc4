/*
 * Starts an Easebuzz payment from launch extras and reports the outcome. onCreate reads the
 * extras, registers a result launcher and opens the kit's PWECouponsActivity with only the access
 * key and pay mode. When the kit returns success, the callback forwards the gateway's transaction
 * id, with the amount and order id received at launch, to PaymentGatewayResponseActivity and
 * closes this screen. Any other outcome shows a toast and finishes.
 */
package com.almebex.app.lib.payment.easebuzz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import org.json.JSONObject;

public class EasebuzzPaymentActivity extends AppCompatActivity {

    private static final String TAG = "EasebuzzPaymentActivity";

    private ActivityResultLauncher<Intent> pweActivityResultLauncher;

    private String accessKey;

    private String merchantKey;

    private String transactionId;

    private String transactionAmount;

    private String customerName;

    private String customerEmail;

    private String customerPhone;

    private String customerAddress;

    private String customerCity;

    private String customerState;

    private String customerCountry;

    private String customerZip;

    private String transactionSalt;

    private String customerId = "";

    private String payMode;

    private String subMerchantId;

    private String webUrl = "";

    private String prefName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Return-path values are read only when a homeActivity extra is present. Without it,
        // webUrl, prefName and customerId stay empty strings.
        if(getIntent().hasExtra("homeActivity")){
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // Payment details arrive only with a transactionId extra. When both groups are present,
        // the customerId read here replaces the one read above. Of these fields, only accessKey
        // and payMode reach the kit, and transactionId and transactionAmount are used again for
        // the result.
        if(getIntent().hasExtra("transactionId")){
            accessKey = getIntent().getStringExtra("accessKey");
            transactionId = getIntent().getStringExtra("transactionId");
            transactionAmount = getIntent().getStringExtra("transactionAmount");
            customerName = getIntent().getStringExtra("customerName");
            customerEmail = getIntent().getStringExtra("customerEmail");
            customerPhone = getIntent().getStringExtra("customerPhone");
            merchantKey = getIntent().getStringExtra("merchantKey");
            customerAddress = getIntent().getStringExtra("customerAddress");
            customerCity = getIntent().getStringExtra("customerCity");
            customerState = getIntent().getStringExtra("customerState");
            customerCountry = getIntent().getStringExtra("customerCountry");
            customerZip = getIntent().getStringExtra("customerZip");
            transactionSalt = getIntent().getStringExtra("transactionSalt");
            customerId = getIntent().getStringExtra("customerId");
            payMode = getIntent().getStringExtra("payMode");
            subMerchantId = getIntent().getStringExtra("subMerchantId");
        }

        // The launcher is registered inside onCreate, before the activity starts, as AndroidX
        // requires. Registering it after the activity is started throws an exception.
        pweActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Intent data = result.getData();
                        // No data intent counts as a failure: the user sees a toast and the
                        // activity closes without forwarding anything.
                        if (data != null) {
                            switch (data.getStringExtra("result")) {
                                // Only this exact success string moves on to the response screen.
                                // Every other result value falls to default and is reported as a
                                // cancellation.
                                case "payment_successfull":
                                    String backResponse = data.getStringExtra("payment_response");
                                    try {
                                        // payment_response is parsed to read its txnid. A parse
                                        // error or a missing txnid ends in the catch, which shows
                                        // an error and finishes.
                                        JSONObject objResponse = new JSONObject(backResponse);
                                        Intent intent = new Intent(EasebuzzPaymentActivity.this, PaymentGatewayResponseActivity.class);
                                        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                        intent.putExtra("webUrl", webUrl);
                                        intent.putExtra("customerId", customerId);
                                        intent.putExtra("prefName", prefName);
                                        // The gateway's txnid travels as transactionId, while this
                                        // activity's own transactionId extra becomes orderId. The
                                        // amount is the one received at launch, not one taken from
                                        // the response.
                                        intent.putExtra("transactionId", objResponse.getString("txnid"));
                                        intent.putExtra("amount", transactionAmount);
                                        intent.putExtra("orderId", transactionId);
                                        intent.putExtra("mode", "Easebuzz");
                                        intent.putExtra("desc", "Payment received through Easebuzz");
                                        startActivity(intent);
                                        finish();
                                        // The animation override comes after startActivity and
                                        // finish, so it applies to this switch of screens.
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), "Payment Cancelled", Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                });

        Intent intent = new Intent(this, PWECouponsActivity.class);
        // REORDER_TO_FRONT brings an existing PWECouponsActivity in the task to the front instead
        // of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("access_key", accessKey);
        intent.putExtra("pay_mode", payMode);

        // The outcome arrives in the callback registered above, which always finishes this
        // activity.
        pweActivityResultLauncher.launch(intent);
    }
}
