// Stand-in for the Telr mobile SDK's payment page, which can't be had here: it shows nothing, opens
// the caller's "failedClass" screen with a cancelled StatusResponse and finishes (unpaid).
package com.telr.mobile.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telr.mobile.sdk.entity.request.payment.MobileRequest;
import com.telr.mobile.sdk.entity.response.status.Auth;
import com.telr.mobile.sdk.entity.response.status.StatusResponse;

public class WebviewActivity extends Activity {

    private static final String TAG = "WebviewActivity";

    /** Off by default. Set only by test code, to make this page answer "paid" (opens "successClass"). */
    public static boolean testPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileRequest request = (MobileRequest) getIntent().getSerializableExtra("com.telr.mobile.sdk.MESSAGE");

        Auth auth = new Auth();
        auth.setStatus(testPaid ? "A" : "C");
        auth.setMessage(testPaid ? "Authorised" : "Cancelled");
        StatusResponse response = new StatusResponse();
        // The trace names the cart the request was for.
        response.setTrace(request == null || request.getTran() == null ? "" : request.getTran().getCartid());
        response.setAuth(auth);

        String target = getIntent().getStringExtra(testPaid ? "successClass" : "failedClass");
        try {
            Intent intent = new Intent(this, Class.forName(String.valueOf(target)));
            intent.putExtra("paymentResponse", response);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No result screen: " + target);
        }
        finish();
    }
}
