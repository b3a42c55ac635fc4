/*
 * Renders a list of swatch attribute groups, each with a title, an HTML description in a web view,
 * a four-column swatch grid and an add-to-cart button. Pressing a row's button collects that row's
 * checked swatches and appends their product ids to a queue shared by all rows. addProductToCart
 * and sendNextCartItem drain that queue one POST at a time, and each response or error triggers
 * the next send, so requests never overlap. A successful add stores the cart order id and count in
 * the session, refreshes the options menu and shows a confirmation dialog.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.SpacesItemDecoration;
import com.almebex.app.lib.model.Swatches;
import com.almebex.app.lib.model.SwatchesAttribute;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwatchesAttributeAdapter extends RecyclerView.Adapter<SwatchesAttributeAdapter.MyViewHolder> {

    private static final String TAG = SwatchesAttributeAdapter.class.getSimpleName();
    /**
     * Request settings passed in by the caller: mainUrl is the endpoint every add-to-cart POST
     * goes to, and the other four are sent as store parameters.
     */
    public String mainUrl;
    public String domain;
    public String webUrl;
    public String storeId;
    public String token;
    private SessionManager session;
    private SwatchesAdapter swatchesAdapter;
    private List<SwatchesAttribute> swatchesAttributeList;
    private Context mContext;
    private SQLiteHandler db;
    /**
     * Fixed once in the constructor and sent with every add-to-cart request.
     */
    private String customerId;
    /**
     * Product ids waiting to be posted, shared by every row; the head is the id whose request is
     * in flight, and it is removed only when its response or error arrives.
     */
    private final ArrayList<String> pendingProductIds = new ArrayList<String>();
    /**
     * Request currently in flight, or null between requests; the click handler treats null or
     * cancelled as idle.
     */
    private StringRequest cartRequest;

    public SwatchesAttributeAdapter(Context mContext, List<SwatchesAttribute> swatchesAttributeList, String mainUrl, String domain, String webUrl, String storeId, String token, SQLiteHandler db, SessionManager session) {
        this.swatchesAttributeList = swatchesAttributeList;
        this.mContext = mContext;
        this.db = db;
        this.session = session;
        // Resolved only here: a logged-in user's customer id from the local database, otherwise
        // "0", so a login or logout after construction is not seen by requests from this adapter.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = this.db.getUserDetails();
            customerId = user.get("customerId");
        } else {
            customerId = "0";
        }
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_attribute_swatchs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final SwatchesAttribute swatchesAttribute = swatchesAttributeList.get(position);
        holder.txtTitleName.setText(Html.fromHtml(swatchesAttribute.getTitle()));

        // Wraps the description in a style block that names a font file by relative path; the
        // asset base URL on the next line makes that path resolve inside the app's assets.
        String data = "<style>@font-face{ font-family: 'Futura'; font-weight: normal; src: url('fonts/futura_lt_book.ttf');}   body { font-size: 14px; font-family: 'Futura'; color:#535353 } a {font-weight:bold; text-decoration:none;color: #000000;} #faq ul {display:block !important;list-style:none; margin:0; padding:0; margin-left:0px;margin-bottom: 1.5em;} .faq-qs span {color:#000;} .app-hide{display:none;} img{display: inline;height: auto;max-width: 100%;} .app-about{ width:48%; padding:1%; display: inline-block;} .table-bordered-new td { width: 100%; display:block;}</style><body>" + swatchesAttribute.getDescription() + "</body>";
        holder.txtDescription.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        // A new inner adapter is built on every bind, so the grid shows the swatch list of the
        // attribute now bound; the field keeps only the most recent one.
        swatchesAdapter = new SwatchesAdapter(mContext, swatchesAttribute.getSwatchesList());
        holder.recycler_view.setHasFixedSize(true);

        // Four swatches per grid row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        holder.recycler_view.setLayoutManager(manager);
        holder.recycler_view.setItemAnimator(new DefaultItemAnimator());

        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.padding1);
        // The decoration is added only once per holder, so a rebound holder keeps a single one.
        if (holder.recycler_view.getItemDecorationCount() == 0) {
            holder.recycler_view.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        }
        holder.recycler_view.setAdapter(swatchesAdapter);
        holder.recycler_view.setNestedScrollingEnabled(false);
        swatchesAdapter.notifyDataSetChanged();
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checked flags straight from the model list the inner grid shows, so
                // only swatches checked at click time are sent; with none checked nothing is
                // queued.
                ArrayList<Swatches> swatchesArrayList = swatchesAttribute.getSwatchesList();
                List<String> selected_product_ids = new ArrayList<String>();
                for (int j = 0; j < swatchesArrayList.size(); j++) {
                    if (swatchesArrayList.get(j).isChecked()) {
                        selected_product_ids.add(swatchesArrayList.get(j).getProductId());
                    }
                }
                // With no request in flight, ids left in the queue cannot be reached by a running
                // chain, so they are dropped before the new ones are added.
                if (cartRequest == null || cartRequest.isCanceled()) {
                    pendingProductIds.clear();
                }
                // idle is sampled before appending: if the queue was empty, the head of the new
                // batch must be sent here, otherwise the running chain will reach the new ids.
                // Example: checking A and B gives [A, B] and sends A; a second click with C while
                // A runs gives [A, B, C] and sends nothing.
                boolean idle = pendingProductIds.isEmpty();
                pendingProductIds.addAll(selected_product_ids);
                if (idle && !pendingProductIds.isEmpty()) {
                    addProductToCart(pendingProductIds.get(0));
                }
                if (selected_product_ids.size() > 0) {
                    Log.d("Selected Swatches",TextUtils.join(",", selected_product_ids));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return swatchesAttributeList.size();
    }

    /**
     * Posts one product with quantity 1 and variant 0; store, currency, address and cart order id
     * are read from the session when Volley asks for the parameters.
     */
    private void addProductToCart(final String productId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects a top-level "response" array whose first object holds "status"; a
                    // missing key or array throws JSONException and lands in the catch below.
                    JSONObject jObjResponse = jObj.getJSONArray("response").getJSONObject(0);

                    String status = jObjResponse.getString("status");
                    // Only status "1" reads the "data" array; any other status shows the server's
                    // "errormsg" text.
                    if (status.equals("1")) {
                        JSONObject jObjData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jObjData.getBoolean("success");
                        if (success) {
                            JSONObject cart = jObjData.getJSONObject("cart");
                            // The next queued request is sent only after this handler finishes, so
                            // its parameters pick up the order id stored here and it adds to the
                            // same cart order.
                            session.setCartOrderId(cart.getString("order_id"));
                            session.setCartCount(cart.getString("total_products"));
                            ((Activity) mContext).invalidateOptionsMenu();
                            String cart_message = jObjData.getString("message");
                            displayConfirmDialog(cart_message);
                        } else {
                            String cart_message = jObjData.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), cart_message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Request failed. Get the error message
                        String errorMsg = jObjResponse.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after every outcome of the parse, including a JSON error, so one bad
                // response does not stall the queue.
                sendNextCartItem();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext() , error.getMessage(), Toast.LENGTH_LONG).show();
                // Network and server errors also advance the queue; the failed id is dropped, not
                // retried.
                sendNextCartItem();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters for the add-to-cart request
                Map<String, String> params = new HashMap<String, String>();

                params.put("controller", "cart");
                params.put("action", "add_cart");
                params.put("store_user_id", session.getManagerId());
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", productId);
                params.put("product_variant_id", "0");
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", "1");
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());
                // Keep the token and session id out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("app_token");
                loggedParams.remove("session_id");
                Log.d("swatchs params", loggedParams.toString());
                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Set before enqueueing so a click during the request sees a running chain and only
        // appends.
        cartRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Advances the queue: clears the in-flight marker, removes the head that just finished and
     * sends the new head if there is one. Continuing the example, A's response leaves [B, C] and
     * sends B; after C the queue is empty and cartRequest stays null.
     */
    private void sendNextCartItem() {
        cartRequest = null;
        if (!pendingProductIds.isEmpty()) {
            pendingProductIds.remove(0);
        }
        if (!pendingProductIds.isEmpty()) {
            addProductToCart(pendingProductIds.get(0));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitleName;
        public AdvancedWebView txtDescription;
        public Button btnAddToCart;
        public RecyclerView recycler_view;

        public MyViewHolder(View view) {
            super(view);
            txtTitleName = view.findViewById(R.id.txtTitleName);
            txtDescription = view.findViewById(R.id.txtDescription);
            btnAddToCart = view.findViewById(R.id.btnAddToCart);
            recycler_view = view.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Shows the add-to-cart message in a centred dialog that cannot be cancelled, so the user
     * leaves it through one of its two buttons.
     */
    private void displayConfirmDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmView = inflater.inflate(R.layout.dialog_product_confirm, null);
        TextView txtHeader = confirmView.findViewById(R.id.txtHeader);
        txtHeader.setText(message);
        final Button btnGoToCart = confirmView.findViewById(R.id.btnGoToCart);
        final Button btnContinueShopping = confirmView.findViewById(R.id.btnContinueShopping);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(confirmView))
                .setExpanded(false)
                .create();
        dialog.show();
        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnGoToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("myClass", mContext.getPackageName() + ".activity.CartListActivity");
                try {
                    // The cart screen is looked up by name under the running app's package; if no
                    // such class exists, the stack trace is printed and the dialog stays open.
                    Class<?> myClass = Class.forName(mContext.getPackageName() + ".activity.CartListActivity");
                    Intent i = new Intent(mContext, myClass);
                    mContext.startActivity(i);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
