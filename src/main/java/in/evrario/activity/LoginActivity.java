/*
 * Runs the sign-in form: the button hands the trimmed email and raw password to checkLogin, which
 * shows a progress dialog and queues a Volley form POST carrying the credentials, store
 * identifiers and current cart ids. The response callback dismisses the dialog, checks two nested
 * status flags and, on success, writes the customer to SQLite, marks the session logged in and
 * closes with a slide-down animation; every failure path shows a long toast and leaves the form
 * open.
 */
package in.evrario.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: email and password are posted to customer/login. On success the customer is
 * stored locally, the session is marked logged in and the screen closes back to its caller; a
 * refusal shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    public Context mContext;
    public Toolbar mToolbar;
    public EditText inputEmail, inputPassword;
    public Button btnLogin;
    public SessionManager session;
    public SQLiteHandler db;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the gap between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Sign In");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Session and database are opened under this app's own preference and database names from
        // AppConfig.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        pDialog = new ProgressDialog(mContext);

        inputEmail = (EditText) findViewById(R.id.inputEmail);
        inputPassword = (EditText) findViewById(R.id.inputPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; spaces in the password are sent as typed.
                checkLogin(inputEmail.getText().toString().trim(), inputPassword.getText().toString());
            }
        });
    }

    private void checkLogin(final String email, final String password) {
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_MAIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                // Dismissed before parsing so no outcome of the parse leaves the dialog up.
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply holds two arrays: response[0].status must be the string "1",
                    // otherwise its errormsg is shown; then data[0].success decides the login,
                    // with data[0].message shown when it is false.
                    JSONObject jResponse = jObj.getJSONArray("response").getJSONObject(0);
                    if (jResponse.getString("status").equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        if (jData.getBoolean("success")) {
                            JSONObject jCustomer = jData.getJSONObject("customer");
                            // The stored name joins first and last name with one space, e.g. first
                            // "A" and last "B" give "A B".
                            db.addUser(jCustomer.getString("id"),
                                    jCustomer.getString("first_name") + " " + jCustomer.getString("last_name"),
                                    jCustomer.getString("email"));
                            session.setLogin(true);
                            // finish returns to whichever screen opened the login; the animation
                            // matches the slide-from-bottom entry CartSearchMenu uses to open it.
                            finish();
                            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        } else {
                            Toast.makeText(getApplicationContext(), jData.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jResponse.getString("errormsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body lands here and shows the parser's message.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // Network and HTTP errors come here instead, and the dialog is dismissed the same
                // way.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "login");
                params.put("store_domain_name", AppConfig.DOMAIN);
                params.put("store_website_url", AppConfig.WEB_URL);
                params.put("store_id", AppConfig.STORE_ID);
                params.put("app_token", AppConfig.TOKEN);
                params.put("email", email);
                params.put("password", password);
                // The cart's session and order ids travel with the credentials, read from the
                // session when Volley builds the body.
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                return params;
            }
        };

        // Keeps Volley from caching the login reply.
        strReq.setShouldCache(false);
        // Queued under the tag "req_login" in the app's shared request queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back, including the toolbar's up arrow, leaves with the same slide-down animation as a
        // successful login.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this screen's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
