/*
 * Lists a customer's past orders and drives three actions on each row: view details, repeat the
 * order, and cancel it. Each bound row shows the order's status, amount, date and number, and
 * fills a nested list through TextAdapter. Its buttons do one of three things: start
 * OrderDetailsActivity, send a repeat-order POST, or open a confirmation dialog that leads to a
 * cancel POST. Both requests go through the shared AppController queue and read cart, currency and
 * address values from the SessionManager. The context must be an Activity for the screen
 * transitions, and an OrderHistoryActivity for the reload after a successful cancel.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.OrderDetailsActivity;
import com.almebex.app.lib.activity.OrderHistoryActivity;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Order;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every connection value arrives once through the constructor and every field is final, so a
 * different store, token or customer needs a new adapter.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private static final String TAG = OrderAdapter.class.getSimpleName();

    /**
     * The list is held by reference, not copied, so the owner must call the notify methods after
     * changing it; getItemCount reads its size on each layout pass.
     */
    private final List<Order> orderList;
    private final Context mContext;
    private final SessionManager session;
    private final String mainUrl;
    private final String domain;
    private final String webUrl;
    private final String storeId;
    private final String token;
    private final String customerId;
    /**
     * Activity class opened after a successful repeat order, when the session already holds the
     * new cart's order id and count.
     */
    private final Class cartListActivity;
    /**
     * dbName and prefName are not used here; they are only forwarded unchanged as extras to
     * OrderDetailsActivity.
     */
    private final String dbName;
    private final String prefName;

    public OrderAdapter(Context context,
                        List<Order> orderList,
                        SessionManager session,
                        String BASE_URL_VIRTUAL_STORE,
                        String STORE_DOMAIN_NAME,
                        String STORE_WEBSITE_URL,
                        String STORE_ID,
                        String APP_TOKEN,
                        String CUSTOMER_ID,
                        Class cartListActivity,
                        String DATABASE_NAME,
                        String PREF_NAME) {
        this.orderList = orderList;
        this.mContext = context;
        this.session = session;
        this.mainUrl = BASE_URL_VIRTUAL_STORE;
        this.domain = STORE_DOMAIN_NAME;
        this.webUrl = STORE_WEBSITE_URL;
        this.storeId = STORE_ID;
        this.token = APP_TOKEN;
        this.customerId = CUSTOMER_ID;
        this.cartListActivity = cartListActivity;

        this.dbName = DATABASE_NAME;
        this.prefName = PREF_NAME;

    }

    @Override
    public OrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orders, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OrderAdapter.MyViewHolder holder, int position) {
        // The listeners below capture this order, and they are set again on every bind, so a
        // recycled holder never acts on the order it showed before.
        Order order = orderList.get(position);

        holder.txtStatus.setText(order.getStatus());
        holder.txtAmount.setText(order.getAmount());
        holder.txtDate.setText(order.getOrderDate());
        holder.txtOrderNo.setText(order.getOrderNo());

        // A new TextAdapter is built on every bind, so the nested list always shows this order's
        // items even when the holder last displayed another order.
        TextAdapter adapter = new TextAdapter(mContext, order.getItemList());
        holder.itemsRecyclerView.setAdapter(adapter);

        holder.btnRepeatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeat request sends the order id, while the cancel request sends the order
                // number.
                repeatOrder(order.getId());
            }
        });

        // Visibility is set in both branches because holders are recycled; setting it only when
        // allowed would leave a cancel button showing from an earlier row. Only the exact value 1
        // enables it; 0, 2 or any other value hides it.
        if (order.getIsCancellationAllowed()==1) {
            holder.btnCancelOrder.setVisibility(View.VISIBLE);
        } else {
            holder.btnCancelOrder.setVisibility(View.GONE);
        }

        holder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent yet; cancelOrder runs only if the user confirms with Yes.
                displayCancelOrderConfirmationDialog(order);
            }
        });

        holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderId = order.getId();
                String orderNo = order.getOrderNo();
                // The details screen gets the order id and number together with webUrl, plus the
                // storage names below.
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderNo", orderNo);

                //Pass db and pref name
                intent.putExtra("dbName", dbName);
                intent.putExtra("prefName", prefName);

                // mContext must be an Activity; the cast on the next line throws
                // ClassCastException otherwise, and by then the details screen has already been
                // started.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * An inner, non-static class, so it can use the adapter's mContext when it builds the nested
     * list's layout manager.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private final TextView txtStatus;
        private final TextView txtAmount;
        private final TextView txtDate;
        private final TextView txtOrderNo;
        private final RecyclerView itemsRecyclerView;
        private final TextView btnViewDetails;
        private final TextView btnCancelOrder;
        private final LinearLayout btnRepeatOrder;

        public MyViewHolder(View view) {
            super(view);

            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtOrderNo = (TextView) view.findViewById(R.id.txtOrderNo);
            itemsRecyclerView = (RecyclerView) view.findViewById(R.id.itemsRecyclerView);
            btnViewDetails = (TextView) view.findViewById(R.id.btnViewDetails);
            btnCancelOrder = (TextView) view.findViewById(R.id.btnCancelOrder);

            // Each order has a different number of items, so the nested list's size is not fixed.
            itemsRecyclerView.setHasFixedSize(false);
            itemsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            itemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the nested list does not scroll by itself and the outer
            // list scrolls for both.
            itemsRecyclerView.setNestedScrollingEnabled(false);

            btnRepeatOrder = (LinearLayout) view.findViewById(R.id.btnRepeatOrder);

        }
    }

    /**
     * Asks the server to copy the past order repeatOrderId into the cart. On success it replaces
     * the session's cart order id and cart count with the server's values and opens the cart
     * screen. The reply is read as response[0].status, then data[0].success, then
     * data[0].cart_response[0].cart with order_id and total_products. Any missing key raises
     * JSONException, which ends in a toast.
     */
    private void repeatOrder(final String repeatOrderId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    JSONObject validObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = validObj.getString("status");

                    // getString turns a numeric status into text, so both 1 and "1" pass; any
                    // other status goes to the errormsg branch.
                    if (status.equals("1")) {

                        JSONObject obj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = obj.getBoolean("success");

                        if (success) {

                            JSONObject cartResponse = obj.getJSONArray("cart_response").getJSONObject(0);
                            JSONObject cart = cartResponse.getJSONObject("cart");

                            String orderId = cart.getString("order_id");
                            String totalProducts = cart.getString("total_products");

                            // Both session values are overwritten before the cart screen starts,
                            // so that screen reads the server's cart, not the one held before.
                            session.setCartOrderId(orderId);
                            session.setCartCount(totalProducts);

                            mContext.startActivity(new Intent(mContext, cartListActivity));
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        } else {
                            // A status of "1" with success false means the server answered but
                            // refused; its message is shown and the session is left as it was.
                            String message = obj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        String error = validObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), error,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here, and the session cart values stay unchanged.
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "order");
                params.put("action", "repeat_order");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("current_order_id", session.getCartOrderId());
                params.put("repeat_order_id", repeatOrderId);
                params.put("store_address_id", session.getAddressID());

                Log.d("params", params.toString());

                return params;
            }

        };

        // Disabling cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Sends a cancel status update for the order's number to webUrl plus the order-status path.
     * The server's message is always shown; on success the screen reloads its orders with the same
     * store values. The reload casts mContext to OrderHistoryActivity, so a successful cancel from
     * any other host throws ClassCastException.
     */
    private void cancelOrder(final Order order) {
        String tag_string_req = "cancel_order";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl +"store_orders/rest_update_order_status.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Cancel Order Response: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // This endpoint answers with response as a single object, unlike the
                    // repeat-order reply, where response is an array.
                    JSONObject jsonResponse = obj.getJSONObject("response");
                    boolean success = jsonResponse.getBoolean("success");
                    String message = jsonResponse.getString("message");

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    // On failure the list is not reloaded, so the row keeps its old status and its
                    // cancel button.
                    if (success) {

                        ((OrderHistoryActivity) mContext).getOrders(mainUrl,
                                domain,
                                webUrl,
                                storeId,
                                token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Cancel Order Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The order number and the store address id come from the order and the session;
                // the status id and update type are the same for every cancel.
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_no", order.getOrderNo());
                params.put("delivery_status_id", "17");
                params.put("update_type", "cancel");
                params.put("store_address_id", session.getAddressID());

                Log.d("params", params.toString());

                return params;
            }

        };

        // Disabling cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Shows a Yes/No dialog for one order. Both buttons dismiss it; only Yes queues the cancel
     * request, and the dialog closes at once without waiting for the server's reply.
     */
    private void displayCancelOrderConfirmationDialog(final Order order) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setMessage("Are you sure you want to cancel this order?");
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelOrder(order);
                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.show();
    }

}
