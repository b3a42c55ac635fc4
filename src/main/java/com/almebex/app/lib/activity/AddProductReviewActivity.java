/*
 * Lets a customer rate and review one product. onCreate takes the product id, customer id and site
 * address from the intent, binds the form and wires the submit button. onPostCreate fills the name
 * and email fields. submitReview sends every form value in one Volley POST. The progress dialog is
 * shown before the request is queued and hidden in both the reply path and the error path.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONException;

/**
 * Form for writing a product review: rating, title, review text, and the reviewer's name and
 * email, which start from mCustomerName and mCustomerEmail (subclasses may fill them in onCreate).
 * Extras: productId, customerId, webUrl.
 */
public class AddProductReviewActivity extends AppCompatActivity {

    private static final String TAG = AddProductReviewActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    public Context mContext;
    public String mCustomerName = "", mCustomerEmail = "";
    /**
     * When an extra is absent, "0" is sent for the ids and webUrl keeps the session's site
     * address, read when this object is created.
     */
    private String productId = "0", customerId = "0", webUrl = SessionManager.getWebUrl();
    private Toolbar mToolbar;
    private RatingBar ratingBar;
    private EditText inputTitle, inputReview, inputName, inputEmail;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_review);
        mContext = this;

        if (getIntent().hasExtra("productId")) {
            productId = getIntent().getStringExtra("productId");
        }
        if (getIntent().hasExtra("customerId")) {
            customerId = getIntent().getStringExtra("customerId");
        }
        if (getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
        }

        // The dialog is created before any request, so showDialog and hideDialog always have one
        // to work on.
        pDialog = new ProgressDialog(mContext);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar.
        getSupportActionBar().setTitle("Write a Review");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ratingBar = findViewById(R.id.ratingBar);
        inputTitle = findViewById(R.id.inputTitle);
        inputReview = findViewById(R.id.inputReview);
        inputName = findViewById(R.id.inputName);
        inputEmail = findViewById(R.id.inputEmail);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReview();
            }
        });
    }

    /**
     * Runs after the whole onCreate chain, so the name and email a subclass set there are the ones
     * put in the form.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        inputName.setText(mCustomerName);
        inputEmail.setText(mCustomerEmail);
    }

    /**
     * Posts the review (product/add_product_review); on success shows the server message and
     * closes, otherwise shows the message and keeps the form.
     */
    private void submitReview() {
        // Each listener below dismisses the dialog shown here.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getMainUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Review Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply carries its status in response[0] and its payload in data[0]; a
                    // missing key or an empty array throws JSONException, which is shown as a
                    // "Json error" toast.
                    JSONObject jResp = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResp.getString("status");

                    // Status "1" means the server handled the call; the data's success flag then
                    // decides whether the review was accepted.
                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        Toast.makeText(getApplicationContext(), jData.getString("message"), Toast.LENGTH_LONG).show();
                        // Only success true closes the screen; otherwise the typed values stay so
                        // the customer can try again.
                        if (jData.getBoolean("success")) {
                            finish();
                            // This uses the same slide-down transition as onBackPressed, so both
                            // ways of leaving look alike.
                            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        }
                    } else {
                        // For any status other than "1", the server's errormsg is shown and the
                        // form stays as it is.
                        Toast.makeText(getApplicationContext(), jResp.getString("errormsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Review Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                // The dialog is hidden on failure too, so a failed request does not leave it on
                // screen.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the form is read at
                // send time.
                Map<String, String> params = new HashMap<>();
                params.put("controller", "product");
                params.put("action", "add_product_review");
                params.put("store_domain_name", SessionManager.getDomain());
                params.put("store_website_url", webUrl);
                params.put("store_id", SessionManager.getStoreId());
                params.put("app_token", SessionManager.getAuthToken());
                params.put("customer_id", customerId);
                params.put("product_id", productId);
                // The rating is rounded to a whole number: 3.5 stars gives "4" and 2.4 gives "2".
                params.put("rating", String.valueOf(Math.round(ratingBar.getRating())));
                // Text fields are trimmed; an empty field is sent as an empty string.
                params.put("title", inputTitle.getText().toString().trim());
                params.put("review", inputReview.getText().toString().trim());
                params.put("customer_name", inputName.getText().toString().trim());
                params.put("customer_email", inputEmail.getText().toString().trim());
                return params;
            }
        };

        // With caching off, a reply to this POST is never taken from Volley's cache.
        strReq.setShouldCache(false);
        // The tag "req_add_review" identifies this request in the app's shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_add_review");
    }

    private void showDialog() {
        // The isShowing checks stop the dialog from being shown twice or dismissed when it is not
        // shown.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button, including its animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super, so it replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
