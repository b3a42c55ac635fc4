/*
 * Binds a list of Product records into grid cards in a RecyclerView and lets the user put items
 * into the server cart straight from the list. Binding formats name, rating, label, variant row
 * and price block according to several SessionManager flags, then wires a quantity stepper, a
 * quantity dialog and a variant picker. Cart changes go out as Volley POSTs ("add_cart" or
 * "delete_cart") to the main URL; successful replies update the session's cart order id and count,
 * rebuild the Activity's options menu and log Firebase add or remove events. Choosing a variant
 * rewrites that product's price fields inside the shared list and redraws every row.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.almebex.app.lib.helper.SQLiteHandler;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a mutable, publicly reachable product list; the variant picker edits entries of
 * this list in place and dataSetChanged swaps the whole list.
 */
public class NewProductAdapter extends RecyclerView.Adapter<NewProductAdapter.MyViewHolder> {

    /**
     * Used as the log tag and as the fragment tag of the variant dialog.
     */
    public static final String TAG = NewProductAdapter.class.getSimpleName();
    /**
     * Adapter positions index straight into this list, so it must not change size without a
     * matching notify call.
     */
    public List<Product> productList;
    /**
     * Zero keeps the inflated layout width; onBindViewHolder overrides the row width only when
     * this is positive.
     */
    int itemWidth = 0;
    /**
     * Random source for nextSessionId when a confirmed cart is reset.
     */
    private SecureRandom random;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SessionManager session;
    private ToastManager toastManager;
    private SQLiteHandler db;
    /**
     * Sent as customer_id in both cart requests; stays "0" unless the session was logged in when
     * the adapter was built.
     */
    private String customerId = "0";
    /**
     * Cast to Activity for the options menu, the fragment manager and the layout inflater, so it
     * has to be an Activity or those calls throw ClassCastException.
     */
    public Context mContext;

    /**
     * The customer id is read once here, so an adapter built before login keeps sending "0" until
     * a new adapter is created.
     */
    public NewProductAdapter(Context mContext, List<Product> productList, SessionManager session, int listingView) {
        this.productList = productList;
        this.mContext = mContext;
        this.session = session;
        toastManager = new ToastManager(mContext);
        random = new SecureRandom();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Opens the local user database named by SessionManager to look up the logged-in customer.
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());
        if (session.isLoggedIn()) {
            // The "customerId" entry of the stored user details becomes the id sent with cart
            // requests.
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, since RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_product, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Mutates the existing layout params rather than replacing them, which works because the
        // row is not yet laid out for this bind.
        if (itemWidth > 0) {
            holder.itemView.getLayoutParams().width = this.itemWidth;
        }
        final Product product = productList.get(position);

        // Rows are recycled, so the stepper is reset to quantity "1" with the add button showing;
        // the quantity already in the cart is not restored here.
        holder.txtQty.setText("1");
        holder.btnAddToCart.setVisibility(View.VISIBLE);
        holder.layoutAddToCart.setVisibility(View.GONE);

        // The variant row appears only for products with variants and shows the currently selected
        // value, which the picker keeps in the product.
        if(product.getVariantList().size()>0){
            holder.layoutVariantOne.setVisibility(View.VISIBLE);
            holder.txtVariantOneName.setText(product.getVariantName());
            holder.spinnerVariantOne.setText(product.getSelectedVariantValue());
        }else{
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

        holder.txtProductName.setText(product.getName());

        // The rating bar needs both strings non-empty and a review count above zero; for example
        // "3" reviews with "4.5" shows 4.5 stars, while "0" hides the bar. A count that is not an
        // integer makes parseInt throw.
        if ((!TextUtils.isEmpty(product.getTotalReviews())) && (!TextUtils.isEmpty(product.getAvgRating())) && (Integer.parseInt(product.getTotalReviews()) > 0)) {
            holder.productRatingBar.setVisibility(View.VISIBLE);
            holder.productRatingBar.setRating(Float.parseFloat(product.getAvgRating()));
        } else {
            holder.productRatingBar.setVisibility(View.GONE);
        }

        // A product label is shown only when it is non-empty.
        if (product.getLabel().isEmpty()) {
            holder.txtLabel.setVisibility(View.GONE);
        } else {
            holder.txtLabel.setText(product.getLabel());
            holder.txtLabel.setVisibility(View.VISIBLE);
        }

        // The variant summary needs both the session flag and a non-empty summary text.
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

        // For store id "27" the price gets a "Starts At" prefix and the name is shown in capitals;
        // other stores show currency code and net price. Both price text views get the same text
        // because one lives in the vertical layout and one in the horizontal.
        if (SessionManager.getStoreId().equals("27")) {
            holder.txtNetAmount.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtProductName.setAllCaps(true);
        } else {
            holder.txtNetAmount.setText(session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText(session.getCurrencyCode() + " " + product.getNetprice());
        }

        // The progress bar is hidden on both success and error so a failed image does not leave
        // the spinner running.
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

        // Long price text switches to the stacked layout: "USD 1234.00" has 11 characters and
        // stays horizontal, while "Starts At USD 99.00" has 19 and goes vertical.
        if (holder.txtNetAmount.getText().toString().length() > 13) {
            holder.priceLayoutVertical.setVisibility(View.VISIBLE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
        } else {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.VISIBLE);
        }

        // Hiding prices wins over every other setting and also hides the cart controls and the
        // discount line.
        if (session.isHidePrice()) {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
            holder.layoutCart.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        } else {
            // With prices gated behind login, a logged-out user sees neither price, cart controls
            // nor discount.
            if (session.isShowPriceAfterLogin()) {
                if (session.isLoggedIn()) {
                    holder.txtNetAmount.setVisibility(View.VISIBLE);
                    holder.txtNetAmount1.setVisibility(View.VISIBLE);
                    // A non-empty discount percent means the regular price is shown next to the
                    // net price with a strike-through.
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

                    // The add-to-cart area is shown only when the session allows adding from
                    // lists.
                    if (session.isDisplayAddInList()) {
                        holder.layoutCart.setVisibility(View.VISIBLE);
                    } else {
                        holder.layoutCart.setVisibility(View.GONE);
                    }

                    if (!product.getDiscountPercent().isEmpty()) {
                        holder.txtDiscount.setVisibility(View.VISIBLE);
                        // Builds text such as "Save USD 10 (20% Off)" from the absolute discount
                        // and the percent.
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

                // Same price, cart and discount handling as the logged-in branch above, for stores
                // that do not gate prices behind login.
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

        // Slide animations used to swap between the add button and the stepper.
        final Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        final Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the new total quantity, not an increment: a stepper showing "2" posts "3",
                // and the text changes to "3" only after the server confirms.
                int Quantity = Integer.parseInt(holder.txtQty.getText().toString().trim()) + 1;
                addProductToCart(holder, String.valueOf(Quantity), product.getId(), product.getVariantId());

            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At quantity 1 the minus button turns the stepper back into the add button and
                // deletes the line from the cart; above 1 it posts the decremented total, for
                // example "3" becomes "2".
                int Quantity = Integer.parseInt(holder.txtQty.getText().toString().trim());
                if (Quantity < 2) {
                    holder.layoutAddToCart.setVisibility(View.GONE);
                    holder.layoutAddToCart.startAnimation(slideDown);
                    holder.btnAddToCart.setVisibility(View.VISIBLE);
                    holder.btnAddToCart.startAnimation(slideUp);
                    removeCartItem(position, product.getId(), product.getVariantId());
                } else {
                    Quantity = Quantity - 1;
                    addProductToCart(holder, String.valueOf(Quantity), product.getId(), product.getVariantId());
                }
            }
        });

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the add button for the stepper at once and posts quantity 1; the stepper
                // stays visible even if the request fails.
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
                // Tapping the quantity opens a dialog for typing an exact amount.
                displayQuantityDialog(holder, product);
            }
        });

        // Runs after the price logic so gift cards lose cart controls, variant row and discount
        // whatever the session flags say.
        if (product.isGiftCard()) {
            holder.layoutCart.setVisibility(View.GONE);
            holder.layoutVariantOne.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
        }

        holder.spinnerVariantOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time picks which list entry the chosen variant is
                // written into.
                showVariantSpinner(product.getVariantList(),holder.spinnerVariantOne,position);
            }
        });

        // Without cart controls there is nothing to apply a variant to, so the variant row is
        // hidden too, which also covers the hidden-price, logged-out and gift-card cases.
        if(holder.layoutCart.getVisibility()==View.GONE){
            holder.layoutVariantOne.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the current list reference, which dataSetChanged may replace.
        return productList.size();
    }

    /**
     * Swaps in a new list and redraws every row; the adapter keeps the caller's list rather than a
     * copy of it.
     */
    public void dataSetChanged(List<Product> movieList) {
        this.productList = movieList;
        notifyDataSetChanged();
    }

    /**
     * Posts the full desired quantity for one product variant; the same quantity string is what
     * the stepper shows after a successful reply.
     */
    private void addProductToCart(final MyViewHolder holder, final String quantity, final String productId, final String variantId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SessionManager.getMainUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Replies are read as an envelope: "response"[0].status equal to "1" means the
                    // request was accepted, then "data"[0].success decides the outcome. A missing
                    // key throws JSONException and ends in the warning toast.
                    JSONArray apiResponse = jsonObject.getJSONArray("response");
                    JSONObject responseObject = apiResponse.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        if (dataObject.getBoolean("success")) {

                            JSONObject cartObject = dataObject.getJSONObject("cart");
                            // The server's order id is stored so later add and delete requests
                            // send it, and the new product count is stored before the options menu
                            // is rebuilt to read it.
                            session.setCartOrderId(cartObject.getString("order_id"));
                            session.setCartCount(cartObject.getString("total_products"));
                            ((Activity) mContext).invalidateOptionsMenu();
                            // The quantity text is set before the analytics call because
                            // googleAddtoCartEvent reads it back from the view.
                            holder.txtQty.setText(quantity);

                            String message = dataObject.getString("message");
                            googleAddtoCartEvent(holder);
                        } else {
                            String message = dataObject.getString("message");
                            toastManager.showErrorMessage(message);
                        }
                    } else {
                        // A non-"1" status carries the server's reason in "errormsg".
                        String errorMessage = responseObject.getString("errormsg");
                        toastManager.showErrorMessage(errorMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are logged and reported to the user; the stepper keeps the
                // quantity it showed before the request.
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                toastManager.showErrorMessage("Could not add to cart, please try again");
            }
        }) {
            // Volley calls this when building the body, so session values are read at send time,
            // not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to add to cart
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "add_cart");
                params.put("store_user_id", session.getManagerId());
                params.put("store_domain_name", SessionManager.getDomain());
                params.put("store_website_url", SessionManager.getWebUrl());
                params.put("store_id", SessionManager.getStoreId());
                params.put("app_token", SessionManager.getAuthToken());
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id",productId);
                params.put("product_variant_id",variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);
                // Carries the order id stored from an earlier add reply.
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id",session.getAddressID());
                Log.d("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // Queued on the app-wide Volley queue; Volley delivers the listeners on the main thread,
        // which the view updates inside them rely on.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Removes the whole line for this product variant; no quantity is sent, and the position is
     * used only to look up the product for the analytics event.
     */
    private void removeCartItem(final int position, final String productId, final String VariantId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SessionManager.getMainUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray apiResponse = jsonObject.getJSONArray("response");
                    JSONObject responseObject = apiResponse.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        if (dataObject.getBoolean("success")) {
                            // A "delete" of "1" just refreshes the count; otherwise an
                            // "is_confirmed" of "1" treats the cart as finished, clearing count
                            // and order id and generating a new session id so the next add starts
                            // a fresh cart.
                            if (dataObject.getString("delete").equals("1")) {
                                JSONObject cartObject = dataObject.getJSONObject("cart");
                                session.setCartCount(cartObject.getString("total_products"));
                            } else if (dataObject.getString("is_confirmed").equals("1")) {
                                session.setCartSessionId("");
                                session.setCartCount("0");
                                session.setCartOrderId("0");
                                session.setCartSessionId(nextSessionId());
                            }
                            ((Activity) mContext).invalidateOptionsMenu();
                            googleRemoveCartEvent(position);
                        } else {
                            String message = dataObject.getString("message");
                            // Failures here use plain long toasts on the application context,
                            // unlike the add path, which uses ToastManager.
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMessage = responseObject.getString("errormsg");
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
            // Same parameter set as the add request except for the manager id and the quantity.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to remove from cart
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "delete_cart");
                params.put("store_domain_name", SessionManager.getDomain());
                params.put("store_website_url", SessionManager.getWebUrl());
                params.put("store_id", SessionManager.getStoreId());
                params.put("app_token", SessionManager.getAuthToken());
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("product_variant_id",VariantId);
                params.put("product_id",productId);
                params.put("store_address_id",session.getAddressID());
                Log.d("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Draws 160 random bits and prints them in base 32, giving at most 32 characters (160 / 5);
     * leading zero digits are dropped, so the id can be shorter.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

    /**
     * Lists variant names in a searchable dialog; picking one copies that variant's id, prices,
     * discount and name into the product at the bound position.
     */
    private void showVariantSpinner(final ArrayList<Variant> categories,final EditText inputValue,final int position){
        final ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            lables.add(categories.get(i).getName());
        }

        final SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Option Value");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position1) {
                // Hides the soft keyboard, since the variant field is an EditText that may have
                // opened it.
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);
                // The index is found by looking up the clicked label in the full name list, so
                // with duplicate names the first matching variant is used.
                int index = lables.indexOf(item);
                inputValue.setText(categories.get(index).getName());
                productList.get(position).setVariantId(categories.get(index).getId());
                productList.get(position).setNetprice(categories.get(index).getNetprice());
                productList.get(position).setDiscount(categories.get(index).getDiscount());
                productList.get(position).setDiscountPercent(categories.get(index).getDiscountPercent());
                productList.get(position).setPrice(categories.get(index).getPrice());
                productList.get(position).setSelectedVariantValue(categories.get(index).getName());
                // Redraws all rows so the price text, discount line and layout choice are
                // recomputed from the new variant values.
                notifyDataSetChanged();

            }
        });
        // Shown through the Activity's platform fragment manager under the adapter's TAG.
        searchableListDialog.show(((Activity) mContext).getFragmentManager(), TAG);


    }

    /**
     * Looks up every child view once per inflated row so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtProductName;
        private final AppCompatRatingBar productRatingBar;
        public ImageView imgProduct;
        private final ProgressBar progressBar;
        private final TextView txtNetAmount, txtAmount, txtDiscount, txtNetAmount1, txtAmount1;
        private final LinearLayout btnAddToCart, layoutAddToCart, layoutCart;
        private final ImageView imgRemove, imgAdd;
        private final TextView txtQty;
        private final LinearLayout priceLayoutVertical, priceLayoutHorizontal;
        private final TextView txtVariantCount;
        private final TextView txtLabel;
        private final CardView cardView;
        private final LinearLayout layoutVariantOne;
        private final TextView txtVariantOneName;
        private final EditText spinnerVariantOne;

        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardView);
            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            productRatingBar = (AppCompatRatingBar) view.findViewById(R.id.product_rating);
            imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            txtNetAmount = (TextView) view.findViewById(R.id.txtNetAmount);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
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
            txtVariantCount = view.findViewById(R.id.txtVariantCount);
            txtLabel = view.findViewById(R.id.txtLabel);
            layoutVariantOne = view.findViewById(R.id.layoutVariantOne);
            txtVariantOneName = view.findViewById(R.id.txtVariantOneName);
            spinnerVariantOne = view.findViewById(R.id.spinnerVariantOne);
        }
    }

    /**
     * Builds the add-to-cart event from what the row displays: the product name serves as both
     * item id and name, and the price is parsed from the price text; for example "Starts At USD
     * 1,299.50" with currency "USD" becomes 1299.5.
     */
    private void googleAddtoCartEvent(MyViewHolder holder) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, holder.txtProductName.getText().toString());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, holder.txtProductName.getText().toString());
        // The "Starts At" prefix and grouping commas are removed before parsing; text that is
        // still not a plain number leaves the price out of the event.
        try {
            item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(holder.txtNetAmount.getText().toString().replace(session.getCurrencyCode(),"").replace("Starts At", "").replace(",", "").trim()));
        } catch (NumberFormatException e) {
            Log.w(TAG, "Price not parsed for analytics: " + e.getMessage());
        }
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        // Records the new total from the quantity text, so going from 2 to 3 logs quantity 3, not
        // 1.
        item.putLong(FirebaseAnalytics.Param.QUANTITY, Integer.valueOf(holder.txtQty.getText().toString()));
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, param);
    }

    /**
     * Builds the remove event from the list entry at the bound position, with quantity fixed at 1
     * and the price taken from the net price with the currency code removed.
     */
    private void googleRemoveCartEvent(int position) {

        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, productList.get(position).getId());
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, productList.get(position).getName());
        item.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(productList.get(position).getNetprice().replace(session.getCurrencyCode(),"")));
        item.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        item.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        Bundle param = new Bundle();
        param.putBundle(FirebaseAnalytics.Param.ITEMS, item);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, param);
    }

    /**
     * Opens a bottom dialog that cannot be dismissed by tapping outside, so it closes only through
     * Save or Cancel.
     */
    private void displayQuantityDialog(final MyViewHolder holder, final Product product) {
        View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_enter_quantity, null);
        final EditText inputQuantity = (EditText) dialogView.findViewById(R.id.inputQuantity);
        final Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
        final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(dialogView))
                .setExpanded(false)
                .create();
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
                // Accepts only a positive integer; empty or zero input closes the dialog and
                // changes nothing. Unlike the stepper, the quantity text is updated before the
                // request is sent, so "5" shows at once and posts quantity 5.
                if (!TextUtils.isEmpty(inputQuantity.getText()) && Integer.parseInt(inputQuantity.getText().toString()) > 0) {
                    holder.txtQty.setText(inputQuantity.getText());
                    addProductToCart(holder, inputQuantity.getText().toString(), product.getId(), product.getVariantId());

                }
            }
        });

    }

}
