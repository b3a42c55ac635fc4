// Stand-in for the PhonePe intent SDK, which can't be had here: no PhonePe app is opened and no money
// moves; the intent it gives opens a stand-in screen that answers unpaid (RESULT_CANCELED).
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;
import com.phonepe.intent.sdk.ui.TransactionActivity;

public class PhonePe {

    /** Off by default. Set only by test code, to make the stand-in screen answer RESULT_OK. */
    public static boolean testPaid;

    private static Context appContext;

    /** Must come before getPackageSignature and getImplicitIntent. */
    public static void init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        appContext = context.getApplicationContext();
    }

    /** The app's first signing certificate as text, or "" when the package manager gives none. */
    public static String getPackageSignature() throws PhonePeInitException {
        checkInit();
        try {
            Signature[] signatures = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return signatures != null && signatures.length > 0 ? signatures[0].toCharsString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** An intent for the stand-in transaction screen, carrying the request. */
    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) throws PhonePeInitException {
        checkInit();
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("data", request.getData());
        intent.putExtra("checksum", request.getChecksum());
        intent.putExtra("url", request.getUrl());
        return intent;
    }

    private static void checkInit() throws PhonePeInitException {
        if (appContext == null) {
            throw new PhonePeInitException("PhonePe.init was not called");
        }
    }
}
