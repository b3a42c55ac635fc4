// Stand-in for the Easebuzz payment kit's checkout screen, which can't be had here: it shows nothing
// and finishes at once, answering unpaid (RESULT_CANCELED, result "user_cancelled").
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PWECouponsActivity extends Activity {

    /** Off by default. Set only by test code, to make this screen answer "paid". */
    public static boolean testPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = new Intent();
        JSONObject response = new JSONObject();
        try {
            if (testPaid) {
                response.put("status", "success");
                response.put("txnid", "test_" + getIntent().getStringExtra("access_key"));
                data.putExtra("result", "payment_successfull");
                data.putExtra("payment_response", response.toString());
                setResult(RESULT_OK, data);
            } else {
                response.put("status", "userCancelled");
                data.putExtra("result", "user_cancelled");
                data.putExtra("payment_response", response.toString());
                setResult(RESULT_CANCELED, data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
