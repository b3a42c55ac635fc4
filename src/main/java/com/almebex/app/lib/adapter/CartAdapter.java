/*
 * Binds a list of Product entries to the rows of either a cart screen or a wishlist screen, and
 * turns taps on a row into POST requests to the store backend at mainUrl, sent through the shared
 * Volley queue from AppController. The mode is set by cartListActivity: null gives wishlist rows
 * (price block with an optional struck-through price and saving, remove only), and non-null gives
 * cart rows with a quantity stepper. Quantity changes from the plus button, the minus button or
 * the bottom-sheet dialog all go through addProductToCart with the new quantity. A successful cart
 * reply writes cart values back into SessionManager and restarts the cart activity so the list is
 * rebuilt from the server. Removals take the matching row out of productList when the server
 * confirms.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    private static final String TAG = CartAdapter.class.getSimpleName();
    /**
     * Rows shown by the adapter; the removal handlers call remove on this same list object, so the
     * caller's list shrinks too.
     */
    private List<Product> productList;
    private Context mContext;
    /**
     * Supplies the currency code, cart session id, order id, address id and currency settings,
     * read when each request is built; the cart handlers also write the cart count, order id and
     * session id back into it.
     */
    private SessionManager session;
    /**
     * Store identity and app token are copied into every request's form parameters; mainUrl is the
     * single endpoint all three requests post to, with the operation picked by the controller and
     * action parameters.
     */
    private String mainUrl, domain, webUrl, storeId, token, customerId;
    /**
     * Activity class started again after a cart change; null switches every row into wishlist
     * mode.
     */
    private Class cartListActivity;
    /**
     * Random source for nextSessionId, created once per adapter.
     */
    private SecureRandom random;

    /**
     * The list and session are stored by reference, not copied. mContext must be an Activity,
     * because the handlers cast it to finish the screen, run transitions and inflate the quantity
     * dialog.
     */
    public CartAdapter(Context mContext, List<Product> productList, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, Class cartListActivity) {
        this.productList = productList;
        this.mContext = mContext;
        this.session = session;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        this.cartListActivity = cartListActivity;
        this.random = new SecureRandom();
    }

    /**
     * Views of one list_cart row; there are two price areas, the single-line txtNetAmount for cart
     * mode and priceLayoutVertical (txtNetAmount1, txtAmount1, txtDiscount) for wishlist mode.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtProductName;
        private TextView txtNetAmount;
        private TextView txtVariantCount;
        private TextView txtQty;
        private ImageView imgProduct;
        private ImageView imgRemove;
        private ImageView imgAdd;
        private ImageView imgRemoveItem;
        private LinearLayout addQtyLayout;
        private LinearLayout priceLayoutVertical;
        private TextView txtDiscount;
        private TextView txtNetAmount1;
        private TextView txtAmount1;

        public MyViewHolder(View view) {
            super(view);
            txtProductName = view.findViewById(R.id.txtProductName);
            imgProduct = view.findViewById(R.id.imgProduct);
            txtNetAmount = view.findViewById(R.id.txtNetAmount);
            txtVariantCount = view.findViewById(R.id.txtVariantCount);
            txtQty = view.findViewById(R.id.txtQty);
            imgRemove = view.findViewById(R.id.imgRemove);
            imgAdd = view.findViewById(R.id.imgAdd);
            imgRemoveItem = view.findViewById(R.id.imgRemoveItem);
            addQtyLayout = view.findViewById(R.id.addQtyLayout);
            priceLayoutVertical = view.findViewById(R.id.priceLayoutVertical);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtNetAmount1 = view.findViewById(R.id.txtNetAmount1);
            txtAmount1 = view.findViewById(R.id.txtAmount1);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cart, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Every listener is set again on each bind because holders are recycled; each listener
        // captures this product and this position.
        final Product product = productList.get(position);

        // Picasso loads asynchronously into the image view and replaces any earlier load still
        // pending on this recycled view.
        Picasso.get().load(product.getImgUrl()).into(holder.imgProduct);

        holder.txtProductName.setText(product.getName());

        //set variants if they exist
        if (product.getVariantInfo().isEmpty()) {
            holder.txtVariantCount.setVisibility(View.GONE);
        } else {
            holder.txtVariantCount.setVisibility(View.VISIBLE);
            // The variant text goes through Html.fromHtml twice: the first pass turns escaped
            // markup such as &lt;b&gt; into literal <b> text, and the second renders that markup
            // as styled text.
            String vInfo = String.valueOf(Html.fromHtml(product.getVariantInfo()));
            holder.txtVariantCount.setText(Html.fromHtml(vInfo));
        }
        // Both price views get the same "code net price" text, for example "USD 12.50"; the mode
        // branch below decides which one is visible.
        holder.txtNetAmount.setText(session.getCurrencyCode() + " " + product.getNetprice());
        holder.txtNetAmount1.setText(session.getCurrencyCode() + " " + product.getNetprice());
        // The + and − handlers read the quantity back from this text, so the displayed value is
        // the working copy of the row's quantity.
        holder.txtQty.setText(product.getQty());

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed from the displayed text, not from product, so taps made before the reply
                // arrives build on each other: "3" becomes 4, is shown at once, and the whole
                // value 4 is sent as the quantity rather than a step of one. Text that is not an
                // integer makes parseInt throw NumberFormatException.
                int quantity = Integer.parseInt(holder.txtQty.getText().toString().trim());
                quantity = quantity + 1;
                holder.txtQty.setText(String.valueOf((quantity)));

                addProductToCart(product.getId(), product.getVariantId(), holder.txtQty.getText().toString());
            }
        });


        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(holder.txtQty.getText().toString().trim());

                // At quantity 1 or less the minus button removes the row instead of sending 0; for
                // example 1 calls removeCartItem, while 3 becomes 2 and sends add_cart with "2".
                if (quantity < 2) {
                    removeCartItem(position, product.getId(), product.getVariantId());
                } else {
                    quantity = quantity - 1;
                    holder.txtQty.setText(String.valueOf((quantity)));
                    addProductToCart(product.getId(), product.getVariantId(), holder.txtQty.getText().toString());
                }
            }
        });

        holder.txtQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the quantity opens a dialog for typing an exact value.
                displayQuantityDialog(holder, product);
            }
        });
        holder.imgRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same delete icon calls the wishlist endpoint or the cart endpoint, depending
                // on the mode.
                if (cartListActivity == null) {//wishlist
                    removeWishlistItem(position, product.getId());
                } else {
                    removeCartItem(position, product.getId(), product.getVariantId());
                }
            }
        });
        // Each branch sets visibility for every view it uses, because a recycled holder keeps
        // whatever state the previous row left.
        if (cartListActivity == null) {//wishlist
            holder.addQtyLayout.setVisibility(View.GONE);
            holder.priceLayoutVertical.setVisibility(View.VISIBLE);
            holder.txtNetAmount.setVisibility(View.GONE);
            // A non-empty discount percent marks a discounted item: the original price is struck
            // through and a line such as "Save USD 5 (20% Off)" is built from the discount and the
            // percent.
            if (!product.getDiscountPercent().isEmpty()) {
                holder.txtAmount1.setText(product.getPrice());
                // The strike flag is ORed into the existing paint flags so that other flags on the
                // view are kept.
                holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtDiscount.setVisibility(View.VISIBLE);

                holder.txtDiscount.setText("Save " + session.getCurrencyCode() + " " + product.getDiscount() + " (" + product.getDiscountPercent() + "% Off)");
                holder.txtAmount1.setVisibility(View.VISIBLE);
            } else {
                holder.txtAmount1.setVisibility(View.GONE);
                holder.txtDiscount.setVisibility(View.GONE);
            }
        } else {
            holder.txtNetAmount.setVisibility(View.VISIBLE);
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
            // Gift cards in the cart get no quantity controls, so they can only be removed.
            if (product.isGiftCard()) {
                holder.addQtyLayout.setVisibility(View.GONE);
            } else {
                holder.addQtyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Function to remove wishlist item
     */
    private void removeWishlistItem(final int position, final String productId) {

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // Posts product/delete_wishlist. Volley runs both listeners on the main thread, so the
        // list and toasts can be touched directly; the reply is expected as
        // {"response":[{"status","errormsg"}],"data":[{"success","status","message"}]}.
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                mainUrl, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only the first element of the response envelope is read; status "1" means
                    // the call ran and the real outcome is in data[0], and any other status shows
                    // errormsg.
                    JSONArray resposeJsonArray = jObj.getJSONArray("response");
                    JSONObject responseJsonObject = resposeJsonArray.getJSONObject(0);

                    String status = responseJsonObject.getString("status");

                    //EXECUTING, 1
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jObj.getJSONArray("data");
                        JSONObject responseData = dataJsonArray.getJSONObject(0);

                        boolean success = responseData.getBoolean("success");
                        if (success) {
                            // For this action the deletion flag is read from data[0].status, while
                            // the cart action reads a "delete" key.
                            String delete = responseData.getString("status");
                            if (delete.equals("1")) {
                                //wishlist item deleted
                                for (int i = 0; i < productList.size(); i++) {
                                    // Only the first row with this product id is removed, and the
                                    // loop stops there.
                                    if (productId.equals(productList.get(i).getId())) {
                                        productList.remove(i);
                                        break;
                                    }
                                }
                                // A full rebind refreshes every row, so the positions captured by
                                // listeners line up with the shortened list again.
                                notifyDataSetChanged();

                            }  else {
                                //Non success, show message
                                String message = responseData.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //Non success, show message
                            String message = responseData.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        //0, ERROR
                    } else {
                        String errormsg = responseJsonObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A malformed body or any missing key ends up here and is shown as a toast
                    // with the parser message.
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged and shown as a toast; the list is left
                // unchanged.
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body; getParams runs when the
                // request is sent, so session values are read at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "delete_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);

                params.put("customer_id", customerId);

                params.put("product_id", productId);
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

// Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off so every POST reaches the server; the request is queued under a
        // tag that can be used to cancel it through AppController.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Function to remove cart item
     */
    private void removeCartItem(final int position, final String productId, final String varId) {

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // Posts cart/delete_cart for one product variant and then restarts the cart screen on any
        // reply with success true, whatever the delete flag is.
        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                mainUrl, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray resposeJsonArray = jObj.getJSONArray("response");
                    JSONObject responseJsonObject = resposeJsonArray.getJSONObject(0);

                    // Same envelope as the wishlist reply: status "1" sends parsing on to data[0],
                    // and anything else shows errormsg.
                    String status = responseJsonObject.getString("status");

                    //EXECUTING, 1
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jObj.getJSONArray("data");
                        JSONObject responseData = dataJsonArray.getJSONObject(0);

                        boolean success = responseData.getBoolean("success");
                        if (success) {
                            // When delete is "1", the row is matched by both product id and
                            // variant id, because one product can appear once per variant, and the
                            // cart count is taken from data[0].cart.total_products.
                            String delete = responseData.getString("delete");
                            if (delete.equals("1")) {
                                //cart item deleted
                                for (int i = 0; i < productList.size(); i++) {
                                    if (productId.equals(productList.get(i).getId()) && varId.equals(productList.get(i).getVariantId())) {
                                        productList.remove(i);
                                        break;
                                    }
                                }

                                // get cart total object
                                JSONObject cartObj = responseData.getJSONObject("cart");

                                session.setCartCount(cartObj.getString("total_products"));

                            } else {
                                // When delete is not "1" but is_confirmed is "1", the cart session
                                // id, count and order id are reset, and a fresh session id is
                                // stored so later adds use a new session value.
                                String isConfirmed = responseData.getString("is_confirmed");
                                if (isConfirmed.equals("1")) {
                                    session.setCartSessionId("");
                                    session.setCartCount("0");
                                    session.setCartOrderId("0");

                                    //when order confirmed then need to generate session, new for cart
                                    session.setCartSessionId(nextSessionId());

                                }
                            }

                            // Both delete outcomes reach this point: the list is rebound, then the
                            // current Activity is finished and cartListActivity is started with a
                            // fade, which reloads the cart.
                            notifyDataSetChanged();
                            ((Activity) mContext).finish();
                            mContext.startActivity(new Intent(mContext, cartListActivity));
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            //Non success, show message
                            String message = responseData.getString("message");
                            // With success false, the server message is shown and the screen stays
                            // as it is.
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        //0, ERROR
                    } else {
                        String errormsg = responseJsonObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "delete_cart");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);

                // Order id and session id tie the request to the current cart and are read from
                // the session when the request is sent, so values saved by earlier replies are
                // used.
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());

                // The variant id is sent together with the product id so that only that variant's
                // line is deleted.
                params.put("product_variant_id", varId);

                params.put("product_id", productId);
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

// Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts cart/add_cart with qty as the item's new quantity; it serves the plus button, the
     * minus button above 1, and the quantity dialog.
     */
    private void addProductToCart(final String productId, final String varId, final String qty) {

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                mainUrl, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray resposeJsonArray = jObj.getJSONArray("response");
                    JSONObject responseJsonObject = resposeJsonArray.getJSONObject(0);

                    // Same status check as the other calls: "1" means the outcome is in data[0],
                    // and anything else shows errormsg.
                    String status = responseJsonObject.getString("status");

                    //EXECUTING, 1
                    if (status.equals("1")) {
                        JSONArray dataJsonArray = jObj.getJSONArray("data");
                        JSONObject responseData = dataJsonArray.getJSONObject(0);

                        boolean success = responseData.getBoolean("success");
                        if (success) {
                            // get cart total object
                            JSONObject cartObj = responseData.getJSONObject("cart");

                            // The returned order id and product count are stored in the session so
                            // later requests and other screens use them; the cart screen is then
                            // restarted to show the server's totals.
                            session.setCartOrderId(cartObj.getString("order_id"));
                            session.setCartCount(cartObj.getString("total_products"));

                            ((Activity) mContext).finish();
                            mContext.startActivity(new Intent(mContext, cartListActivity));
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            //Non success, show message
                            String message = responseData.getString("message");
                            // On a refused update the row keeps the quantity already displayed,
                            // and only the server message is shown.
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        //0, ERROR
                    } else {
                        String errormsg = responseJsonObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "add_cart");
                // store_user_id from the session manager id is sent only by this action.
                params.put("store_user_id", session.getManagerId());
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);

                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", productId);
                params.put("product_variant_id", varId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                // qty is the full quantity text taken from the row or the dialog, not a
                // difference.
                params.put("quantity", qty);
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

// Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    //generating new session id
    public String nextSessionId() {
        // 160 random bits are written in base 32, using digits 0-9 and a-v, which gives at most 32
        // characters (160 / 5); leading zeros are dropped, so an id can be shorter.
        return new BigInteger(160, random).toString(32);
    }

    private void displayQuantityDialog(final MyViewHolder holder, final Product product) {
        // Inflated with no parent; DialogPlus attaches the view when it builds the dialog.
        View holderView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_enter_quantity, null);
        final EditText inputQuantity = holderView.findViewById(R.id.inputQuantity);
        Button btnSave = holderView.findViewById(R.id.btnSave);
        Button btnCancel = holderView.findViewById(R.id.btnCancel);

        // Bottom sheet with cancelable set to false, so only Save or Cancel closes it.
        final DialogPlus dialog = DialogPlus.newDialog(mContext).setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(holderView)).setExpanded(false).create();
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String quantityText = inputQuantity.getText().toString();
                // The dialog closes first; empty input or a value of zero or less is ignored. For
                // example "0" does nothing, and "5" shows 5 in the row and sends quantity 5. A
                // number beyond int range makes parseInt throw.
                if (!quantityText.isEmpty() && Integer.parseInt(quantityText) > 0) {
                    holder.txtQty.setText(inputQuantity.getText());

                    // The quantity is read back from the row text just set, so the value sent
                    // always matches what the row shows.
                    addProductToCart(product.getId(), product.getVariantId(), holder.txtQty.getText().toString());
                }
            }
        });


    }

}
