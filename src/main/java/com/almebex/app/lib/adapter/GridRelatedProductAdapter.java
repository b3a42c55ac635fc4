/*
 * Binds a list of Product objects into product cards for a RecyclerView, either as fixed-width
 * cards in a horizontal strip or as full-width grid cells. Each bind decides which price,
 * discount, rating, label, variant and cart controls appear from the product's fields and the
 * SessionManager flags, with later rules overriding earlier ones. The add button, quantity stepper
 * and quantity dialog post add_cart or delete_cart requests to mainUrl through the app's Volley
 * queue, write the returned cart state into the session and log Firebase analytics events. The
 * variant picker edits productList in place and rebinds. The Context must be an Activity, because
 * several calls cast it.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.utils.SearchableListDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GridRelatedProductAdapter extends RecyclerView.Adapter<GridRelatedProductAdapter.MyViewHolder> {

    /**
     * Used both as the log tag and as the fragment tag of the variant dialog.
     */
    public static final String TAG = "GridProductAdapter";
    public Context mContext;
    /**
     * Null until dataSetChanged supplies a list, and getItemCount reads its size directly, so a
     * list must be set before the RecyclerView asks for a count. showVariantSpinner changes its
     * Product entries in place.
     */
    public List<Product> productList;
    /**
     * Both cart requests post to this one endpoint; the controller and action form fields tell
     * them apart.
     */
    public String mainUrl;
    public String domain;
    public String webUrl;
    /**
     * Sent with every cart request and also compared with "27" in onBindViewHolder to switch the
     * price text to the "Starts At" form, so it must not be null.
     */
    public String storeId;
    public String token;
    public String customerId;
    private CustomItemClickListener listener;
    private boolean isHorizontal;
    private SessionManager session;
    private ToastManager toastManager;
    /**
     * Random source for nextSessionId, which runs only when the server reports the cart as
     * confirmed.
     */
    private SecureRandom random;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stores the store and user identifiers that every cart request sends, and leaves productList
     * null until dataSetChanged. ToastManager and FirebaseAnalytics are both built from this
     * Context, and later casts need it to be an Activity.
     */
    public GridRelatedProductAdapter(Context mContext, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, CustomItemClickListener listener, boolean isHorizontal) {
        this.mContext = mContext;
        this.session = session;
        this.listener = listener;
        this.isHorizontal = isHorizontal;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        toastManager = new ToastManager(mContext);
        random = new SecureRandom();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Log.d("HomeFragment", customerId);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_grid_product, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Returns null when the list is null or empty. Otherwise it indexes directly, so position must
     * lie between 0 and size minus 1.
     */
    public Product getItem(int position) {
        if (productList != null && !productList.isEmpty()) {
            return productList.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        if (isHorizontal) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Each card is a third of the screen width, so about three fit across; a
            // 1080-pixel-wide display gives 360-pixel cards whose height fills the strip.
            int width = (displaymetrics.widthPixels / 3);

            // The cast holds only while cardView is the root view that the RecyclerView lays out.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = width;
            holder.cardView.setLayoutParams(layoutParams);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            holder.cardView.setLayoutParams(layoutParams);
        }

        final Product product = productList.get(position);

        // A recycled holder keeps the previous row's quantity and stepper state, so each bind
        // resets it to quantity 1 with the add button showing. The shown quantity comes from this
        // default and from later successful responses, not from the server's cart.
        holder.txtQty.setText("1");
        holder.btnAddToCart.setVisibility(View.VISIBLE);
        holder.layoutAddToCart.setVisibility(View.GONE);


        // The variant row shows the product's variant label and the currently selected value;
        // showVariantSpinner changes that value and rebinds.
        if (product.getVariantList().size() > 0) {
            holder.layoutVariantOne.setVisibility(View.VISIBLE);
            holder.txtVariantOneName.setText(product.getVariantName());
            holder.spinnerVariantOne.setText(product.getSelectedVariantValue());
        } else {
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

        holder.txtProductName.setText(product.getName());

        // The rating bar needs a non-empty review count that parses as an integer above zero, and
        // a non-empty average that parses as a float. A count of "0" hides the bar even when an
        // average is present.
        if (!org.apache.http.util.TextUtils.isEmpty(product.getTotalReviews())) {
            if (!org.apache.http.util.TextUtils.isEmpty(product.getAvgRating()) && Integer.parseInt(product.getTotalReviews()) > 0) {
                holder.productRatingBar.setVisibility(View.VISIBLE);
                holder.productRatingBar.setRating(Float.parseFloat(product.getAvgRating()));
            } else {
                holder.productRatingBar.setVisibility(View.GONE);
            }
        } else {
            holder.productRatingBar.setVisibility(View.GONE);
        }

        // getLabel must return a non-null string; an empty one hides the label badge.
        if (product.getLabel().isEmpty()) {
            holder.txtLabel.setVisibility(View.GONE);
        } else {
            holder.txtLabel.setText(product.getLabel());
            holder.txtLabel.setVisibility(View.VISIBLE);
        }

        // The variant count shows only when the session flag is on and the product has non-empty
        // variant info.
        if (session.isShowVariantCount()) {
            if (product.getVariantInfo().isEmpty()) {
                holder.txtVariantCount.setVisibility(View.GONE);
            } else {
                holder.txtVariantCount.setVisibility(View.VISIBLE);
                holder.txtVariantCount.setText(product.getVariantInfo());
            }
        } else {
            holder.txtVariantCount.setVisibility(View.GONE);
        }

        // Store "27" gets a "Starts At" prefix on both price copies and an all-caps name. For
        // other stores the text is the currency code, a space and the net price, such as "USD
        // 49.99".
        if (storeId.equals("27")) {
            holder.txtNetAmount.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtProductName.setAllCaps(true);
        } else {
            holder.txtNetAmount.setText(session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText(session.getCurrencyCode() + " " + product.getNetprice());
        }
        // The progress bar is hidden whether the image loads or fails, so a bad URL leaves an
        // empty image rather than a spinning bar.
        Picasso.get().load(product.getImgUrl()).into(holder.imgProduct, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });
        // Picks the price layout from the length of the net-price text just set. Above 13
        // characters the prices stack vertically, so "Starts At USD 5" (15 characters) goes
        // vertical while "USD 1234.50" (11) stays side by side in grid mode. Horizontal strips use
        // the vertical layout whatever the length.
        if (holder.txtNetAmount.getText().toString().length() > 13) {
            holder.priceLayoutVertical.setVisibility(View.VISIBLE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
        } else {
            if (isHorizontal) {
                holder.priceLayoutVertical.setVisibility(View.VISIBLE);
                holder.priceLayoutHorizontal.setVisibility(View.GONE);
            } else {
                holder.priceLayoutVertical.setVisibility(View.GONE);
                holder.priceLayoutHorizontal.setVisibility(View.VISIBLE);
            }
        }

        // Hiding prices wins over every other price rule and also removes the cart row. Otherwise,
        // when prices show only after login, a logged-out user gets the same hidden state.
        if (session.isHidePrice()) {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
            holder.layoutCart.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        } else {
            if (session.isShowPriceAfterLogin()) {
                if (session.isLoggedIn()) {
                    holder.txtNetAmount.setVisibility(View.VISIBLE);
                    holder.txtNetAmount1.setVisibility(View.VISIBLE);
                    // A non-empty discount percent means there is an original price to show. It
                    // goes into both txtAmount copies, with the strike-through flag ORed into the
                    // existing paint flags so the other flags are kept.
                    if (!product.getDiscountPercent().isEmpty()) {
                        holder.txtAmount.setText(product.getPrice());
                        holder.txtAmount.setPaintFlags(holder.txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.txtAmount1.setText(product.getPrice());
                        holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.txtAmount.setVisibility(View.VISIBLE);
                        holder.txtAmount1.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtAmount.setVisibility(View.GONE);
                        holder.txtAmount1.setVisibility(View.GONE);
                    }
                    // Here the list's cart row depends only on the session flag; gift cards and
                    // zero prices may still hide it further down.
                    if (session.isDisplayAddInList()) {
                        holder.layoutCart.setVisibility(View.VISIBLE);
                    } else {
                        holder.layoutCart.setVisibility(View.GONE);
                    }
                    if (!product.getDiscountPercent().isEmpty()) {
                        holder.txtDiscount.setVisibility(View.VISIBLE);
                        // With currency USD, discount 50 and percent 10 this reads "Save USD 50
                        // (10% Off)".
                        holder.txtDiscount.setText("Save " + session.getCurrencyCode() + " " + product.getDiscount() + " (" + product.getDiscountPercent() + "% Off)");
                    } else {
                        holder.txtDiscount.setVisibility(View.GONE);
                    }

                } else {
                    holder.priceLayoutVertical.setVisibility(View.GONE);
                    holder.priceLayoutHorizontal.setVisibility(View.GONE);
                    holder.layoutCart.setVisibility(View.GONE);
                    holder.txtDiscount.setVisibility(View.GONE);
                }
            } else {
                // Applies the same rules as the logged-in branch above, for stores that show
                // prices without login.
                holder.txtNetAmount.setVisibility(View.VISIBLE);
                holder.txtNetAmount1.setVisibility(View.VISIBLE);
                if (!product.getDiscountPercent().isEmpty()) {
                    holder.txtAmount.setText(product.getPrice());
                    holder.txtAmount.setPaintFlags(holder.txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.txtAmount1.setText(product.getPrice());
                    holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.txtAmount.setVisibility(View.VISIBLE);
                    holder.txtAmount1.setVisibility(View.VISIBLE);
                } else {
                    holder.txtAmount.setVisibility(View.GONE);
                    holder.txtAmount1.setVisibility(View.GONE);
                }
                if (session.isDisplayAddInList()) {
                    holder.layoutCart.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutCart.setVisibility(View.GONE);
                }
                if (!product.getDiscountPercent().isEmpty()) {
                    holder.txtDiscount.setVisibility(View.VISIBLE);
                    holder.txtDiscount.setText("Save " + session.getCurrencyCode() + " " + product.getDiscount() + " (" + product.getDiscountPercent() + "% Off)");
                } else {
                    holder.txtDiscount.setVisibility(View.GONE);
                }
            }
        }
        // Loaded on every bind and shared by the stepper listeners below: slideDown plays on the
        // view being hidden and slideUp on the view being shown.
        final Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        final Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the new total, not an increment. A shown quantity of 2 posts quantity "3",
                // and txtQty changes to 3 only after the server reports success.
                int quantity = Integer.parseInt(holder.txtQty.getText().toString().trim()) + 1;
                addProductToCart(holder, String.valueOf(quantity), product.getId(), product.getVariantId());
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(holder.txtQty.getText().toString().trim());
                // At a shown quantity of 1, minus swaps the stepper back to the add button at once
                // and deletes the line through removeCartItem. From 3 it instead posts quantity
                // "2" through addProductToCart.
                if (quantity < 2) {
                    holder.layoutAddToCart.setVisibility(View.GONE);
                    holder.layoutAddToCart.startAnimation(slideDown);
                    holder.btnAddToCart.setVisibility(View.VISIBLE);
                    holder.btnAddToCart.startAnimation(slideUp);

                    removeCartItem(position, product.getId(), product.getVariantId());
                } else {
                    quantity = quantity - 1;
                    addProductToCart(holder, String.valueOf(quantity), product.getId(), product.getVariantId());
                }
            }
        });

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stepper replaces the button before the request is sent. If the request
                // fails, the stepper stays visible and still shows the bind-time quantity.
                holder.btnAddToCart.setVisibility(View.GONE);
                holder.btnAddToCart.startAnimation(slideDown);
                holder.layoutAddToCart.setVisibility(View.VISIBLE);
                holder.layoutAddToCart.startAnimation(slideUp);

                addProductToCart(holder, "1", product.getId(), product.getVariantId());
            }
        });

        holder.txtQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the quantity opens a dialog for typing an exact total instead of
                // stepping by one.
                displayQuantityDialog(holder, product);
            }
        });

        // The image, name, both net prices, both original prices and the discount text all report
        // a click to the same listener with the bind-time position.
        holder.imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtNetAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtNetAmount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtAmount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        // Gift cards never show the cart row, the variant picker or the discount, whatever the
        // price rules above set.
        if (product.isGiftCard()) {
            holder.layoutCart.setVisibility(View.GONE);
            holder.layoutVariantOne.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        }
        // The picker is wired even when the variant row is hidden. It lists variants by name and
        // writes the choice into productList.
        holder.spinnerVariantOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariantSpinner(product.getVariantList(), holder.spinnerVariantOne, position);
            }
        });

        // The variant row follows the cart row: any earlier rule that hid the cart row, whether
        // hidden price, login, session flag or gift card, also hides the variant row.
        if (holder.layoutCart.getVisibility() == View.GONE) {
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

        // This is the last rule, so a net price of zero or below hides pricing, cart and discount
        // over everything above. The net price text must parse as a double.
        if (Double.parseDouble(product.getNetprice()) <= 0) {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
            holder.layoutCart.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Replaces the list reference without copying it and rebinds every row, so later variant
     * choices change the caller's Product objects.
     */
    public void dataSetChanged(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }


    /**
     * Posts the absolute quantity for one product variant. On success the session takes the
     * server's order id and product count, the options menu is rebuilt, txtQty shows the sent
     * quantity and an add_to_cart event is logged. A false success flag, a status other than "1"
     * or unparsable JSON each show a message and leave txtQty unchanged.
     */
    private void addProductToCart(final MyViewHolder holder, final String quantity, final String productId, final String variantId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Replies wrap a status object as the first element of a "response" array and
                    // the payload as the first element of a "data" array. A missing key throws
                    // JSONException and lands in the catch below.
                    JSONObject responseData = jObj.getJSONArray("response").getJSONObject(0);
                    String status = responseData.getString("status");
                    if (status.equals("1")) {
                        JSONObject obj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            JSONObject cart = obj.getJSONObject("cart");
                            // Storing the returned order id lets later add and remove requests
                            // send it back as order_id.
                            session.setCartOrderId(cart.getString("order_id"));
                            session.setCartCount(cart.getString("total_products"));
                            ((Activity) mContext).invalidateOptionsMenu();
                            // txtQty must be set before the analytics call, because
                            // googleAddtoCartEvent reads the quantity back from it.
                            holder.txtQty.setText(quantity);
                            String msg = obj.getString("message");
                            googleAddtoCartEvent(holder);
                        } else {
                            String msg = obj.getString("message");
                            toastManager.showErrorMessage(msg);
                        }
                    } else {
                        String msg = responseData.getString("errormsg");
                        toastManager.showErrorMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                // Any Volley failure, such as a timeout or an HTTP error, gets this fixed message
                // instead of the error text.
                toastManager.showErrorMessage("Could not add the product to the cart. Please try again.");
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // Values are read from the session when Volley builds the request body, so the
                // order id and session id sent are those current at that moment.
                Map<String, String> params = new HashMap<>();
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
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                // The full quantity the cart line should hold, as computed by the caller.
                params.put("quantity", quantity);
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());
                Log.d("params", params.toString());
                return params;

            }

        };

        // Volley is told not to cache this response, so each call goes to the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Deletes one product variant line from the cart identified by the session's order and session
     * ids. When the server answers delete "1", only the count is refreshed; otherwise an
     * is_confirmed value of "1" resets the session to an empty cart. Either way the menu is
     * rebuilt and a remove_from_cart event is logged. Failures show a Toast directly rather than
     * through toastManager.
     */
    private void removeCartItem(final int position, final String productId, final String variantId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject responseData = jObj.getJSONArray("response").getJSONObject(0);
                    String status = responseData.getString("status");
                    if (status.equals("1")) {
                        JSONObject obj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            String delete = obj.getString("delete");
                            if (delete.equals("1")) {
                                JSONObject cart = obj.getJSONObject("cart");
                                session.setCartCount(cart.getString("total_products"));
                            } else {
                                String confirmed = obj.getString("is_confirmed");
                                if (confirmed.equals("1")) {
                                    // The old session id is cleared, the count set to "0" and the
                                    // order id set to "0", so the next add starts a new cart under
                                    // the fresh id from nextSessionId.
                                    session.setCartSessionId("");
                                    session.setCartCount("0");
                                    session.setCartOrderId("0");
                                    session.setCartSessionId(nextSessionId());
                                }
                            }
                            ((Activity) mContext).invalidateOptionsMenu();
                            // The event looks up the product by the bind-time position in
                            // productList.
                            googleRemoveCartEvent(position);
                        } else {
                            String msg = obj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String msg = responseData.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("controller", "cart");
                params.put("action", "delete_cart");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("product_variant_id", variantId);
                params.put("product_id", productId);
                params.put("store_address_id", session.getAddressID());
                Log.d("params", params.toString());
                return params;

            }

        };

        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Draws a random non-negative integer below 2^160 and writes it in base 32. That gives at most
     * 32 characters, at 5 bits per digit. Leading zero digits are dropped, so a value below 2^155
     * yields 31 characters or fewer.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    /**
     * Lists the variants by name in a searchable dialog. The chosen variant's id, net price,
     * discount, discount percent, price and name are copied onto the product at index, and then
     * every row is rebound so the card shows the new price.
     */
    private void showVariantSpinner(final ArrayList<Variant> arrayList, final EditText inputValue, final int index) {
        // pass a list of Array Items to be displayed from which selection is required

        final ArrayList<Object> lables = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            lables.add(arrayList.get(i).getName());
        }
        final SearchableListDialog SearchableDialog = SearchableListDialog.newInstance(lables);
        // Set a title for the dialog
        SearchableDialog.setTitle("Select Option Value");
        // On item Selected below method is called along with the item and
        // position
        // selected.
        SearchableDialog
                .setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
                    public void onSearchableItemClicked(Object item1, int position) {
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // inputValue is an EditText, so the soft keyboard is hidden once a choice
                        // is made.
                        imm.hideSoftInputFromWindow(inputValue.getWindowToken(),
                                0);
                        // The variant is found by its name, so when two variants share a name the
                        // first of them is always chosen.
                        int pos = lables.indexOf(item1);
                        inputValue.setText(arrayList.get(pos).getName());
                        productList.get(index).setVariantId(arrayList.get(pos).getId());
                        productList.get(index).setNetprice(arrayList.get(pos).getNetprice());
                        productList.get(index).setDiscount(arrayList.get(pos).getDiscount());
                        productList.get(index).setDiscountPercent(arrayList.get(pos).getDiscountPercent());
                        productList.get(index).setPrice(arrayList.get(pos).getPrice());
                        productList.get(index).setSelectedVariantValue(arrayList.get(pos).getName());
                        // Rebinding all rows recomputes the price text, discount and layout choice
                        // for the new variant.
                        notifyDataSetChanged();
                    }
                });

        // Shown through the Activity's platform fragment manager, which again needs mContext to be
        // an Activity.
        SearchableDialog.show(((Activity) mContext).getFragmentManager(), TAG);
    }


    /**
     * Holds each card's views. Prices exist twice, once in each of the two price layouts, and
     * onBindViewHolder fills both copies so whichever layout it shows is current.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtProductName, txtNetAmount, txtAmount, txtNetAmount1, txtAmount1, txtDiscount, txtQty, txtVariantCount
                , txtLabel, txtVariantOneName;
        private final EditText spinnerVariantOne;
        private final RatingBar productRatingBar;
        public ImageView imgProduct;
        private final LinearLayout btnAddToCart, layoutAddToCart, layoutCart, priceLayoutHorizontal, priceLayoutVertical
                , layoutVariantOne;
        private final ImageView imgRemove, imgAdd;
        private final ProgressBar progressBar;
        private final CardView cardView;

        public MyViewHolder(View view) {

            super(view);
            txtProductName = view.findViewById(R.id.txtProductName);
            productRatingBar = view.findViewById(R.id.product_rating);
            imgProduct = view.findViewById(R.id.imgProduct);
            progressBar = view.findViewById(R.id.progressBar);
            txtNetAmount = view.findViewById(R.id.txtNetAmount);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtNetAmount1 = view.findViewById(R.id.txtNetAmount1);
            txtAmount1 = view.findViewById(R.id.txtAmount1);
            btnAddToCart = view.findViewById(R.id.btnAddToCart);
            layoutAddToCart = view.findViewById(R.id.layoutAddToCart);
            layoutCart = view.findViewById(R.id.layoutCart);
            imgRemove = view.findViewById(R.id.imgRemove);
            imgAdd = view.findViewById(R.id.imgAdd);
            txtQty = view.findViewById(R.id.txtQty);
            priceLayoutVertical = view.findViewById(R.id.priceLayoutVertical);
            priceLayoutHorizontal = view.findViewById(R.id.priceLayoutHorizontal);
            txtVariantCount = view.findViewById(R.id.txtVariantCount);
            txtLabel = view.findViewById(R.id.txtLabel);
            cardView = view.findViewById(R.id.cardView);
            layoutVariantOne = view.findViewById(R.id.layoutVariantOne);
            txtVariantOneName = view.findViewById(R.id.txtVariantOneName);
            spinnerVariantOne = view.findViewById(R.id.spinnerVariantOne);
        }
    }

    /**
     * Builds the add_to_cart event from what the card shows rather than from the Product: the
     * displayed name serves as both item id and item name.
     */
    private void googleAddtoCartEvent(MyViewHolder holder) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, holder.txtProductName.getText().toString());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, holder.txtProductName.getText().toString());
        // The price is read back from the displayed text with the "Starts At" prefix and the
        // currency code removed.
        // Double.valueOf ignores the leftover leading space, but any other prefix on that text
        // cannot be parsed.
        item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(holder.txtNetAmount.getText().toString().replace("Starts At ", "").replace(session.getCurrencyCode(), "")));
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        // txtQty must hold integer text; it does here, because addProductToCart sets it to the
        // sent quantity just before this call.
        item.putLong(FirebaseAnalytics.Param.QUANTITY, Integer.valueOf(holder.txtQty.getText().toString()));
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, param);
    }

    /**
     * Logs a remove_from_cart event from the Product at position, with the quantity fixed at 1
     * whatever quantity the line held. The net price has the currency code removed before parsing,
     * so the rest must be a plain number.
     */
    private void googleRemoveCartEvent(int position) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, productList.get(position).getId());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, productList.get(position).getName());
        item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(productList.get(position).getNetprice().replace(session.getCurrencyCode(), "")));
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        item.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent("remove_from_cart", param);
    }

    /**
     * Shows a bottom dialog for typing a quantity. It is built not cancelable, so its two buttons
     * close it. Save closes it first; for a positive integer such as 5 it shows 5 in txtQty at
     * once and posts quantity "5", while empty text or zero leaves the cart unchanged.
     */
    private void displayQuantityDialog(final MyViewHolder holder, final Product product) {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_enter_quantity, null);
        final EditText inputQuantity = view.findViewById(R.id.inputQuantity);
        Button btnSave = view.findViewById(R.id.btnSave);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(view))
                .setExpanded(false)
                .create();
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!inputQuantity.getText().toString().isEmpty()
                        && Integer.parseInt(inputQuantity.getText().toString()) > 0) {
                    // Unlike the stepper paths, txtQty changes here before the server replies, so
                    // a failed request leaves the typed value showing.
                    holder.txtQty.setText(inputQuantity.getText());
                    addProductToCart(holder, inputQuantity.getText().toString(), product.getId(), product.getVariantId());
                }
            }
        });
    }

}
