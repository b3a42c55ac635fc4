/*
 * Shows a product's reviews: a summary with the average rating and review count, above a
 * one-column list of review cards, plus an empty-state layout used when the server reports no
 * success. onCreate stores the host activity in mContext, and onCreateView then uses it to build
 * the list and to give both add-review buttons one listener that starts a review-writing screen.
 * getProductReviewData posts a request to mainUrl and, on reply, refills reviewList, refreshes the
 * adapter and switches between the content and empty layouts. It writes to the views, so
 * onCreateView must have run first, and it reads domain, webUrl, storeId, token, proId and session
 * when the request is sent.
 */
package com.almebex.app.lib.fragment.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.ReviewAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Review;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFragment extends Fragment {
    private static final String TAG = ReviewFragment.class.getSimpleName();
    public Context mContext;
    public TextView txtAverageRating, txtAverageReview, btnAddReview ;
    public RecyclerView reviewRecyclerView;
    public ReviewAdapter reviewAdapter;
    /**
     * Created with the fragment, so the adapter built in onCreateView receives a non-null list;
     * the response handler clears and refills it in place.
     */
    public ArrayList<Review> reviewList = new ArrayList<>();
    /**
     * customerId defaults to "0", which is the value sent to the add-review screen when nothing
     * else assigns it.
     */
    public String domain, webUrl, mainUrl, token, storeId, proId, customerId="0";
    public SessionManager session;
    public RelativeLayout emptyLayout;
    public LinearLayout contentLayout;
    public SQLiteHandler db;
    private Button btnWriteAReview;
    public Button btnWriteReview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before onCreateView runs because view setup, dpToPx and the click listener all
        // use mContext; the listener later casts it to Activity.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reviews, container, false);
        txtAverageRating = v.findViewById(R.id.txtAverageRating);
        txtAverageReview = v.findViewById(R.id.txtAverageReview);
        btnAddReview = v.findViewById(R.id.btnAddReview);
        reviewRecyclerView = v.findViewById(R.id.reviewRecyclerView);
        reviewAdapter = new ReviewAdapter(mContext, reviewList);

        // The number of rows changes with each reply, so a fixed size is not assumed.
        reviewRecyclerView.setHasFixedSize(false);

        // A grid with one span lays the reviews out as a single vertical column; the item spacing
        // is 1 dp, converted to pixels by dpToPx.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        reviewRecyclerView.setLayoutManager(layoutManager);
        reviewRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), false));
        reviewRecyclerView.setItemAnimator(new DefaultItemAnimator());
        reviewRecyclerView.setAdapter(reviewAdapter);

        emptyLayout = v.findViewById(R.id.emptyLayout);
        contentLayout = v.findViewById(R.id.contentLayout);
        btnWriteReview = v.findViewById(R.id.btnWriteReview);
        // Both buttons share one listener; the field is assigned while the fragment is
        // constructed, so it already exists when onCreateView runs.
        btnWriteReview.setOnClickListener(mAddReviewClickListener);

        btnAddReview.setOnClickListener(mAddReviewClickListener);


        return  v;
    }

    /**
     * Resolves the add-review activity by name at run time, from the app's package name plus
     * ".activity.AddProductReviewActivity"; if no such class exists, the ClassNotFoundException is
     * printed and nothing opens.
     */
    private final View.OnClickListener mAddReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            try {
                Class<?> cls = Class.forName(mContext.getPackageName() + ".activity.AddProductReviewActivity");
                intent = new Intent(mContext, cls);
                // Hands product, customer, cart session, currency and web address to the new
                // screen; session must be non-null here, because only ClassNotFoundException is
                // caught.
                intent.putExtra("productId", proId);
                intent.putExtra("customerId", customerId);
                intent.putExtra("sessionId", session.getCartSessionId());
                intent.putExtra("currencyId", session.getCurrencyId());
                intent.putExtra("webUrl", webUrl);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_bottom , R.anim.slide_to_bottom);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    public void getProductReviewData(){
        // Tag used to cancel the request
        String cancel_req_tag = "req_login";
        // Volley sends a POST to mainUrl with the form fields built in getParams and passes the
        // reply body to this listener as a string.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    // The reply holds a "response" array whose first entry carries the status, and
                    // a "data" array whose first entry carries success, the average rating and the
                    // reviews; a missing key or an empty array throws JSONException, which is
                    // shown as a toast below.
                    JSONArray mResponseArray = jObj.getJSONArray("response");

                    JSONObject responseObj = mResponseArray.getJSONObject(0);

                    String responseStatus = responseObj.getString("status");
                    // Only status "1" leads to parsing; any other status shows the server's
                    // errormsg and leaves the list and layouts as they were.
                    if(responseStatus.equals("1")){
                        JSONArray mDataArray = jObj.getJSONArray("data");
                        JSONObject mDataObj = mDataArray.getJSONObject(0);
                        Boolean success = mDataObj.getBoolean("success");
                        // Reviews are parsed into a separate list and copied into reviewList only
                        // after the whole reply has been read, so the adapter's data changes only
                        // together with its notification.
                        ArrayList<Review> parsedReviews = new ArrayList<>();
                        if (success){
                            JSONArray mAvgRatingArr = mDataObj.getJSONArray("avarage_rating");
                            // An empty average array shows zeros; otherwise the count gets a
                            // suffix, e.g. total_review "12" is displayed as "12 Reviews".
                            if (mAvgRatingArr.length() >0) {
                                JSONObject mAvgRatingObj = mAvgRatingArr.getJSONObject(0);
                                txtAverageRating.setText(mAvgRatingObj.getString("average_rating"));
                                txtAverageReview.setText(mAvgRatingObj.getString("total_review") + " Reviews");
                            } else {
                                txtAverageRating.setText("0");
                                txtAverageReview.setText("0 Reviews");
                            }
                            JSONArray mReviewsArray = mDataObj.getJSONArray("product_reviews");

                            if (mReviewsArray.length() >0) {
                                for (int i = 0; i < mReviewsArray.length(); i++) {
                                    JSONObject mReviewObj = mReviewsArray.getJSONObject(i);

                                    Review review = new Review();
                                    review.setId(mReviewObj.getString("id"));
                                    review.setComment(mReviewObj.getString("comment"));
                                    review.setCustomerName(mReviewObj.getString("full_name"));
                                    review.setDate(mReviewObj.getString("created"));
                                    review.setRating(mReviewObj.getString("rating"));
                                    review.setSubject(mReviewObj.getString("subject"));
                                    // Only the exact string "1" marks a verified customer; "0",
                                    // "true" or any other value counts as not verified.
                                    Boolean isVerifiedCustomer = false;
                                    if(mReviewObj.getString("is_verified_customer").equals("1")){
                                        isVerifiedCustomer = true;
                                    }
                                    review.setVerified(isVerifiedCustomer);
                                    // Up to five image slots are read in order and empty strings
                                    // are skipped, so a review with only slots 1 and 3 filled gets
                                    // a two-item list in that order.
                                    ArrayList<String> imageList = new ArrayList<>();

                                    if(!mReviewObj.getString("medium_image_1").isEmpty()){
                                        imageList.add(mReviewObj.getString("medium_image_1"));
                                    }
                                    if(!mReviewObj.getString("medium_image_2").isEmpty()){
                                        imageList.add(mReviewObj.getString("medium_image_2"));
                                    }
                                    if(!mReviewObj.getString("medium_image_3").isEmpty()){
                                        imageList.add(mReviewObj.getString("medium_image_3"));
                                    }
                                    if(!mReviewObj.getString("medium_image_4").isEmpty()){
                                        imageList.add(mReviewObj.getString("medium_image_4"));
                                    }
                                    if(!mReviewObj.getString("medium_image_5").isEmpty()){
                                        imageList.add(mReviewObj.getString("medium_image_5"));
                                    }
                                    review.setImageList(imageList);

                                    parsedReviews.add(review);
                                }
                            }

                            // When product_reviews is empty, the list is cleared and the content
                            // layout is still shown, with no rows.
                            reviewList.clear();
                            reviewList.addAll(parsedReviews);
                            reviewAdapter.notifyDataSetChanged();
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                        } else {
                            // A false success hides the content and shows the empty layout without
                            // touching reviewList, so earlier rows stay in the adapter.
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String errorMsg = responseObj.getString("errormsg");
                        Toast.makeText(mContext,  errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure can arrive after some views were already updated, e.g. the
                    // averages are set but the list is unchanged.
                    e.printStackTrace();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only log and toast the Volley message; the layouts
                // keep their current state.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while it builds the request body, so the server receives
                // whatever these fields hold at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_product_reviews");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("store_address_id", session.getAddressID());
                params.put("app_token", token);
                params.put("product_id", proId);

                Log.d(TAG,  params.toString());


                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // With caching turned off, each call reaches the server instead of reusing a stored reply;
        // the request is queued under cancel_req_tag.
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display, rounding to the
     * nearest value: at density 2.0, dpToPx(1) gives 2.0 and returns 2; at 1.5 it gives 1.5, which
     * rounds to 2.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  r.getDisplayMetrics()));
    }

}
