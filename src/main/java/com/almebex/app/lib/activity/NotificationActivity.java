/*
 * Fetches the customer's notifications from the store's web service and shows them in a vertical,
 * divided RecyclerView. onCreate reads the three extras, wires the list to the adapter and calls
 * getNotifications once. That method sends a Volley POST with store_id and customer_id. Its
 * response listener refills the shared notificationList in place, notifies the adapter and shows
 * txtEmpty when nothing is left. The progress dialog is shown before the request and dismissed in
 * both the response and the error listener.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customer's notifications (title, message, date) fetched from the store's web service.
 * Extras: webUrl, storeId and customerId.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Tag used for the request and response log lines.
     */
    private static final String TAG = NotificationActivity.class.getSimpleName();
    /**
     * Appended directly to webUrl, with no separator added.
     */
    private static final String GET_NOTIFICATIONS = "notifications/rest_get_notifications.json";

    public Context mContext;
    public Toolbar mToolbar;
    public RecyclerView notificationRecyclerView;
    public TextView txtEmpty;
    private ProgressDialog pDialog;
    private NotificationAdapter notificationAdapter;
    /**
     * The adapter holds this same list object. Results must be cleared and added in place:
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Notification> notificationList = new ArrayList<>();
    private String webUrl, storeId, customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext = this;

        // Read once here and used later by getParams when the request body is built.
        webUrl = getIntent().getStringExtra("webUrl");
        storeId = getIntent().getStringExtra("storeId");
        customerId = getIntent().getStringExtra("customerId");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The app's own dialog helper, shown while the request is in flight.
        pDialog = new ProgressDialog(mContext);
        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        notificationRecyclerView = (RecyclerView) findViewById(R.id.notificationRecyclerView);
        // Vertical and not reversed, so rows appear in the order the server sends them.
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        notificationRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notificationAdapter = new NotificationAdapter(notificationList);
        notificationRecyclerView.setAdapter(notificationAdapter);

        // Fetches only once per creation; nothing on this screen reloads the list.
        getNotifications();
    }

    /**
     * Posts store_id and customer_id and shows the returned list; an empty list or a refusal shows
     * the empty text, a refusal also toasts the server message.
     */
    private void getNotifications() {
        // Both listeners below dismiss it, so every finished request closes the dialog.
        pDialog.show();

        // Volley delivers both listeners on the main thread, which is why they may update views
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + GET_NOTIFICATIONS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Notifications Response: " + response);
                pDialog.dismiss();
                try {
                    // Expected shape: {"response": {"success": bool, "message": text, "data":
                    // {"notifications": [{"title", "message", "created"}]}}}.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONObject("response");
                    // Cleared before the success check, so a refusal leaves the list empty and the
                    // empty text then shows.
                    notificationList.clear();
                    if (jResponse.getBoolean("success")) {
                        JSONArray jNotifications = jResponse.getJSONObject("data").getJSONArray("notifications");
                        for (int i = 0; i < jNotifications.length(); i++) {
                            JSONObject jNotification = jNotifications.getJSONObject(i);
                            // getString throws JSONException when any of the three keys is
                            // missing, which sends control to the catch below.
                            notificationList.add(new Notification(jNotification.getString("title"),
                                    jNotification.getString("message"), jNotification.getString("created")));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch, so the rows always match the list that was just
                    // rebuilt.
                    notificationAdapter.notifyDataSetChanged();
                    // For example, zero notifications on success gives VISIBLE, and three gives
                    // GONE.
                    txtEmpty.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the parse error's message to the user.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Notifications Error: " + error.getMessage());
                pDialog.dismiss();
                // Network and HTTP failures arrive here instead of onResponse; the list is left
                // unchanged.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the form-encoded body of the POST.
                params.put("store_id", storeId);
                params.put("customer_id", customerId);
                return params;
            }
        };

        // Skips Volley's response cache, so each screen opening asks the server again.
        strReq.setShouldCache(false);
        // Queued on the shared queue held by AppController under the tag req_notifications.
        AppController.getInstance().addToRequestQueue(strReq, "req_notifications");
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
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /** One row per notification: title, message and date. */
    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
        /**
         * The activity's notificationList itself, not a copy.
         */
        private List<Notification> list;

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle, txtMessage, txtDate;

            MyViewHolder(View view) {
                super(view);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
            }
        }

        NotificationAdapter(List<Notification> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Notification notification = list.get(position);
            // Holders are reused, so every field is set on each bind.
            holder.txtTitle.setText(notification.title);
            holder.txtMessage.setText(notification.message);
            // The date is shown exactly as the server sent it, without formatting.
            holder.txtDate.setText(notification.created);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, which is why notifyDataSetChanged after the
            // refill is enough.
            return list.size();
        }
    }

    /** One notification as the server sends it. */
    private static class Notification {
        /**
         * Final fields, set once from the parsed JSON.
         */
        final String title, message, created;

        Notification(String title, String message, String created) {
            this.title = title;
            this.message = message;
            this.created = created;
        }
    }
}
