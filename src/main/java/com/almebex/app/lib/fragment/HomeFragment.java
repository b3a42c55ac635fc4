/*
 * Builds the store home screen from a single Volley POST and shows or hides each section depending
 * on what the response contains. onCreate makes the progress dialog and toast helper, and
 * onCreateView wires up every view and RecyclerView. After both have run, the host calls
 * getHomeData, whose response handler clears the shared lists, refills them from JSON and notifies
 * the adapters. The host must also set session, db, listener, productAdapter and
 * categoryProductAdapter beforehand, because getHomeData and the scroll listener dereference them
 * but this class never assigns them. A coupon countdown, a one-time popup image and auto-scrolling
 * pagers run alongside the data, and onPause, onResume and onDestroyView stop or restart them.
 */
package com.almebex.app.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.AddProductReviewActivity;
import com.almebex.app.lib.adapter.BannerAdapter;
import com.almebex.app.lib.adapter.CategoryProductAdapter;
import com.almebex.app.lib.adapter.GridCategoryAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.adapter.ImageViewPagerAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ImagePopup;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.view.LoopingViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Log tag for the home request and its response, error and price/id debug lines.
     */
    private static final String TAG = "HomeFragment";

    /**
     * Rebuilt on every successful response that has sliders, so it always wraps the current
     * imagesList.
     */
    public ImageViewPagerAdapter imageViewPagerAdapter;
    private BannerAdapter bannerAdapter;
    private BannerAdapter bottomBannerAdapter;
    private ProgressDialog pDialog;
    public Context mContext;
    /**
     * Slider entries filled from "sliders". Like the other lists below, it is cleared at the start
     * of each successful response, so repeated getHomeData calls replace the data rather than
     * append to it.
     */
    public ArrayList<Masters> imagesList = new ArrayList<>();
    /**
     * Top banners. BannerAdapter holds this same list instance, so the code clears and refills it
     * in place and never reassigns it.
     */
    public ArrayList<Masters> bannerList = new ArrayList<>();
    /**
     * Banners whose display_position is "bottom". Shared with bottomBannerAdapter in the same way
     * bannerList is shared with bannerAdapter.
     */
    public ArrayList<Masters> bottomBannerList = new ArrayList<>();
    /**
     * Category grid entries, used only when the session is not in category-with-products mode.
     * Shared with categoryAdapter.
     */
    public ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Every parsed featured product. The adapter may show only a prefix of it, which
     * onScrolledToBottom extends in steps of 50.
     */
    public ArrayList<Product> productList = new ArrayList<>();
    /**
     * Categories that each carry their own product list, used in category-with-products mode and
     * read through categoryProductAdapter.
     */
    public ArrayList<Category> categoryProductList = new ArrayList<>();
    public LoopingViewPager sliderViewPager;
    /**
     * categoryProductRecyclerView gets a layout manager here but no adapter; it is shown through
     * categoryProductAdapter, which the host supplies.
     */
    public RecyclerView bannerRecyclerView,categoryRecyclerView, productRecyclerView, categoryProductRecyclerView, bottomBannerRecyclerView;
    private LinearLayout dataLayout, sliderLayout, bannerLayout, categoryLayout, productLayout, categoryProductLayout;
    private LinearLayout bottomBannerLayout;

    /**
     * Assigned by the host, not by this class. onScrolledToBottom and the product branch of the
     * response read its item count and call dataSetChanged, so it must be set before data arrives.
     */
    public GridProductAdapter productAdapter;
    public CategoryProductAdapter categoryProductAdapter;
    private NestedScrollView nestedScrollView;
    /**
     * Receives slider clicks forwarded from imageViewPagerAdapter, and must be set before a slider
     * page is tapped.
     */
    public CustomItemClickListener listener;
    public WormDotsIndicator wormDotsIndicator;
    /**
     * Source of cart, currency, address and token values for the request parameters. It is also
     * written to when the server reports the customer as unauthorized.
     */
    public SessionManager session;
    /**
     * Local user store that is emptied when the response reports is_authorized_customer as false.
     */
    public SQLiteHandler db;

    private LinearLayout htmlLayout, welcomehtmlLayout;
    private AdvancedWebView htmlHomePage, welcomehtmlHomePage;

    private LinearLayout couponLayout;
    /**
     * Only one coupon countdown runs at a time: setTimeMiliseconds cancels the old one, and
     * onDestroyView cancels it and nulls the field.
     */
    private CountDownTimer mCountDownTimer;
    private TextView txtTimer;

    private TextView txtCouponTitle, txtCouponShortDescription, txtCouponCode;
    /**
     * Copied from the last coupon_info_timer entry so that showCouponDialog can rebuild the dialog
     * later without the JSON.
     */
    private String couponTitle, couponDescription, couponCode, couponTerms;

    /**
     * Sent as customer_id and passed to the review screen. It stays "0" unless the host changes
     * it.
     */
    public String customerId = "0";
    private RelativeLayout bottomProductReviewLayout, btnSubmitReview;
    private ToastManager toastManager;
    private ImageView imgClose, imgProduct;
    private TextView txtProductName;
    /**
     * Unrated ordered products gathered from unrated_orders; only the first one is shown in the
     * review prompt.
     */
    private ArrayList<Product> ratProductsList = new ArrayList<>();

    /**
     * Set from getHomeData's websiteUrl before the request is sent, then reused by the review
     * intent, the popup image and as the permitted hostname for web views.
     */
    private String webUrl = "";
    private GridCategoryAdapter categoryAdapter;
    public TextView txtProductHeading;

    private LoopingViewPager clientViewPager;
    private LinearLayout clientLayout;

    /**
     * Client logo pages, filled only for one particular store id; each entry's id holds the logo's
     * tag.
     */
    public ArrayList<Masters> clientImagesList = new ArrayList<>();

    /**
     * Sent as google_device_id; a null value is sent as an empty string.
     */
    public String regId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext, pDialog and toastManager are created here, before any view exists, so
        // getHomeData can show the dialog as soon as the host calls it.
        super.onCreate(savedInstanceState);
        // Holds the hosting Activity and is later cast to Activity for finish() and transition
        // animations, so the fragment must be attached to an Activity.
        mContext = getActivity();
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        sliderLayout = (LinearLayout) view.findViewById(R.id.sliderLayout);
        bannerLayout = (LinearLayout) view.findViewById(R.id.bannerLayout);
        bottomBannerLayout = (LinearLayout) view.findViewById(R.id.bannerBottomLayout);
        categoryLayout = (LinearLayout) view.findViewById(R.id.categoryLayout);
        productLayout = (LinearLayout) view.findViewById(R.id.productLayout);
        categoryProductLayout = (LinearLayout) view.findViewById(R.id.categoryProductLayout);

        sliderViewPager = (LoopingViewPager) view.findViewById(R.id.sliderViewPager);
        wormDotsIndicator = (WormDotsIndicator) view.findViewById(R.id.wormDotsIndicator);
        // Turning off clip-to-padding lets the padding set once slider data arrives reveal the
        // edges of neighbouring pages.
        sliderViewPager.setClipToPadding(false);

        bannerRecyclerView = (RecyclerView) view.findViewById(R.id.bannerRecyclerView);
        bannerAdapter = new BannerAdapter(mContext, bannerList);
        // The item count changes with each response, so fixed size is off.
        bannerRecyclerView.setHasFixedSize(false);
        GridLayoutManager bannerLayoutManager = new GridLayoutManager(mContext, 1);
        bannerRecyclerView.setLayoutManager(bannerLayoutManager);
        // One column with 8dp gaps between items and no extra edge spacing.
        bannerRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        // Nested scrolling is disabled here because the outer NestedScrollView does all the
        // scrolling.
        bannerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bannerRecyclerView.setNestedScrollingEnabled(false);
        // Wraps the adapter so that items fade in over 500 ms. setFirstOnly(true) limits the
        // animation to each position's first appearance, not every rebind.
        AlphaInAnimationAdapter bannerScaleAdapter = new AlphaInAnimationAdapter(bannerAdapter);
        bannerScaleAdapter.setDuration(500);
        bannerScaleAdapter.setFirstOnly(true);
        bannerRecyclerView.setAdapter(bannerScaleAdapter);

        // Bottom banners use the same one-column, 8dp, fade-in setup as the top banners, but with
        // their own list and adapter.
        bottomBannerRecyclerView = (RecyclerView) view.findViewById(R.id.bannerBottomRecyclerView);
        bottomBannerAdapter = new BannerAdapter(mContext, bottomBannerList);
        GridLayoutManager bottomBannerLayoutManager = new GridLayoutManager(mContext, 1);
        bottomBannerRecyclerView.setHasFixedSize(false);
        bottomBannerRecyclerView.setLayoutManager(bottomBannerLayoutManager);
        bottomBannerRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        bottomBannerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bottomBannerRecyclerView.setNestedScrollingEnabled(false);
        AlphaInAnimationAdapter bottomBannerScaleAdapter = new AlphaInAnimationAdapter(bottomBannerAdapter);
        bottomBannerScaleAdapter.setDuration(500);
        bottomBannerScaleAdapter.setFirstOnly(true);
        bottomBannerRecyclerView.setAdapter(bottomBannerScaleAdapter);

        // Layout only; the category-with-products branch of the response expects
        // categoryProductAdapter to be attached to this list.
        categoryProductRecyclerView = (RecyclerView) view.findViewById(R.id.categoryProductRecyclerView);
        categoryProductRecyclerView.setHasFixedSize(false);
        GridLayoutManager categoryProductLayoutManager =  new GridLayoutManager(mContext, 1);
        categoryProductRecyclerView.setLayoutManager(categoryProductLayoutManager);
        categoryProductRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        categoryProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryProductRecyclerView.setNestedScrollingEnabled(false);

        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);
        // Built over the shared categoryList, so notifyDataSetChanged after refilling the list is
        // enough to update the grid.
        categoryAdapter = new GridCategoryAdapter(mContext, categoryList, 0, 0);
        categoryRecyclerView.setHasFixedSize(false);
        // No layout manager is set in code, so the category grid gets its layout from the inflated
        // XML, or from nowhere if the XML sets none.
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setNestedScrollingEnabled(false);
        AlphaInAnimationAdapter categoryScaleAdapter = new AlphaInAnimationAdapter(categoryAdapter);
        categoryScaleAdapter.setDuration(500);
        categoryScaleAdapter.setFirstOnly(true);
        categoryRecyclerView.setAdapter(categoryScaleAdapter);

        txtProductHeading = (TextView) view.findViewById(R.id.txtProductHeading);

        productRecyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);
        productRecyclerView.setHasFixedSize(false);
        // Products show two per row. Auto-measure lets the grid size itself to its full content
        // inside the scroll view.
        RecyclerView.LayoutManager layoutManager =  new GridLayoutManager(mContext, 2);
        layoutManager.setAutoMeasureEnabled(true);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), false));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.setNestedScrollingEnabled(false);

        // Paging of products is driven by the outer scroll view, because the product grid itself
        // does not scroll.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // canScrollVertically with a positive direction is false once no more content lies
                // below; View.FOCUS_DOWN is a positive int. Every scroll event at the bottom
                // triggers a load, and onScrolledToBottom does nothing once all products are
                // shown.
                if (!nestedScrollView.canScrollVertically(View.FOCUS_DOWN)) {
                    // Scrolled to bottom.
                    onScrolledToBottom();
                }
            }
        });

        htmlLayout = (LinearLayout) view.findViewById(R.id.htmlLayout);
        htmlHomePage = (AdvancedWebView) view.findViewById(R.id.htmlHomePage);

        welcomehtmlLayout = (LinearLayout) view.findViewById(R.id.welcomehtmlLayout);
        welcomehtmlHomePage = (AdvancedWebView) view.findViewById(R.id.welcomehtmlHomePage);

        couponLayout = (LinearLayout) view.findViewById(R.id.couponLayout);
        // The coupon banner opens a dialog filled from the coupon fields that the response stored.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCouponDialog();
            }
        });
        txtTimer = (TextView) view.findViewById(R.id.txtTimer);
        txtCouponTitle = (TextView) view.findViewById(R.id.txtCouponTitle);
        txtCouponCode = (TextView) view.findViewById(R.id.txtCouponCode);
        txtCouponShortDescription = (TextView) view.findViewById(R.id.txtCouponShortDescription);

        bottomProductReviewLayout = (RelativeLayout) view.findViewById(R.id.bottomProductReviewLayout);
        btnSubmitReview = (RelativeLayout) view.findViewById(R.id.btnSubmitReview);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
        txtProductName = (TextView) view.findViewById(R.id.txtProductName);

        // Opens the review screen with the customer, cart session, currency, store URL and address
        // from the session, and slides it up from the bottom.
        btnSubmitReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddProductReviewActivity.class);
                intent.putExtra("customerId", customerId);
                intent.putExtra("sessionId", session.getCartSessionId());
                intent.putExtra("currencyId", session.getCurrencyId());
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("storeAddressId", session.getAddressID());
                startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

        // Hides the review prompt for this view only; nothing is stored, so the next response
        // handling decides its visibility again.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomProductReviewLayout.setVisibility(View.GONE);
            }
        });

        // The client logo pager uses clip-to-padding off for the same reason as the slider, which
        // lets its large side padding show neighbouring logos.
        clientLayout = (LinearLayout) view.findViewById(R.id.clientLayout);
        clientViewPager = (LoopingViewPager) view.findViewById(R.id.clientViewPager);
        clientViewPager.setClipToPadding(false);

        return view;
    }

    /**
     * Reveals up to 50 more products each time the bottom is reached. It rebuilds a prefix of
     * productList rather than appending. For example, with 120 products and 50 shown, the
     * difference of 70 is at least 50, so last becomes 100. On the next call the difference of 20
     * gives last = 120, and after that the guard is false.
     */
    private void onScrolledToBottom() {
        // The adapter's item count stands for how many products are currently shown, so the method
        // does nothing once it reaches productList.size().
        if (productAdapter.getItemCount() < productList.size()) {
            ArrayList<Product> mList = new ArrayList<>();
            int last;
            // In the else branch the sum reduces to productList.size(), so last never goes past
            // the end of the list.
            if (productList.size() - productAdapter.getItemCount() >= 50) {
                last = productAdapter.getItemCount() + 50;
            } else {
                last = productAdapter.getItemCount() + (productList.size() - productAdapter.getItemCount());
            }

            // The new list always starts from index 0, so items already shown are included again
            // and the adapter receives the full prefix.
            for(int i = 0; i < last; i++) {
                mList.add(productList.get(i));
            }
            // dataSetChanged takes the replacement list; the full productList stays intact for
            // later steps.
            productAdapter.dataSetChanged(mList);
        }
    }

    /**
     * function to make Http request for getting home data.
     */
    public void getHomeData(final String webServiceUrl, final String storeDomainName, final String websiteUrl, final String storeId, final String appToken) {

        // Stored before the request so that click handlers and web views created from this
        // response use the same site URL.
        webUrl = websiteUrl;

        // The dialog is dismissed at the start of both the success and the error callbacks, so it
        // closes before any parsing or error message.
        showDialog();
        // Tag used to cancel the request
        String cancel_req_tag = "req_login";
        // POST to the caller's web service; the form fields come from getParams below. The tag
        // passed with addToRequestQueue lets the queue cancel this request as a group.
        StringRequest strReq = new StringRequest(Request.Method.POST, webServiceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d(TAG, "Home Response: " + response.toString());

                // Hidden before parsing, so a JSON failure later still leaves the dialog closed.
                hideDialog();

                try {
                    // Expected shape: {"response":[{"status":...,"errormsg":...}],"data":[{...}]}.
                    // Only the first element of each array is read, and a missing key throws
                    // JSONException, which the outer catch turns into a warning toast.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject response_object = responseArray.getJSONObject(0);
                    String status = response_object.getString("status");

                    // Any status other than the string "1" is treated as a request failure and its
                    // errormsg is shown.
                    if(status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        // success separates a usable home payload from a server message.
                        // is_authorized_customer is read before either case and can end the
                        // session on its own.
                        Boolean success = dataObject.getBoolean("success");
                        boolean isAuthorizedCustomer = dataObject.getBoolean("is_authorized_customer");
                        String welcomeMessage = "";
                        // An unauthorized customer is logged out: manager flags and login are
                        // cleared, saved users are deleted and the cart counters are reset. A
                        // fresh cart session id is then generated and the home activity restarts.
                        if (!isAuthorizedCustomer) {
                            session.setAccountManager(false);
                            session.setLoggedInAsAccountManager(false);
                            session.setManagerId("");
                            session.setManagerName("");
                            session.setManagerEmail("");
                            session.setLogin(false);
                            /**
                             * Remove saved user information
                             */
                            db.deleteUsers();
                            /**
                             * Clearing cart session data
                             */
                            session.setCartSessionId("");
                            // Cart count, notification count and order id are reset to the string
                            // "0" rather than emptied, matching the defaults used elsewhere in the
                            // session.
                            session.setCartCount("0");
                            session.setNotificationCount("0");
                            session.setCartOrderId("0");
                            session.setAppMobileToken("");
                            /**
                             * refresh session id
                             */
                            session.setCartSessionId(new BigInteger(160, new SecureRandom()).toString(32));
                            /**
                             * Launching the home activity
                             */
                            try {
                                // The activity is looked up by name under the app's package, so
                                // this works only if a class exists at
                                // <package>.activity.HomeActivity; otherwise the stack trace is
                                // printed and nothing is launched. Parsing continues after the
                                // launch because there is no return.
                                String className = mContext.getPackageName() + ".activity.HomeActivity";
                                Class<?> c = Class.forName(className);
                                Intent i = new Intent(mContext, c);
                                ((Activity) mContext).finish();
                                startActivity(i);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        /**
                         * clear all the data before saving it
                         */
                        imagesList.clear();
                        // Lists are cleared before the success check. A response with success
                        // false therefore empties them but sends no adapter notifications.
                        bannerList.clear();
                        bottomBannerList.clear();
                        categoryList.clear();
                        productList.clear();
                        categoryProductList.clear();
                        ratProductsList.clear();
                        clientImagesList.clear();
                        // When success is false, the data layout is hidden and the server's
                        // message is shown instead of any section.
                        if(success){
                            JSONArray sliderListArray = dataObject.getJSONArray("sliders");
                            // With no sliders the whole slider section is hidden and the previous
                            // adapter stays attached.
                            if(sliderListArray.length()>0) {
                                for (int i = 0; i < sliderListArray.length(); i++) {
                                    JSONObject sliderObject = sliderListArray.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setImgUrl(sliderObject.getString("medium_image_url"));
                                    masters.setId(sliderObject.getString("id"));
                                    masters.setCategoryId(sliderObject.getString("category_id"));
                                    masters.setProductId(sliderObject.getString("product_id"));
                                    masters.setPageSlug(sliderObject.getString("page_slug"));
                                    masters.setHasChild(sliderObject.getBoolean("is_children"));
                                    imagesList.add(masters);
                                }
                                Log.d(TAG, String.valueOf(imagesList.size()));

                                // Each slide keeps its category, product and page-slug targets,
                                // and taps are passed unchanged to the host's listener with the
                                // slide position.
                                imageViewPagerAdapter = new ImageViewPagerAdapter(mContext, imagesList, false, false, false, new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        listener.onItemClick(v, position);
                                    }
                                });
                                // 4dp horizontal and 8dp vertical padding. With clip-to-padding
                                // off, this leaves a small strip of the neighbouring slides
                                // visible.
                                sliderViewPager.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
                                sliderViewPager.setAdapter(imageViewPagerAdapter);
                                // The dots indicator is rebound to the pager after the new adapter
                                // is set so that it counts the new pages.
                                wormDotsIndicator.setViewPager(sliderViewPager);
                                sliderLayout.setVisibility(View.VISIBLE);
                            }else{
                                sliderLayout.setVisibility(View.GONE);
                            }


                            // Each banner goes to exactly one of the two banner lists, so the top
                            // and bottom counts add up to the array length.
                            JSONArray bannerListArray = dataObject.getJSONArray("home_banners");
                            if(bannerListArray.length()>0) {
                                for (int i = 0; i < bannerListArray.length(); i++) {
                                    JSONObject bannerObject = bannerListArray.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setImgUrl(bannerObject.getString("medium_image_url"));
                                    masters.setId(bannerObject.getString("id"));
                                    masters.setCategoryId(bannerObject.getString("category_id"));
                                    masters.setProductId(bannerObject.getString("product_id"));
                                    masters.setType(bannerObject.getString("banner_type"));
                                    masters.setAutoplay(bannerObject.getBoolean("is_autoplay_video"));
                                    masters.setLinkUrl(bannerObject.getString("link_url"));
                                    masters.setPageSlug(bannerObject.getString("page_slug"));
                                    masters.setHasChild(bannerObject.getBoolean("is_children"));

                                    // Default is top. The banner moves to the bottom only when
                                    // display_position is present, non-null and exactly "bottom";
                                    // any other value, such as "top" or "middle", keeps it at the
                                    // top.
                                    Boolean displayPosition = true;
                                    if (bannerObject.has("display_position") && !bannerObject.isNull("display_position")) {
                                        displayPosition = !bannerObject.getString("display_position").equals("bottom");
                                    }

                                    if (displayPosition) {
                                        bannerList.add(masters);
                                    } else {
                                        bottomBannerList.add(masters);
                                    }

                                }

                                // Each banner section is shown only when it received items. If
                                // every banner is a bottom banner, the top section is hidden.
                                if (!bannerList.isEmpty()) {
                                    bannerAdapter.notifyDataSetChanged();
                                    bannerLayout.setVisibility(View.VISIBLE);
                                } else {
                                    bannerLayout.setVisibility(View.GONE);
                                }

                                if (!bottomBannerList.isEmpty()) {
                                    bottomBannerAdapter.notifyDataSetChanged();
                                    bottomBannerLayout.setVisibility(View.VISIBLE);
                                } else {
                                    bottomBannerLayout.setVisibility(View.GONE);
                                }

                            }else{
                                bannerLayout.setVisibility(View.GONE);
                                bottomBannerLayout.setVisibility(View.GONE);
                            }

                            // The session flag chooses the layout: either a list of categories
                            // each with its own products, or a category grid plus one flat product
                            // grid. The sections of the unused mode are hidden.
                            if(session.isCategoryWithProducts()){

                                productLayout.setVisibility(View.GONE);
                                categoryLayout.setVisibility(View.GONE);

                                // Every category here must have id, category_name and a products
                                // array, and every product the same keys as in the flat list
                                // below.
                                JSONArray categoryProductArray = dataObject.getJSONArray("category_products");
                                if(categoryProductArray.length()>0) {
                                    for (int i = 0; i < categoryProductArray.length(); i++) {

                                        // Each category is parsed in its own try, and a JSON error
                                        // returns from onResponse. That skips every later section
                                        // (HTML, coupon, review, popup, client logos), and
                                        // dataLayout is not made visible by this call.
                                        Category category;
                                        try {
                                            final JSONObject categoryObject = categoryProductArray.getJSONObject(i);
                                            category = new Category();
                                            // This local list shadows the field of the same name
                                            // only inside the try block; the add after the catch
                                            // targets the field, which holds Category objects.
                                            ArrayList<Product> categoryProductList = new ArrayList<>();

                                            JSONArray products = categoryObject.getJSONArray("products");
                                            for (int j = 0; j < products.length(); j++) {
                                                JSONObject productObject = products.getJSONObject(j);
                                                final Product product = new Product();
                                                product.setId(productObject.getString("id"));
                                                product.setName(productObject.getString("product_name"));
                                                product.setImgUrl(productObject.getString("medium_image_url"));
                                                product.setPrice(productObject.getString("product_price"));
                                                product.setDiscount(productObject.getString("discount_price"));
                                                product.setVariantInfo(productObject.getString("variant_count_text"));

                                                // Review count and average rating are optional and
                                                // default to "0" when missing or null. Every other
                                                // product key is required.
                                                String totalReviews = "0";
                                                if (productObject.has("total_reviews") && !productObject.isNull("total_reviews")) {
                                                    totalReviews = productObject.getString("total_reviews");
                                                }
                                                product.setTotalReviews(totalReviews);
                                                String avgRating = "0";
                                                if (productObject.has("average_rating") && !productObject.isNull("average_rating")) {
                                                    avgRating = productObject.getString("average_rating");
                                                }
                                                product.setAvgRating(avgRating);

                                                // Discount percent = discount_price * 100 /
                                                // product_price, formatted to two decimals in the
                                                // default locale. For example, a discount of 25 on a
                                                // price of 200 gives "12.50"; some locales print
                                                // "12,50". Zero or negative discounts give an empty
                                                // string.
                                                double discountPrice = productObject.getDouble("discount_price");
                                                if (discountPrice > 0) {
                                                    double singleProductDiscountPercent = (discountPrice * 100) / productObject.getDouble("product_price");
                                                    product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", singleProductDiscountPercent ));
                                                }else{
                                                    product.setDiscountPercent("");
                                                }
                                                product.setNetprice(productObject.getString("net_price"));
                                                // Label priority comes from overwrite order: the
                                                // custom tag beats New, New beats Popular, and
                                                // Popular beats Sold Out. A product that is out of
                                                // stock and new ends up labelled "New".
                                                product.setLabel("");
                                                if( productObject.getString("is_out_of_stock").equals("1")) {
                                                    product.setLabel("Sold Out");
                                                }
                                                if( productObject.getString("is_popular").equals("1")) {
                                                    product.setLabel("Popular");
                                                }
                                                if( productObject.getString("is_new").equals("1")) {
                                                    product.setLabel("New");
                                                }

                                                if( productObject.getString("is_custom_field_enabled").equals("1")) {
                                                    product.setLabel(productObject.getString("custom_tag"));
                                                }
                                                // The key spelling "product_varient_id" must match
                                                // the server's.
                                                product.setVariantId(productObject.getString("product_varient_id"));
                                                product.setGiftCard(productObject.getBoolean("is_gift_card"));

                                                // Variants use the same discount-percent rule as the
                                                // product. The variant marked show_as_main == "1"
                                                // supplies the product's selected variant value; if
                                                // several are marked, the last one wins.
                                                ArrayList<Variant> variantList = new ArrayList<Variant>();
                                                JSONArray optionValueArray = productObject.getJSONArray("option_value");
                                                for (int k = 0; k < optionValueArray.length(); k++) {
                                                    JSONObject optionValueObject = optionValueArray.getJSONObject(k);
                                                    final Variant variant = new Variant();
                                                    variant.setId(optionValueObject.getString("id"));
                                                    variant.setName(optionValueObject.getString("name"));
                                                    variant.setPrice(optionValueObject.getString("product_price"));
                                                    variant.setDiscount(optionValueObject.getString("discount_price"));
                                                    double variantDiscountPrice = optionValueObject.getDouble("discount_price");
                                                    if (variantDiscountPrice > 0) {
                                                        double singleProductDiscountPercent = (variantDiscountPrice * 100) / optionValueObject.getDouble("product_price");
                                                        variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", singleProductDiscountPercent));
                                                    }else{
                                                        variant.setDiscountPercent("");
                                                    }
                                                    variant.setNetprice(optionValueObject.getString("net_price"));
                                                    variant.setMain(optionValueObject.getString("show_as_main").equals("1"));

                                                    if(variant.isMain()){
                                                        product.setSelectedVariantValue(optionValueObject.getString("name"));
                                                    }

                                                    variantList.add(variant);
                                                }
                                                product.setVariantName(productObject.getString("option_name"));
                                                product.setVariantList(variantList);
                                                categoryProductList.add(product);
                                            }

                                            category.setId(categoryObject.getString("id"));
                                            category.setName(categoryObject.getString("category_name"));
                                            category.setProductsList(categoryProductList);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            toastManager.showWarningMessage("Json error: " + e.getMessage());
                                            return;
                                        }

                                        // Reached only when the try completed, so a fully parsed
                                        // category is always added.
                                        categoryProductList.add(category);
                                    }
                                    // The layout is shown before notifying, and both rely on the
                                    // host-supplied categoryProductAdapter reading the
                                    // categoryProductList field.
                                    categoryProductLayout.setVisibility(View.VISIBLE);
                                    categoryProductAdapter.notifyDataSetChanged();
                                }else{
                                    categoryProductLayout.setVisibility(View.GONE);
                                }

                            } else {

                                categoryProductLayout.setVisibility(View.GONE);

                                // Category grid entries need thumb_image_url, id, category_name
                                // and is_children.
                                JSONArray categoryArray = dataObject.getJSONArray("categories");
                                if(categoryArray.length()>0) {
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                                        final Category category = new Category();
                                        category.setImgUrl(categoryObject.getString("thumb_image_url"));
                                        category.setId(categoryObject.getString("id"));
                                        category.setName(categoryObject.getString("category_name"));
                                        category.setHasChild(categoryObject.getBoolean("is_children"));
                                        categoryList.add(category);
                                    }
                                    categoryAdapter.notifyDataSetChanged();
                                    categoryLayout.setVisibility(View.VISIBLE);
                                }else{
                                    categoryLayout.setVisibility(View.GONE);
                                }

                                // Flat featured products are parsed with the same field rules as
                                // the per-category products above.
                                JSONArray productListArray = dataObject.getJSONArray("products");
                                if(productListArray.length()>0) {
                                    for (int i = 0; i < productListArray.length(); i++) {
                                        JSONObject productObject = productListArray.getJSONObject(i);
                                        final Product product = new Product();
                                        product.setId(productObject.getString("id"));
                                        product.setName(productObject.getString("product_name"));
                                        product.setImgUrl(productObject.getString("medium_image_url"));
                                        product.setPrice(productObject.getString("product_price"));
                                        product.setDiscount(productObject.getString("discount_price"));
                                        product.setVariantInfo(productObject.getString("variant_count_text"));

                                        // Price and id are logged under suffixed tags (TAG + "pp"
                                        // and TAG + "pi").
                                        Log.d(TAG + "pp", productObject.getString("product_price"));

                                        String totalReviews = "0";
                                        if (productObject.has("total_reviews") && !productObject.isNull("total_reviews")) {
                                            totalReviews = productObject.getString("total_reviews");
                                        }
                                        product.setTotalReviews(totalReviews);
                                        String avgRating = "0";
                                        if (productObject.has("average_rating") && !productObject.isNull("average_rating")) {
                                            avgRating = productObject.getString("average_rating");
                                        }
                                        product.setAvgRating(avgRating);

                                        Log.d(TAG + "pi", productObject.getString("id"));

                                        // Same percent rule: for example, a 15 discount on a 60
                                        // price gives "25.00".
                                        double discountPrice = productObject.getDouble("discount_price");
                                        if (discountPrice > 0) {
                                            double singleProductDiscountPercent = (discountPrice * 100) / productObject.getDouble("product_price");
                                            product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", singleProductDiscountPercent ));
                                        }else{
                                            product.setDiscountPercent("");
                                        }

                                        product.setNetprice(productObject.getString("net_price"));
                                        // Cleared first so that a product with none of the flags
                                        // set ends up with an empty label.
                                        product.setLabel("");
                                        if( productObject.getString("is_out_of_stock").equals("1")) {
                                            product.setLabel("Sold Out");
                                        }
                                        if( productObject.getString("is_popular").equals("1")) {
                                            product.setLabel("Popular");
                                        }
                                        if( productObject.getString("is_new").equals("1")) {
                                            product.setLabel("New");
                                        }
                                        if( productObject.getString("is_custom_field_enabled").equals("1")) {
                                            product.setLabel(productObject.getString("custom_tag"));
                                        }
                                        product.setVariantId(productObject.getString("product_varient_id"));
                                        product.setGiftCard(productObject.getBoolean("is_gift_card"));

                                        // The same variant parsing as in category mode;
                                        // product.setSelectedVariantValue runs only for variants
                                        // flagged as main.
                                        ArrayList<Variant> variantList = new ArrayList<Variant>();
                                        JSONArray optionValueArray = productObject.getJSONArray("option_value");
                                        for (int j = 0; j < optionValueArray.length(); j++) {
                                            JSONObject optionValueObject = optionValueArray.getJSONObject(j);
                                            final Variant variant = new Variant();
                                            variant.setId(optionValueObject.getString("id"));
                                            variant.setName(optionValueObject.getString("name"));
                                            variant.setPrice(optionValueObject.getString("product_price"));
                                            variant.setDiscount(optionValueObject.getString("discount_price"));
                                            double variantDiscountPrice = optionValueObject.getDouble("discount_price");
                                            if (variantDiscountPrice > 0) {
                                                double singleProductDiscountPercent = (variantDiscountPrice * 100) / optionValueObject.getDouble("product_price");
                                                variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", singleProductDiscountPercent));
                                            }else{
                                                variant.setDiscountPercent("");
                                            }
                                            variant.setNetprice(optionValueObject.getString("net_price"));
                                            variant.setMain(optionValueObject.getString("show_as_main").equals("1"));

                                            if(variant.isMain()){
                                                product.setSelectedVariantValue(optionValueObject.getString("name"));
                                            }

                                            variantList.add(variant);
                                        }
                                        product.setVariantName(productObject.getString("option_name"));
                                        product.setVariantList(variantList);
                                        productList.add(product);
                                    }

                                    productLayout.setVisibility(View.VISIBLE);

                                    // Only the first 50 products are handed over at once, through
                                    // a subList view of productList; onScrolledToBottom reveals
                                    // the rest 50 at a time. With 50 or fewer, the adapter is
                                    // simply notified.
                                    if (productList.size() > 50) {
                                        productAdapter.dataSetChanged(productList.subList(0, 50));
                                    } else {
                                        productAdapter.notifyDataSetChanged();
                                    }


                                    // Only the featured-product title is read here, from the first
                                    // template_settings entry; the same array is read again later
                                    // for the popup image.
                                    JSONArray templateSettingsArray = dataObject.getJSONArray("template_settings");
                                    if(templateSettingsArray.length()>0) {
                                        JSONObject templateObject = templateSettingsArray.getJSONObject(0);
                                        String featuredProductTitle = templateObject.getString("featured_product_title");
                                        // An empty title hides the heading. A non-empty title only
                                        // sets the text and does not change visibility, so the
                                        // heading keeps whatever visibility it already had.
                                        if (featuredProductTitle.isEmpty()) {
                                            txtProductHeading.setVisibility(View.GONE);
                                        } else if (productList.size() > 0) {
                                            txtProductHeading.setText(templateObject.getString("featured_product_title"));
                                        } else {
                                            txtProductHeading.setVisibility(View.GONE);
                                        }
                                    }

                                }else{
                                    productLayout.setVisibility(View.GONE);
                                }
                            }

                            // Home page settings feed two optional HTML blocks:
                            // homepage_additional_text for htmlLayout and homepage_text for
                            // welcomehtmlLayout.
                            JSONArray homePageSettingsArray = dataObject.getJSONArray("home_page_settings");
                            if (homePageSettingsArray.length() > 0) {
                                JSONObject pageSettingsObject = homePageSettingsArray.getJSONObject(0);
                                String homePageAdditionalText = "";
                                try {
                                    // Encodes the string as ISO-8859-1 bytes and reads those bytes
                                    // back as UTF-8. Each character below 256 becomes one byte, so
                                    // text whose UTF-8 bytes were read one character per byte is
                                    // turned back into the intended characters. Both charsets are
                                    // always available, so the catch does not run in practice.
                                    homePageAdditionalText = new String(pageSettingsObject.getString("homepage_additional_text").getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Whitespace-only text counts as empty and hides the block.
                                if (!homePageAdditionalText.trim().isEmpty()) {
                                    String htmlHomePage =
                                            "<html><head>" +
                                                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
                                    // Base style: small grey body text, and images scaled down to
                                    // the column width with their aspect ratio kept.
                                    String style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                            "img{" +
                                            "display: inline;" +
                                            "height: auto;" +
                                            "max-width: 100%;" +
                                            "}</style>";

                                    // Two specific store ids replace the base style with the base
                                    // rules plus their own heading and layout CSS; other ids keep
                                    // the base style.
                                    if (storeId.equals("2881")) {
                                        style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                                "img{" +
                                                "display: inline;" +
                                                "height: auto;" +
                                                "max-width: 100%;" +
                                                "}</style>" +
                                                "<style>@import url('https://fonts.googleapis.com/css?family=Playfair+Display');h1, h2, h3{font-family: 'Playfair Display', serif;font-weight:400; color:#000000;text-transform: capitalize!important;}.hidden-xs, .btg { display:none} body { font-size: 14px;line-height:1.4 }.heading-main {text-align:center;}  </style>";
                                    }

                                    if (storeId.equals("3551")) {
                                        style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                                "img{" +
                                                "display: inline;" +
                                                "height: auto;" +
                                                "max-width: 100%;" +
                                                "}</style>" +
                                                "<style>h1, h2, h3, h4, h5, .h1, .h2, .h3, .h4, .h5 {font-family: 'Playfair Display', serif; font-weight:500;color: #c0945f}\n" +
                                                "h1, h2, h3 {color: #c0945f}\n" +
                                                ".col-4 {display: inline-block;vertical-align: top;width: 32.6%;text-align: center;}\n" +
                                                ".homepage_additional_text { text-align:center;}\n" +
                                                ".homepage_additional_text p { margin-bottom:2em;}\n" +
                                                ".home-ourvision {background: #f1f2f2; margin: 3rem 0; text-align:center;}\n" +
                                                ".visiontext {color: #000000; padding:1.5em 0;}\n" +
                                                ".img-responsive {max-width: 100%;height: auto;}\n" +
                                                ".text-center { text-align: center;}\n" +
                                                "img {margin:0 auto;}\n" +
                                                ".text-center { text-align: center;}\n" +
                                                ".py-5 {padding-top: 2rem;padding-bottom: 2rem; padding-left: 0.5em; padding-right: 0.5em;}\n" +
                                                " </style>";
                                    }


                                    // The page is built as a head (viewport meta and style)
                                    // followed by a body made of the server's HTML inserted as is.
                                    htmlHomePage = htmlHomePage + style + "</head>";
                                    htmlHomePage = htmlHomePage + "<body>";
                                    htmlHomePage = htmlHomePage
                                            + homePageAdditionalText;
                                    htmlHomePage = htmlHomePage + "</body>";

                                    htmlHomePage = htmlHomePage + "</html>";

                                    // The additional-text block is displayed only for these three
                                    // store ids; for every other store it stays hidden even when
                                    // text was sent.
                                    if (storeId.equals("2881") || storeId.equals("2940") || storeId.equals("3551")) {
                                        htmlLayout.setVisibility(View.VISIBLE);
                                        Log.d(TAG, htmlHomePage.toString());
                                        // HomeFragment.this is needed because the local String
                                        // htmlHomePage shadows the web view field of the same
                                        // name.
                                        loadWebView(HomeFragment.this.htmlHomePage, htmlHomePage, websiteUrl);
                                    } else {
                                        htmlLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    htmlLayout.setVisibility(View.GONE);
                                }


                                String homePageText = "";
                                try {
                                    // The same ISO-8859-1 to UTF-8 reinterpretation as above,
                                    // applied to the welcome text.
                                    homePageText = new String(pageSettingsObject.getString("homepage_text").getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // The welcome page uses the same base style, with its own extra
                                // CSS for two store ids.
                                if (!homePageText.trim().isEmpty()) {
                                    String welcomeHtmlHomePage =
                                            "<html><head>" +
                                                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
                                    String style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                            "img{" +
                                            "display: inline;" +
                                            "height: auto;" +
                                            "max-width: 100%;" +
                                            "}</style>";

                                    if (storeId.equals("2940")) {
                                        style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                                "img{" +
                                                "display: inline;" +
                                                "height: auto;" +
                                                "max-width: 100%;" +
                                                "}</style>" +
                                                "<style>.col-xs-6 {width: 50%; text-align:center; display: inline-flex;}  </style>";
                                    }

                                    if (storeId.equals("3551")) {
                                        style = "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}" +
                                                "img{" +
                                                "display: inline;" +
                                                "height: auto;" +
                                                "max-width: 100%;" +
                                                "}</style>" +
                                                "<style>@import url('https://fonts.googleapis.com/css2?family=Playfair+Display:wght@500&display=swap');\n" +
                                                "h1, h2, h3, h4, h5, .h1, .h2, .h3, .h4, .h5 {font-family: 'Playfair Display', serif; font-weight:500;}\n" +
                                                "h1, h2, h3 {color: #c0945f;}\n" +
                                                ".about {padding: 1rem 2rem !important;}\n" +
                                                ".about .h4,.about h4 {font-size: 1.5rem;margin-bottom: .5rem;}\n" +
                                                ".ancient-ayur {text-align: center;background: #ffeac8;padding: 2rem 1.5rem 1.5rem 1.5rem !important;}\n" +
                                                ".ancient-ayur h4 {margin-bottom: .5rem;color: #d7a360 !important;}\n" +
                                                "a.small { color:#000;}\n" +
                                                " </style>";
                                    }


                                    welcomeHtmlHomePage = welcomeHtmlHomePage + style + "</head>";
                                    welcomeHtmlHomePage = welcomeHtmlHomePage + "<body>";
                                    welcomeHtmlHomePage = welcomeHtmlHomePage
                                            + homePageText;
                                    welcomeHtmlHomePage = welcomeHtmlHomePage + "</body>";

                                    welcomeHtmlHomePage = welcomeHtmlHomePage + "</html>";

                                    // The welcome block is displayed only for one store id, even
                                    // when other ids have their styles prepared above.
                                    if (storeId.equals("2940")) {
                                        welcomehtmlLayout.setVisibility(View.VISIBLE);
                                        loadWebView(welcomehtmlHomePage, welcomeHtmlHomePage, websiteUrl);
                                    } else {
                                        welcomehtmlLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    welcomehtmlLayout.setVisibility(View.GONE);
                                }
                            } else {
                                htmlLayout.setVisibility(View.GONE);
                                welcomehtmlLayout.setVisibility(View.GONE);
                            }

                            // Only the first coupon entry is used. Its fields are stored for the
                            // dialog, and its remaining time starts a countdown that hides the
                            // coupon when it ends.
                            JSONArray couponInfoTimerArray = dataObject.getJSONArray("coupon_info_timer");
                            if(couponInfoTimerArray.length()>0) {

                                JSONObject couponObject = couponInfoTimerArray.getJSONObject(0);

                                couponTitle = couponObject.getString("coupon_title");
                                couponDescription = couponObject.getString("short_description");
                                couponTerms = couponObject.getString("terms_and_conditions");
                                couponCode = couponObject.getString("coupon_code");
                                txtCouponCode.setText(couponCode);
                                txtCouponTitle.setText(couponTitle);
                                txtCouponShortDescription.setText(couponDescription);

                                // Remaining coupon time in milliseconds, read with the key
                                // spelling the server uses.
                                long timeDiff = couponObject.getLong("time_difference_miliseconds");
                                // Replaces any countdown from an earlier response, so reloading
                                // does not leave two timers writing to txtTimer.
                                setTimeMiliseconds(timeDiff);

                                couponLayout.setVisibility(View.VISIBLE);

                            }else{
                                couponLayout.setVisibility(View.GONE);
                            }

                            // unrated_orders.orders.products must exist even when empty, otherwise
                            // the JSONException catch ends processing here.
                            JSONObject unratedOrdersObject = dataObject.getJSONObject("unrated_orders");
                            JSONObject ordersObject = unratedOrdersObject.getJSONObject("orders");
                            JSONArray ratedProductArray = ordersObject.getJSONArray("products");
                            // The prompt is set to GONE in both branches here, so the collected
                            // products and the first product's name and image are prepared while
                            // the prompt stays hidden.
                            if(ratedProductArray.length()>0) {
                                bottomProductReviewLayout.setVisibility(View.GONE);
                                for (int i = 0; i < ratedProductArray.length(); i++) {

                                    Product product = new Product();

                                    JSONObject unRatedproductObject = ratedProductArray.getJSONObject(i);
                                    product.setId(unRatedproductObject.getString("product_id"));
                                    product.setOrderProductId(unRatedproductObject.getString("id"));
                                    product.setName(unRatedproductObject.getString("product_name"));
                                    product.setImgUrl(unRatedproductObject.getString("medium_image"));

                                    // Only the first unrated product fills the prompt's name and
                                    // image.
                                    if(i==0) {
                                        txtProductName.setText(unRatedproductObject.getString("product_name"));

                                        // Picasso is skipped for an empty URL; both callbacks are
                                        // empty, so a failed load leaves the image view as it was.
                                        if(!unRatedproductObject.getString("medium_image").isEmpty()) {
                                            Picasso.get()
                                                    .load(unRatedproductObject.getString("medium_image"))
                                                    .into(imgProduct, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                        }
                                                    });
                                        }

                                    }

                                    // Every unrated product is kept in ratProductsList, including
                                    // the first one.
                                    ratProductsList.add(product);
                                }

                            }else{
                                bottomProductReviewLayout.setVisibility(View.GONE);
                            }


                            // The popup image and link come from the first template_settings
                            // entry, and an empty popup_image shows nothing.
                            JSONArray templateSettingsArray = dataObject.getJSONArray("template_settings");
                            if(templateSettingsArray.length()>0) {

                                JSONObject templateSettingsObject = templateSettingsArray.getJSONObject(0);

                                String popupImage = templateSettingsObject.getString("popup_image");
                                String popupLink = templateSettingsObject.getString("popup_link");

                                if (!popupImage.isEmpty()) {
                                    showPopUpImage(popupImage, popupLink);
                                }
                            }

                            // Client logos are read only for one store id; "client_logos" is not
                            // looked up for any other store.
                            if (storeId.equals("3750")) {
                                JSONArray clientImageListArray = dataObject.getJSONArray("client_logos");
                                if(clientImageListArray.length()>0) {
                                    for (int i = 0; i < clientImageListArray.length(); i++) {
                                        JSONObject clientImageObject = clientImageListArray.getJSONObject(i);
                                        Masters masters = new Masters();
                                        masters.setImgUrl(clientImageObject.getString("thumb_image"));
                                        // The id slot holds the logo's tag, which the click
                                        // handler later uses as the product filter. Category,
                                        // product and page slug are fixed to "0".
                                        masters.setId(clientImageObject.getString("tag"));
                                        masters.setCategoryId("0");
                                        masters.setProductId("0");
                                        masters.setPageSlug("0");
                                        masters.setHasChild(false);
                                        clientImagesList.add(masters);
                                    }

                                    // The true flag differs from the slider adapter's arguments.
                                    // Taps open the product list filtered by the logo's tag.
                                    ImageViewPagerAdapter mImageViewPagerAdapter = new ImageViewPagerAdapter(mContext, clientImagesList, true, false, false, new CustomItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                            // Logos with an empty tag do nothing when tapped.
                                            if (!clientImagesList.get(position).getId().isEmpty()) {
                                                try {
                                                    // Like HomeActivity, ProductListActivity is loaded
                                                    // by class name under the app package; a missing
                                                    // class only prints a stack trace.
                                                    String className = mContext.getPackageName() + ".activity.ProductListActivity";
                                                    Class<?> c = Class.forName(className);
                                                    Intent i = new Intent(mContext, c);
                                                    i.putExtra("clientTag", clientImagesList.get(position).getId());
                                                    mContext.startActivity(i);
                                                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    // 160dp side padding with clip-to-padding off makes the
                                    // centred logo narrow and shows neighbours on both sides;
                                    // keeping 3 pages offscreen on each side keeps those
                                    // neighbours built.
                                    clientViewPager.setOffscreenPageLimit(3);
                                    clientViewPager.setPadding(dpToPx(160), dpToPx(8), dpToPx(160), dpToPx(8));
                                    clientViewPager.setAdapter(mImageViewPagerAdapter);
                                    // Auto-scroll moves every 1000 ms; it is paused in onPause and
                                    // resumed in onResume.
                                    clientViewPager.setInterval(1000);
                                    clientLayout.setVisibility(View.VISIBLE);
                                }else{
                                    clientLayout.setVisibility(View.GONE);
                                }
                            } else {
                                clientLayout.setVisibility(View.GONE);
                            }

                            // Shown only after all sections parsed, so any JSON error above leaves
                            // it in its previous state.
                            dataLayout.setVisibility(View.VISIBLE);

                        }else{
                            dataLayout.setVisibility(View.GONE);
                            String message = dataObject.getString("message");
                            toastManager.showInfoMessage(message);
                        }
                    }else{
                        // Status failure: the server's errormsg is shown, and neither the lists
                        // nor the layouts are touched.
                        String errMsg = response_object.getString("errormsg");
                        toastManager.showErrorMessage(errMsg);
                    }

                } catch (JSONException e) {
                    // Any missing key or wrong type anywhere in the payload ends processing at
                    // that point. Sections parsed before the error keep their new state.
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts land here after the retry policy is used up; the
                // Volley message, which may be null, is logged and shown.
                hideDialog();
                Log.e(TAG, "Home Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to home url
                Map<String, String> params = new HashMap<String, String>();
                // The server routes on controller and action. The remaining fields identify the
                // store and app, and the customer's session, currency and address come from the
                // session.
                params.put("controller", "store");
                params.put("action", "home");
                params.put("store_domain_name", storeDomainName);
                params.put("store_website_url", websiteUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("mobile_token", session.getAppMobileToken());
                params.put("store_address_id", session.getAddressID());
                // regId is sent as an empty string when it is null.
                params.put("google_device_id", (regId != null ? regId : ""));
                Log.d("params", params.toString());

                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f
        ));
        // Responses are never cached, so each call hits the server. The retry policy above allows
        // one retry with a 30000 ms timeout and backoff 1.0; Volley grows the timeout by itself
        // times the multiplier, so the retry waits 60000 ms.
        strReq.setShouldCache(false);
        // Requests are sent through the app-wide queue; the tag lets callers cancel them by name.
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both pagers exist once onCreateView has run, and auto-scroll resumes whether or not they
        // have adapters yet.
        sliderViewPager.resumeAutoScroll();
        clientViewPager.resumeAutoScroll();
    }

    @Override
    public void onPause() {
        // Auto-scroll is paused before super.onPause so that no page changes happen while the
        // fragment is leaving the screen.
        sliderViewPager.pauseAutoScroll();
        clientViewPager.pauseAutoScroll();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that onTick and onFinish no longer touch views that are being
        // torn down; the null lets a later setTimeMiliseconds start cleanly.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    private void showDialog() {
        // Guarded so that overlapping calls do not show the dialog twice or dismiss a dialog that
        // is not showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public int dpToPx(int dp) {
        // Converts density-independent pixels to pixels and rounds to the nearest whole pixel. For
        // example, 8dp at density 2.0 is 16px and at 2.625 is 21px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
    }

    private void loadWebView(AdvancedWebView webView, String webData, final String webUrl) {
        try {
            // Returning true from this overload stops the WebView from navigating when a link in
            // the page is tapped.
            final WebViewClient webViewClient = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }
            };
            // Wide viewport with overview mode fits the page to the screen width. Zoom works by
            // pinch, with the on-screen zoom buttons hidden.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(webViewClient);
            // The store's site URL is added to AdvancedWebView's permitted hostnames.
            webView.addPermittedHostname(webUrl);
            webView.setDesktopMode(false);
            webView.getSettings().setJavaScriptEnabled(true);

            // The HTML is loaded from a string with the app's assets folder as base URL, so
            // relative links in the content resolve against bundled assets; the history URL is
            // empty.
            webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "utf-8", "");

        } catch (Exception e) {
            // Any failure while configuring or loading only prints a stack trace, so the section
            // stays visible but may be blank.
            e.printStackTrace();
        }
    }

    private void setTimeMiliseconds(long miliseconds) {
        // Stops an earlier countdown before replacing the field; without this it would keep
        // ticking and could hide the coupon early.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Ticks once per second for the given duration, and a zero or negative duration finishes
        // almost at once, which hides the coupon.
        mCountDownTimer = new CountDownTimer(miliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                long days, hours, minutes, seconds;
                // Whole units derived from the remaining milliseconds, each truncated by integer
                // division.
                seconds = millisUntilFinished / 1000;
                minutes = seconds / 60;
                hours = minutes / 60;
                days = hours / 24;
                String result = "";
                // More than one whole day shows a rounded-up day count: 200,000,000 ms gives
                // 200000 s, 3333 min, 55 h and 2 days, so "3 days left". Up to 47 hours falls
                // through to the clock format.
                if (days > 1){
                    result = (days + 1) + " days left";
                }else{
                    // The two hour steps add the day back in, giving total hours. For example,
                    // 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day; that becomes 1 + 24 =
                    // 25 hours, then 1 m and 1 s, so "25h:1m:1s left".
                    hours = hours % 24;
                    hours = hours + days * 24;
                    minutes = minutes % 60;
                    seconds = seconds % 60;
                    result = hours + "h:" + minutes + "m:" + seconds + "s left";
                }
                // txtTimer is updated from the timer's callbacks, which run on the thread that
                // created the timer; here that is Volley's delivery thread, the main thread.
                txtTimer.setText(result);
            }

            public void onFinish() {
                // When the coupon time runs out the coupon banner is hidden, which also removes
                // the way to open the dialog.
                couponLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    private void showCouponDialog() {
        // The dialog can only open from the coupon banner, which is made visible only after the
        // coupon fields have been stored, so the fields read below are set.
        View couponDialogView = getLayoutInflater().inflate(R.layout.dialog_coupon_code, null);

        TextView txtCouponTitle = (TextView) couponDialogView.findViewById(R.id.txtCouponTitle);
        txtCouponTitle.setText(couponTitle);

        TextView txtCouponShortDescription = (TextView) couponDialogView.findViewById(R.id.txtCouponDescription);
        txtCouponShortDescription.setText(couponDescription);

        TextView txtCouponCode = (TextView) couponDialogView.findViewById(R.id.txtCouponCode);
        txtCouponCode.setText(couponCode);

        final TextView txtTermsCondition = (TextView) couponDialogView.findViewById(R.id.txtTermsCondition);
        // Terms are treated as HTML, so tags are rendered and entities decoded rather than shown
        // as text.
        txtTermsCondition.setText(Html.fromHtml(couponTerms));

        LinearLayout termsLayout = (LinearLayout) couponDialogView.findViewById(R.id.termsLayout);
        // The terms section is hidden when the rendered text is empty, such as when the terms hold
        // only markup.
        if (txtTermsCondition.getText().toString().isEmpty()) {
            termsLayout.setVisibility(View.GONE);
        } else {
            termsLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout btnClickToCopy = (RelativeLayout) couponDialogView.findViewById(R.id.btnClickToCopy);

        // Centred, cancellable and not expanded, so the dialog wraps its content and closes on
        // outside tap or back.
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(couponDialogView))
                .setExpanded(false)
                .create();
        dialog.show();

        // The listener captures the dialog built above, so it is attached after create. Tapping it
        // closes the dialog and shows the "Coupon Copied" message.
        btnClickToCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toastManager.showInfoMessage("Coupon Copied");
            }
        });
    }

    private void showPopUpImage(String popupImage, String popupLink) {
        // Width of the whole display in pixels, taken from the system resources; it is only
        // logged.
        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Log.e("Width", "" + screenWidth);

        ImagePopup imagePopup = new ImagePopup(mContext);
        imagePopup.setBackgroundColor(Color.BLACK);  // Optional
        imagePopup.setFullScreen(false); // Optional
        imagePopup.setHideCloseIcon(false);  // Optional
        imagePopup.setImageOnClickClose(false);  // Optional

        // The popup gets the link to open, the context and the store site URL, so it can handle
        // taps on the image itself.
        imagePopup.setPopupLink(popupLink);
        imagePopup.setmContext(mContext);
        imagePopup.setWebUrl(webUrl);
        // The image is loaded every time a response has a popup image, even when the popup is not
        // displayed.
        imagePopup.initiatePopupWithPicasso(popupImage);

        // The popup is displayed only while the session flag is set, and the flag is cleared right
        // after. It therefore appears once and stays off on later reloads until something sets the
        // flag again.
        if (session.isShowPopUpImage()) {
            imagePopup.viewPopup();
            session.setShowPopupImage(false);
        }
    }
}
