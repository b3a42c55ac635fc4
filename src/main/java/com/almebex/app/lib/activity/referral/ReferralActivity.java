/*
 * Shows a customer's referral status and lets them share their code or apply to join. onCreate
 * reads the store, customer, base URL, accent color and preference name from the intent and opens
 * a SessionManager on those preferences. It then calls init to wire the views, and
 * getReferralDetails posts to the affiliate info endpoint. The response fills the code, share
 * message and ledger link, then handleReferralLayouts reveals one of three sections. The apply
 * button posts to the register endpoint and, on success, replaces the sections with the server's
 * message. Both requests share the progress dialog. A failed details request closes the screen,
 * and onDestroy cancels it if it is still pending.
 */
package com.almebex.app.lib.activity.referral;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralActivity extends AppCompatActivity {

    private static final String TAG = ReferralActivity.class.getSimpleName();

    private LinearLayout mReferralContainerLayout;
    private Button mApplyForReferralBtn;

    private String mWhatsAppShareMsg = "";
    private TextView mReferralCodeField;
    private TextView mLedgerURLTextView;
    private TextView mInfoTextView;

    /**
     * Holds a color resource id from the "colorAccent" extra and is resolved with
     * ContextCompat.getColor for both action buttons, so callers must pass a real color resource.
     */
    private int colorAccent;
    /**
     * The details response fills these three fields; the ledger click listener and
     * handleReferralLayouts read them later, and until then they are empty.
     */
    private String mReferralLedgerUrl = "";
    private String mReferralMessage = "";
    private String mReferralEarningTitle = "";

    private String storeId, customerId, webUrl;
    private SessionManager sessionManager;
    private ProgressDialog pDialog;
    /**
     * Kept only so onDestroy can cancel the details request; the apply request is not stored.
     */
    private StringRequest mReferralDetailsReq;

    /**
     * These match the integer the server sends as "is_referal_enabled".
     */
    private interface ReferralStates {
        int NOT_APPLIED = 0;
        int APPROVED = 1;
        int APPLIED_BUT_NOT_APPROVED = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        // Progress dialog
        pDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        storeId = intent.getStringExtra("storeId");
        customerId = intent.getStringExtra("customerId");
        webUrl = intent.getStringExtra("webUrl");
        colorAccent = intent.getIntExtra("colorAccent", 0);

        // The preferences named by the caller supply the title, banner image, policy URL and cart
        // session id used throughout the screen.
        sessionManager = new SessionManager(getApplicationContext(), intent.getStringExtra("preferenceName"));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(sessionManager.getString("referralTitle"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init has to run before getReferralDetails, because the response callback writes into the
        // views that init looks up.
        init();
        getReferralDetails();
    }

    private void init() {
        mReferralCodeField = findViewById(R.id.referral_code_field);
        ImageView bannerImage = findViewById(R.id.ref_banner_image);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the referral policy page in ReferralWebViewActivity, with its URL and
                // title read from the session preferences.
                Intent referralIntent = new Intent(getApplicationContext(), ReferralWebViewActivity.class);
                referralIntent.putExtra("referralLink", sessionManager.getString("referralPolicyURL"));
                referralIntent.putExtra("screenTitle", sessionManager.getString("referralTitle"));
                startActivity(referralIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        String bannerImageURL = sessionManager.getString("referralBannerImage");
        // Both callbacks are empty, so a failed banner load leaves the image view unchanged
        // without telling the user.
        Picasso.get().load(bannerImageURL).into(bannerImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        mReferralContainerLayout = findViewById(R.id.referral_container_layout);
        RelativeLayout mWhatsAppShareBtn = findViewById(R.id.whatsapp_share_btn);
        mWhatsAppShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsAppShareIntent = new Intent(Intent.ACTION_SEND);
                whatsAppShareIntent.setType("text/plain");
                // Tries the first messaging package, then retries the same intent with the second
                // package, and shows a toast only when neither can handle it.
                whatsAppShareIntent.setPackage("com.whatsapp");
                whatsAppShareIntent.putExtra(Intent.EXTRA_TEXT, mWhatsAppShareMsg);
                try {
                    startActivity(whatsAppShareIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        whatsAppShareIntent.setPackage("com.whatsapp.w4b");
                        startActivity(whatsAppShareIntent);
                    } catch (ActivityNotFoundException exWB) {
                        Toast.makeText(getApplicationContext(), "Whatsapp has not installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button shareAllBtn = findViewById(R.id.share_all_btn);
        shareAllBtn.setBackgroundColor(ContextCompat.getColor(this, colorAccent));
        shareAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, mWhatsAppShareMsg);
                // Offers every app that accepts plain text through the system chooser, using the
                // same message as the direct share.
                startActivity(Intent.createChooser(share_intent, "Share via"));
            }
        });

        ImageView mCopyCodeBtn = findViewById(R.id.copy_code_btn);
        mCopyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the referral code as displayed, trimmed, so surrounding whitespace from
                // the server is left out.
                ClipData clipData = ClipData.newPlainText("Referral Text", mReferralCodeField.getText().toString().trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), getString(R.string.copied_to_clipboard_text), Toast.LENGTH_SHORT).show();
            }
        });

        mLedgerURLTextView = findViewById(R.id.ledger_url_link);
        mLedgerURLTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent referralLedgerIntent = new Intent(getApplicationContext(), ReferralWebViewActivity.class);
                // Uses the ledger URL and title from the details response; before that response
                // arrives both are empty.
                referralLedgerIntent.putExtra("referralLink", mReferralLedgerUrl);
                referralLedgerIntent.putExtra("screenTitle", mReferralEarningTitle);
                startActivity(referralLedgerIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        mInfoTextView = findViewById(R.id.referral_error_text_field);

        mApplyForReferralBtn = findViewById(R.id.apply_for_referral_btn);
        mApplyForReferralBtn.setBackgroundColor(ContextCompat.getColor(this, colorAccent));
        mApplyForReferralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyForReferral();
            }
        });
    }

    /**
     * Only makes one section visible and hides nothing else. Any value other than 0, 1 or 2
     * changes nothing. For example, a server value of "2" is parsed to 2 and shows the info text
     * holding mReferralMessage.
     */
    private void handleReferralLayouts(int referralState) {
        switch (referralState) {
            case ReferralStates.APPROVED:
                mReferralContainerLayout.setVisibility(View.VISIBLE);
                break;
            case ReferralStates.NOT_APPLIED:
                mApplyForReferralBtn.setVisibility(View.VISIBLE);
                break;
            case ReferralStates.APPLIED_BUT_NOT_APPROVED:
                mInfoTextView.setText(mReferralMessage);
                mInfoTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posts store_id, session_id and customer_id to customers/rest_affiliate_register.json. On
     * success it shows the server message and hides both the code container and the apply button;
     * on failure it shows the message in a toast.
     */
    private void applyForReferral() {
        showDialog();

        String tag_string_req = "req_apply_for_referral";

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + "customers/rest_affiliate_register.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                Log.d(TAG, "Apply for Referral Response: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jObjResposne = jsonObject.getJSONObject("response");
                    boolean success = jObjResposne.getBoolean("success");
                    // The message is read before success is checked, so a response without
                    // "message" goes to the JSON catch even when success is true.
                    String message = jObjResposne.getString("message");
                    if (success) {
                        mInfoTextView.setVisibility(View.VISIBLE);
                        mInfoTextView.setText(message);
                        mReferralContainerLayout.setVisibility(View.GONE);
                        mApplyForReferralBtn.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Apply for referral Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", storeId);
                params.put("session_id", sessionManager.getCartSessionId());
                params.put("customer_id", customerId);

                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Loads the referral details with the same three form fields. A server refusal, a parse error
     * or a network error each shows a toast and finishes the activity.
     */
    private void getReferralDetails() {
        showDialog();

        String tag_string_req = "req_get_referral_details";

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + "customers/rest_affiliate_info.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                Log.d(TAG, "Referral Details Response: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jObjResposne = jsonObject.getJSONObject("response");
                    boolean success = jObjResposne.getBoolean("success");
                    if (success) {
                        JSONObject dataJsonObject = jObjResposne.getJSONObject("data");
                        JSONObject customerJsonObject = dataJsonObject.getJSONObject("customer");
                        // Stays null when the key is absent; the TextUtils.isEmpty check below
                        // then maps it to 0, NOT_APPLIED.
                        String referralState = null;
                        if (customerJsonObject.has("is_referal_enabled"))
                            referralState = customerJsonObject.getString("is_referal_enabled");
                        // Optional keys fall back to empty strings, and the button text falls back
                        // to "Apply For Referral".
                        String mReferralCode = customerJsonObject.has("referal_code") ? customerJsonObject.getString("referal_code") : "";
                        mReferralLedgerUrl = customerJsonObject.has("referal_ledger_url") ? customerJsonObject.getString("referal_ledger_url") : "";
                        mReferralEarningTitle = customerJsonObject.has("referal_earning_title") ? customerJsonObject.getString("referal_earning_title") : "";
                        mReferralMessage = customerJsonObject.has("referal_message") ? customerJsonObject.getString("referal_message") : "";
                        String mReferralButtonText = customerJsonObject.has("referal_button_text") ? customerJsonObject.getString("referal_button_text") : "Apply For Referral";
                        mReferralCodeField.setText(mReferralCode);
                        // This key is required: if it is missing, getString throws, the catch runs
                        // and the screen closes.
                        mWhatsAppShareMsg = customerJsonObject.getString("whatsapp_message");
                        mApplyForReferralBtn.setText(mReferralButtonText);
                        // The ledger link shows the earning title followed by a right arrow.
                        mLedgerURLTextView.setText(mReferralEarningTitle + " \u2192");
                        // For example, "1" parses to APPROVED and shows the code container, while
                        // a null or empty value gives 0 and shows the apply button.
                        handleReferralLayouts(!TextUtils.isEmpty(referralState) ? Integer.parseInt(referralState) : 0);
                    } else {
                        String message = jObjResposne.getString("message");
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "Apply for referral Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", storeId);
                params.put("session_id", sessionManager.getCartSessionId());
                params.put("customer_id", customerId);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Stored just before queuing so that onDestroy can cancel it; a cancelled Volley request
        // does not deliver to its listeners.
        mReferralDetailsReq = strReq;
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    protected void onDestroy() {
        if (mReferralDetailsReq != null)
            mReferralDetailsReq.cancel();
        // Dismisses the dialog in case the activity closes while a request is still running.
        hideDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is set after super.onBackPressed, once the finish is under way.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The isShowing guards make repeated show and hide calls harmless when both requests overlap.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
