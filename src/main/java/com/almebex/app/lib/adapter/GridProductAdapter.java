/*
 * A product list adapter for a RecyclerView that binds each Product to a card showing name,
 * rating, label, variant picker, prices, discount and an in-row cart quantity stepper. The card
 * layout follows the isHorizontal flag: fixed-width cards in a horizontal strip, or full-width
 * cards in a grid. Taps on the image, name or price text go to the supplied click listener, and
 * the cart controls post form requests to mainUrl. Cart responses write the order id, item count
 * and session id into the shared SessionManager and refresh the Activity's options menu. Cart
 * changes are also logged as Firebase Analytics events. Throughout, mContext is cast to Activity,
 * so the adapter must be created with an Activity context.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;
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

public class GridProductAdapter extends RecyclerView.Adapter<GridProductAdapter.MyViewHolder> {
    public static final String TAG = GridProductAdapter.class.getSimpleName();
    /**
     * Shared with the variant dialog, which writes the chosen variant's id and prices into these
     * Product objects before rebinding.
     */
    public List<Product> productList;
    public Context mContext;
    /**
     * Store and customer identifiers captured once at construction and sent unchanged with every
     * cart request.
     */
    public String mainUrl, domain, webUrl, storeId, customerId, token;
    private SessionManager session;
    private CustomItemClickListener listener;
    private boolean isHorizontal;
    private ToastManager toastManager;
    /**
     * Source of random bits for new cart session ids, used only by nextSessionId.
     */
    private SecureRandom random;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stores the collaborators and builds the toast helper, random source and analytics instance
     * that every later bind and request reuses.
     */
    public GridProductAdapter(Context mContext, List<Product> productList, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, CustomItemClickListener listener, boolean isHorizontal) {
        this.productList = productList;
        this.mContext = mContext;
        this.session = session;
        this.storeId = storeId;
        this.listener = listener;
        this.isHorizontal = isHorizontal;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.token = token;
        this.customerId = customerId;
        toastManager = new ToastManager(mContext);
        random = new SecureRandom();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        Log.d("HomeFragment", customerId);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the RecyclerView attach the
        // view itself and gives it RecyclerView layout params, which onBindViewHolder later casts.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_product, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The cast below assumes cardView is the view laid out directly by the RecyclerView,
        // because only then are its params RecyclerView.LayoutParams.
        if (isHorizontal) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Integer division sizes three cards per screen width, for example 1080 pixels gives
            // 360 pixels per card.
            int width = displaymetrics.widthPixels / 3;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = (int) (width);
            holder.cardView.setLayoutParams(layoutParams);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.cardView.setLayoutParams(layoutParams);
        }

        // The steps below run in a fixed order, and later visibility rules override earlier ones:
        // price mode, then gift card, then hidden cart, then zero price.
        final Product product = productList.get(position);

        // Holders are recycled, so the quantity text and the add button versus stepper state are
        // reset here; otherwise a row would keep the cart state of the product it showed before.
        holder.txtQty.setText("1");
        holder.btnAddToCart.setVisibility(View.VISIBLE);
        holder.layoutAddToCart.setVisibility(View.GONE);

        // The variant row appears only for products that have variants, showing the variant name
        // and the currently selected value.
        if (product.getVariantList().size() > 0) {
            holder.layoutVariantOne.setVisibility(View.VISIBLE);
            holder.txtVariantOneName.setText(product.getVariantName());
            holder.spinnerVariantOne.setText(product.getSelectedVariantValue());
        } else {
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

        holder.txtProductName.setText(product.getName());
        // The rating appears only when both strings are non-empty and the review count is above
        // zero; a non-empty review count must therefore be an integer string.
        if (!TextUtils.isEmpty(product.getTotalReviews()) && !TextUtils.isEmpty(product.getAvgRating())
                && Integer.parseInt(product.getTotalReviews()) > 0) {
            holder.productRatingBar.setVisibility(View.VISIBLE);
            holder.productRatingBar.setRating(Float.parseFloat(product.getAvgRating()));
        } else {
            holder.productRatingBar.setVisibility(View.GONE);
        }
        if (product.getLabel().isEmpty()) {
            holder.txtLabel.setVisibility(View.GONE);
        } else {
            holder.txtLabel.setText(product.getLabel());
            holder.txtLabel.setVisibility(View.VISIBLE);
        }

        // The variant count text needs both the session setting and non-empty variant info.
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

        // For storeId "27" both price texts get a "Starts At " prefix and the product name is
        // upper-cased; googleAddtoCartEvent strips this prefix again when it reads the price back.
        if (storeId.equals("27")) {
            holder.txtNetAmount.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            // The plain and "1" price views are filled with identical text, so they always agree
            // whichever one is shown.
            holder.txtNetAmount1.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtProductName.setAllCaps(true);
        } else {
            holder.txtNetAmount.setText(session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText(session.getCurrencyCode() + " " + product.getNetprice());
        }

        // The progress bar is hidden on both success and error, so a failed image load does not
        // leave the spinner running.
        Picasso.get().load(product.getImgUrl())
                .into(holder.imgProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });

        // Long price texts always use the vertical layout. For example "USD 1234.00" is 11
        // characters and gets the horizontal layout in grid mode, but "Starts At USD 1234.00" is
        // 21 characters and goes vertical.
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

        // Price display has three modes, checked in order: always hidden; shown only to logged-in
        // users; or always shown. When prices are hidden, the cart controls and discount are
        // hidden with them.
        if (session.isHidePrice()) {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
            holder.layoutCart.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        } else if (session.isShowPriceAfterLogin()) {
            if (session.isLoggedIn()) {
                holder.txtNetAmount.setVisibility(View.VISIBLE);
                holder.txtNetAmount1.setVisibility(View.VISIBLE);

                // The struck-through original price appears only when a discount percent is
                // present.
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
                    // Produces text such as "Save USD 5 (10% Off)" from the session currency code
                    // and the product's discount fields.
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

        // Both animations are loaded per bind and shared by the stepper and add-button handlers
        // below.
        final Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        final Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new total is taken from the quantity on screen. txtQty is updated only after
                // the server confirms, so a failed request leaves the old number in place.
                int count = Integer.parseInt(holder.txtQty.getText().toString().trim());
                count = count + 1;
                addProductToCart(holder, String.valueOf(count), product.getId(), product.getVariantId());
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(holder.txtQty.getText().toString().trim());
                // A quantity of 1 or less removes the line and swaps the stepper back to the add
                // button. Otherwise the lower total is sent through add_cart, so the request
                // carries the new total rather than a change.
                if (count < 2) {
                    holder.layoutAddToCart.setVisibility(View.GONE);
                    holder.layoutAddToCart.startAnimation(slideDown);
                    holder.btnAddToCart.setVisibility(View.VISIBLE);
                    holder.btnAddToCart.startAnimation(slideUp);
                    removeCartItem(position, product.getId(), product.getVariantId());
                } else {
                    count = count - 1;
                    addProductToCart(holder, String.valueOf(count), product.getId(), product.getVariantId());
                }
            }
        });

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stepper is shown before the request is sent, and the first add always sends
                // a quantity of "1".
                holder.btnAddToCart.setVisibility(View.GONE);
                holder.btnAddToCart.startAnimation(slideDown);
                holder.layoutAddToCart.setVisibility(View.VISIBLE);
                holder.layoutAddToCart.startAnimation(slideUp);
                addProductToCart(holder, "1", product.getId(), product.getVariantId());
            }
        });

        holder.txtQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayQuantityDialog(holder, product);
            }
        });

        // Every tap target for product details reports the row position to the listener passed in
        // at construction.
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

        // Gift cards never show cart controls, variants or a discount, whatever the price mode
        // decided above.
        if (product.isGiftCard()) {
            holder.layoutCart.setVisibility(View.GONE);
            holder.layoutVariantOne.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        }

        holder.spinnerVariantOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariantSpinner(product.getVariantList(), holder.spinnerVariantOne, position);
            }
        });

        // A hidden cart area also hides the variant picker, because a variant choice matters only
        // for adding to the cart.
        if (holder.layoutCart.getVisibility() == View.GONE) {
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

        // The wishlist button is always hidden here. Its handler only acts for logged-out users,
        // opening the LoginActivity found by name under the app's package; if that class is not
        // found, the stack trace is printed and nothing else happens.
        holder.btnWishlist.setVisibility(View.GONE);
        holder.btnWishlist.setOnClickListener((View v) -> {
            if (!session.isLoggedIn()) {
                String packageName = mContext.getPackageName();
                String fullyQualifiedName = packageName + ".activity.LoginActivity";
                try {
                    Class<?> c = Class.forName((fullyQualifiedName));
                    Intent intent = new Intent(mContext, c);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last so that a zero or negative net price hides prices, cart and discount in every
        // mode. The net price must therefore be parseable as a double.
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
     * Replaces the list reference rather than copying it, then rebinds every row.
     */
    public void dataSetChanged(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one card, found once per inflated item so that binds do no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtProductName, txtNetAmount, txtAmount, txtDiscount, txtNetAmount1, txtAmount1, txtQty, txtVariantCount, txtLabel, txtVariantOneName;
        public ImageView imgProduct;
        private final ProgressBar progressBar;
        private final LinearLayout btnAddToCart, layoutCart, layoutAddToCart, priceLayoutVertical, priceLayoutHorizontal, layoutVariantOne;
        private final ImageView imgAdd, imgRemove, btnWishlist;
        private final CardView cardView;
        private final AppCompatRatingBar productRatingBar;
        private final EditText spinnerVariantOne;

        public MyViewHolder(View view) {
            super(view);
            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            productRatingBar = (AppCompatRatingBar) view.findViewById(R.id.product_rating);
            imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            txtNetAmount = (TextView) view.findViewById(R.id.txtNetAmount);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
            btnWishlist = (ImageView) view.findViewById(R.id.btnWishlist);
            txtNetAmount1 = (TextView) view.findViewById(R.id.txtNetAmount1);
            txtAmount1 = (TextView) view.findViewById(R.id.txtAmount1);
            btnAddToCart = (LinearLayout) view.findViewById(R.id.btnAddToCart);
            layoutAddToCart = (LinearLayout) view.findViewById(R.id.layoutAddToCart);
            layoutCart = (LinearLayout) view.findViewById(R.id.layoutCart);
            imgRemove = (ImageView) view.findViewById(R.id.imgRemove);
            imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            priceLayoutVertical = (LinearLayout) view.findViewById(R.id.priceLayoutVertical);
            priceLayoutHorizontal = (LinearLayout) view.findViewById(R.id.priceLayoutHorizontal);
            txtVariantCount = (TextView) view.findViewById(R.id.txtVariantCount);
            txtLabel = (TextView) view.findViewById(R.id.txtLabel);
            cardView = (CardView) view.findViewById(R.id.cardView);
            layoutVariantOne = (LinearLayout) view.findViewById(R.id.layoutVariantOne);
            txtVariantOneName = (TextView) view.findViewById(R.id.txtVariantOneName);
            spinnerVariantOne = (EditText) view.findViewById(R.id.spinnerVariantOne);
        }
    }

    /**
     * Sends an add_cart POST that sets the product line to quantity. On success it stores the cart
     * order id and item count in the session, refreshes the options menu, shows the quantity in
     * the row and logs an analytics event.
     */
    private void addProductToCart(MyViewHolder holder, String quantity, String productId, String variantId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response);
                try {
                    // Expects a "response" array whose first object holds "status" and "errormsg",
                    // and a "data" array whose first object holds "success", "message" and a
                    // "cart" object.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResponse.getString("status");
                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jData.getBoolean("success");
                        if (success) {
                            JSONObject cart = jData.getJSONObject("cart");
                            // Saving the order id makes later add and delete requests, which send
                            // session.getCartOrderId(), target the same cart order.
                            session.setCartOrderId(cart.getString("order_id"));
                            session.setCartCount(cart.getString("total_products"));
                            ((Activity) mContext).invalidateOptionsMenu();
                            holder.txtQty.setText(quantity);
                            String message = jData.getString("message");
                            googleAddtoCartEvent(holder);
                        } else {
                            String message = jData.getString("message");
                            toastManager.showErrorMessage(message);
                        }
                    } else {
                        String errorMessage = jResponse.getString("errormsg");
                        toastManager.showErrorMessage(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing keys or malformed JSON end up here and are shown as a warning toast,
                    // leaving the row's quantity unchanged.
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            // Network failures are logged and reported to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                toastManager.showErrorMessage("Could not update the cart. Please try again.");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; the session values are read when Volley
                // builds the request, not when this method is called.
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
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());
                Log.d("params", params.toString());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Sends a delete_cart POST for one product variant. The position i is used only to look up the
     * product for the analytics event after a successful reply.
     */
    private void removeCartItem(final int i, final String productId, final String variantId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jResponse = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jResponse.getString("status");
                    if (status.equals("1")) {
                        JSONObject jData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jData.getBoolean("success");
                        if (success) {
                            String delete = jData.getString("delete");
                            // When "delete" is "1" only the cart count is refreshed. Otherwise, if
                            // "is_confirmed" is "1", the cart is reset: count "0", order id "0"
                            // and a fresh session id, so the next add starts a new cart.
                            if (delete.equals("1")) {
                                JSONObject cart = jData.getJSONObject("cart");
                                session.setCartCount(cart.getString("total_products"));
                            } else {
                                String isConfirmed = jData.getString("is_confirmed");
                                if (isConfirmed.equals("1")) {
                                    session.setCartSessionId("");
                                    session.setCartCount("0");
                                    session.setCartOrderId("0");
                                    session.setCartSessionId(nextSessionId());
                                }
                            }
                            ((Activity) mContext).invalidateOptionsMenu();
                            // Both success paths, deletion or reset, refresh the menu and log the
                            // removal.
                            googleRemoveCartEvent(i);
                        } else {
                            String message = jData.getString("message");
                            // Unlike addProductToCart, this path reports errors with plain Toasts
                            // through the application context.
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMessage = jResponse.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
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
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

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
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Builds a non-negative random number of 160 bits and writes it in base 32, giving at most 32
     * characters (160 divided by 5 bits per digit).
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    /**
     * Opens a searchable list of variant names. The picked variant's id, prices, discount and name
     * are copied into the product at position i, and every row is then rebound to show them.
     */
    private void showVariantSpinner(ArrayList<Variant> variants, EditText inputValue, int i) {
        final ArrayList<String> lables = new ArrayList<>();
        for (int k = 0; k < variants.size(); k++) {
            lables.add(variants.get(k).getName());
        }
        final SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Option Value");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // The soft keyboard is closed first because the picker is attached to an EditText
                // field.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);
                // The pick is mapped back by name, so if two variants share a name the first one
                // in the list is always used.
                int index = lables.indexOf(item);
                inputValue.setText(variants.get(index).getName());
                productList.get(i).setVariantId(variants.get(index).getId());
                productList.get(i).setNetprice(variants.get(index).getNetprice());
                productList.get(i).setDiscount(variants.get(index).getDiscount());
                productList.get(i).setDiscountPercent(variants.get(index).getDiscountPercent());
                productList.get(i).setPrice(variants.get(index).getPrice());
                productList.get(i).setSelectedVariantValue(variants.get(index).getName());
                // Rebinds all rows; the bind reads the updated product and redraws the price,
                // discount and selected value.
                notifyDataSetChanged();
            }
        });
        searchableListDialog.show(((Activity) mContext).getFragmentManager(), TAG);
    }

    /**
     * Logs an add_to_cart event using the values currently shown in the row. Both the item id and
     * the item name use the product name text.
     */
    private void googleAddtoCartEvent(MyViewHolder holder) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, holder.txtProductName.getText().toString());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, holder.txtProductName.getText().toString());
        // Removes the "Starts At" prefix and the currency code from the displayed price before
        // parsing.
        item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(holder.txtNetAmount.getText().toString().replace("Starts At ", "").replace(session.getCurrencyCode(), "")));
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        // txtQty has just been set to the confirmed quantity by the caller, so this is the new
        // total rather than the change.
        item.putLong(FirebaseAnalytics.Param.QUANTITY, Integer.valueOf(holder.txtQty.getText().toString()));
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, param);
    }

    /**
     * Logs a remove_from_cart event for the product at position i, always with a quantity of 1.
     */
    private void googleRemoveCartEvent(int i) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, productList.get(i).getId());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, productList.get(i).getName());
        // The net price is parsed after removing any currency code, so it must be a plain number
        // once that is gone.
        item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(productList.get(i).getNetprice().replace(session.getCurrencyCode(), "")));
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        item.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, param);
    }

    /**
     * Shows a bottom sheet for typing a quantity. setCancelable(false) means it closes only
     * through the two buttons.
     */
    private void displayQuantityDialog(MyViewHolder holder, Product product) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_enter_quantity, null);
        EditText inputQuantity = (EditText) view.findViewById(R.id.inputQuantity);
        Button btn_save = (Button) view.findViewById(R.id.btnSave);
        Button btn_cancel = (Button) view.findViewById(R.id.btnCancel);

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(view))
                .setExpanded(false)
                .create();

        dialog.show();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the input is checked, so invalid input simply closes
                // it.
                dialog.dismiss();
                // Text that is not an integer, or a value of zero or less, closes the dialog
                // without changing the cart.
                int qty;
                try {
                    qty = Integer.parseInt(inputQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if(qty > 0) {
                    // Unlike the plus and minus buttons, this sets the shown quantity before the
                    // request, and the success reply sets it again to the same value.
                    holder.txtQty.setText(inputQuantity.getText());
                    addProductToCart(holder, inputQuantity.getText().toString(), product.getId(), product.getVariantId());
                }
            }
        });
    }
}
