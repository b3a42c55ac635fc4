/*
 * Shows a customer's reward-point ledger. onCreate reads the endpoint and the store and customer
 * values from the launching intent, opens the session from the named preferences, attaches the
 * adapter to a vertical RecyclerView and then posts one ledger request. The response listener
 * refills rewardPointList, the same list object the adapter was given, so it refreshes the view by
 * notifying the adapter instead of replacing the list. A progress dialog is shown before the
 * request and hidden on both the success and the error path.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.RewardPointsLedgerAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.RewardPoint;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardPointsLedgerActivity extends AppCompatActivity {
    private static final String TAG = RewardPointsLedgerActivity.class.getSimpleName();
    public Context mContext;
    public Toolbar mToolbar;

    private TextView txtTotalbalance;

    // Progress dialog
    private ProgressDialog pDialog;
    private RewardPointsLedgerAdapter mAdapter;
    /**
     * Shared with mAdapter by reference. It is cleared and refilled in place and never reassigned,
     * so notifyDataSetChanged is enough to update the rows.
     */
    private List<RewardPoint> rewardPointList = new ArrayList<>();

    private RecyclerView recyclerView;
    private SessionManager session;

    /**
     * Set only when the intent carries a mainUrl extra; otherwise each stays null. getParams reads
     * them again when the request body is built.
     */
    private String mainUrl, customerId, domain, webUrl, storeId, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_points_ledger);
        mContext = this;

        // All six extras are read under the one mainUrl check, so a caller has to pass them
        // together.
        if (getIntent().hasExtra("mainUrl")) {
            mainUrl = getIntent().getStringExtra("mainUrl");
            customerId = getIntent().getStringExtra("customerId");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }

        String preferenceName = getIntent().getStringExtra("preferenceName");
        // The preference name picks which stored session is read; getParams later takes the store
        // address id from it.
        session = new SessionManager(mContext, preferenceName);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Reward Points Ledger");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);

        pDialog = new ProgressDialog(mContext);

        txtTotalbalance = findViewById(R.id.txtTotalbalance);
        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new RewardPointsLedgerAdapter(mContext, rewardPointList);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The ledger is fetched once per creation; nothing in this class reloads it later.
        getRewardPointsList();
    }

    /**
     * Posts the ledger query to mainUrl and parses the reply. response[0].status must be "1"; then
     * data[0].success chooses between reading the reward_point_ledger rows and showing
     * data[0].message. Any other status shows response[0].errormsg and leaves the list and total
     * untouched.
     */
    private void getRewardPointsList() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Category Response: "+response.toString());
                        // Hidden before parsing, so a JSON failure below cannot leave the dialog
                        // on screen.
                        hideDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray response1 = jObj.getJSONArray("response");
                            JSONObject response2 = response1.getJSONObject(0);
                            String status = response2.getString("status");

                            if(status.equals("1")) {
                                JSONArray data = jObj.getJSONArray("data");
                                JSONObject data1 = data.getJSONObject(0);
                                boolean success = data1.getBoolean("success");
                                // Cleared only after the status check passes. An unsuccessful
                                // lookup therefore empties the old rows, while a status failure
                                // keeps them.
                                rewardPointList.clear();
                                if(success) {
                                    JSONArray reward_point_ledger = data1.getJSONArray("reward_point_ledger");
                                    if(reward_point_ledger.length() > 0) {
                                        for(int i=0;i<reward_point_ledger.length();i++) {
                                            JSONObject jsonObject = reward_point_ledger.getJSONObject(i);
                                            RewardPoint item = new RewardPoint();
                                            item.setDate(jsonObject.getString("start_date"));
                                            item.setParticulars(jsonObject.getString("particulars"));
                                            item.setDebit(jsonObject.getString("debit_points"));
                                            item.setCredit(jsonObject.getString("credit_points"));
                                            item.setBalance(jsonObject.getString("balance"));

                                            // The last row's running balance is taken as the
                                            // total. Example: balances 50, 30, 80 in that order
                                            // show 80. With an empty ledger the total text is left
                                            // as it was.
                                            if(i == (reward_point_ledger.length()-1)) {
                                                txtTotalbalance.setText(jsonObject.getString("balance"));
                                            }

                                            rewardPointList.add(item);
                                        }
                                    }
                                }else {
                                    // When success is false the list stays empty and the total is
                                    // reset to "0".
                                    String message = data1.getString("message");
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    txtTotalbalance.setText("0");
                                }

                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Request failed. Get the error message
                                String errormsg = response2.getString("errormsg");
                                Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or missing field aborts the whole parse. Rows added
                            // before the failure stay in the list and the adapter is notified.
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is logged and shown as a toast, and the dialog is
                // closed; the list keeps its earlier rows.
                Log.e(TAG, "Category Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            // Volley calls this when it builds the form body, so the session's address id is read
            // at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the ledger url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "get_reward_point_ledger");
                params.put("customer_id", customerId);
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);// stop volley cache
        // Caching is off so each open shows fresh balances. The request joins the queue from
        // AppController.getInstance() under the tag req_login.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Both dialog helpers check isShowing first, so calling either one twice does nothing extra.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's close icon acts as back and plays a slide-down exit transition.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
