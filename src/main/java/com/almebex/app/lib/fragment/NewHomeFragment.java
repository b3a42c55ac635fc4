/*
 * Shows a home screen built from one POST request: a horizontal row of category shortcuts at the
 * top and a vertical list of typed sections below it. The lifecycle methods tie this together.
 * onCreate builds the session, database and dialog helpers, and onCreateView wires both
 * RecyclerViews. Each onResume resolves the customer id and calls getHomePageData, and onPause
 * cancels the request still in flight. The response listener clears and refills two lists that the
 * adapters share, then redraws. The request body reads session values and customerId only when
 * Volley asks for the body.
 */
package com.almebex.app.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridCategoryAdapter;
import com.almebex.app.lib.adapter.HomePageAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.HomeElement;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Variant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFragment extends Fragment {
    private static final String TAG = "NewHomeFragment";

    /**
     * Set from getActivity() in onCreate; later code casts it to Activity for window metrics and
     * transitions, so it must hold the hosting Activity.
     */
    public Context mContext;
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    private SessionManager session;
    private SQLiteHandler db;

    private RecyclerView topNavigationRecyclerView, parentRecyclerView;
    private HomePageAdapter homePageAdapter;
    /**
     * This exact list instance is handed to HomePageAdapter in onCreateView and is only cleared
     * and refilled in place; assigning a new list to this field would leave the adapter showing
     * the old one.
     */
    private ArrayList<HomeElement> homeElementList = new ArrayList<>();
    /**
     * Refilled in place on each response and passed by reference to a new GridCategoryAdapter; the
     * click listener also indexes it by adapter position, so it must match what the top row shows.
     */
    private ArrayList<Category> topNavigationList = new ArrayList<>();
    private AppBarLayout mainAppBarLayout;

    /**
     * Read inside getBody when Volley builds the request, so the value set in onResume just before
     * the request is queued is the one sent.
     */
    private String customerId = "0";
    private StringRequest homeRequest;
    /**
     * Layout settings for the top row, taken from the first top_navigations entry; if a response
     * has no top navigation they keep the previous response's values or these defaults.
     */
    private int topElementsInRow = 1, imageStyle = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers below need a Context, and getActivity() is available once the fragment is
        // attached, which precedes onCreate.
        this.mContext = getActivity();
        this.pDialog = new ProgressDialog(mContext);
        this.toastManager = new ToastManager(mContext);
        this.session = new SessionManager(mContext, SessionManager.getSessionName());
        this.db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        this.mainAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.mainAppBarLayout);
        this.topNavigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.navigation_recycler_view);
        topNavigationRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        topNavigationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling lets the horizontal row take part in the coordinated scrolling of the
        // app bar it sits in.
        topNavigationRecyclerView.setNestedScrollingEnabled(true);

        this.parentRecyclerView = (RecyclerView) rootView.findViewById(R.id.parent_recycler_view);
        // The adapter is created over the still-empty shared list; content appears later when the
        // response listener calls notifyDataSetChanged.
        homePageAdapter = new HomePageAdapter(mContext, homeElementList);

        parentRecyclerView.setHasFixedSize(false);
        parentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The spacing is 8 dp converted to pixels, for example 16 px on a screen with density 2.0.
        parentRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        parentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        parentRecyclerView.setAdapter(homePageAdapter);

        // Taps are detected by a touch listener on the RecyclerView rather than in
        // GridCategoryAdapter, so the position reported here indexes topNavigationList directly.
        topNavigationRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, topNavigationRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The target Activity class name is built from the app's package name and resolved
                // by reflection; if no such class exists, the ClassNotFoundException is printed
                // and nothing opens.
                String page = mContext.getPackageName() + ".activity.ProductListActivity";
                try {
                    Class<?> activity = Class.forName(page);
                    Intent intent;
                    intent = new Intent(mContext, activity);
                    // ProductListActivity receives the tapped category's id and name as the catId
                    // and catName extras.
                    intent.putExtra("catId", topNavigationList.get(position).getId());
                    intent.putExtra("catName", topNavigationList.get(position).getName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }

            }

            // Long presses are accepted but do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // customerId is "0" for guests and is reset to "0" if the user logs out while this
        // fragment lives.
        if (session.isLoggedIn()) {
            // The stored user map supplies the customerId key; this is read again on every resume
            // so a login made in another screen is picked up.
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        } else {
            customerId = "0";
        }
        // The home data is requested anew on every resume, including returns from other screens,
        // so the page always reflects the current session, address, currency and language.
        getHomePageData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the in-flight request when the fragment pauses keeps Volley from delivering
        // its response or error to these listeners after the user has left.
        if (homeRequest != null) {
            homeRequest.cancel();
        }
    }

    /**
     * Builds a JSON POST to the home endpoint and queues it. The retry policy allows 30000 ms per
     * attempt, one retry and a backoff multiplier of 1.0, so a stalled request can take about a
     * minute before onErrorResponse runs. The reference is kept in homeRequest so onPause can
     * cancel it.
     */
    private void getHomePageData() {
        // Instructions request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                SessionManager.getWebUrl() + AppConfig.HOME_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                // Both lists are cleared before parsing. If success is false or parsing throws,
                // the adapters are redrawn over empty or partly filled lists rather than the
                // previous content.
                homeElementList.clear();
                topNavigationList.clear();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jSONResponse = jObj.getJSONObject("response");
                    // The payload is expected as {"response": {"success": bool, "data": {...}}}; a
                    // missing key throws JSONException and goes to the catch below.
                    boolean status = jSONResponse.getBoolean("success");
                    JSONArray navArray, itemsJson;

                    // check for success status
                    if (status) {
                        // response success
                        JSONObject jsonObject = jSONResponse.getJSONObject("data");
                        JSONArray jsonArray;

                        // Top Navigation
                        navArray = jsonObject.getJSONArray("top_navigations");
                        // Only the first top_navigations entry is used; its item_config sets the
                        // row layout and its items become the category shortcuts.
                        if (navArray.length() > 0) {
                            JSONObject itemObj = navArray.getJSONObject(0);
                            JSONObject jObjConfig = itemObj.getJSONObject("item_config");
                            // elements_in_row later divides the screen width, so it must be
                            // nonzero.
                            topElementsInRow = jObjConfig.getInt("elements_in_row");
                            imageStyle = jObjConfig.getInt("image_style");

                            itemsJson = itemObj.getJSONArray("items");
                            for (int j = 0; j < itemsJson.length(); j++) {
                                JSONObject jsonObjectItem = itemsJson.getJSONObject(j);
                                Category category = new Category();
                                category.setName(jsonObjectItem.getString("category_name"));
                                category.setId(jsonObjectItem.getString("category_id"));
                                // Top-row categories take their image from mobile_menu_image_path,
                                // while featured categories below use thumb_image_path.
                                category.setImgUrl(jsonObjectItem.getString("mobile_menu_image_path"));
                                topNavigationList.add(category);
                            }
                        }

                        // Home Page
                        jsonArray = jsonObject.getJSONArray("home_elements");
                        // Each entry becomes one HomeElement. The common config is read first, and
                        // then the file_name decides which list or fields are filled.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The data object is not read again after home_elements is fetched, so
                            // the variable is reused for each element.
                            jsonObject = jsonArray.getJSONObject(i);
                            HomeElement element = new HomeElement();
                            element.setElementName(jsonObject.getString("file_name"));
                            JSONObject jObjConfig = jsonObject.getJSONObject("item_config");
                            // image_ratio arrives as a string and is parsed with
                            // Double.parseDouble, so it must be numeric text such as "1.5".
                            element.setImageRatio(Double.parseDouble(jObjConfig.getString("image_ratio")));
                            element.setHeading(jObjConfig.getString("heading_text"));
                            element.setElementsInRow(jObjConfig.getInt("elements_in_row"));
                            // An element counts as vertical only when style_type equals grid_rows;
                            // any other style is treated as not vertical.
                            element.setVertical(jObjConfig.getString("style_type").equals("grid_rows"));
                            itemsJson = jsonObject.getJSONArray("items");

                            // Elements without items are left out
                            if (itemsJson.length() > 0) {
                                // Maps the element name to a case number. An unknown name stays at
                                // -1, matches no case below, and the element is still added with
                                // only its common config.
                                int elementtype = -1;
                                switch (element.getElementName()) {
                                    case "slideshows":
                                        elementtype = 0;
                                        break;
                                    case "featured_categories":
                                        elementtype = 1;
                                        break;
                                    case "image_with_text_overlay":
                                        elementtype = 2;
                                        break;
                                    case "gallery":
                                        elementtype = 3;
                                        break;
                                    case "testimonials":
                                        elementtype = 4;
                                        break;
                                    case "featured_products":
                                        elementtype = 5;
                                        break;
                                }
                                switch (elementtype) {
                                    case 0: // Slider Show
                                        ArrayList<Masters> sliderShowList = new ArrayList<>();
                                        for (int j = 0; j < itemsJson.length(); j++) {
                                            JSONObject jsonObjectItem = itemsJson.getJSONObject(j);
                                            Masters sliderShow = new Masters();
                                            sliderShow.setType(jsonObjectItem.getString("video_type"));
                                            sliderShow.setImgUrl(jsonObjectItem.getString("medium_image_url"));
                                            sliderShow.setVideoCode(jsonObjectItem.getString("video_code"));

                                            sliderShow.setCategoryId(jsonObjectItem.getString("category_id"));
                                            sliderShow.setProductId(jsonObjectItem.getString("product_id"));
                                            sliderShow.setPageSlug(jsonObjectItem.getString("page_slug"));
                                            sliderShowList.add(sliderShow);
                                        }
                                        element.setSliderList(sliderShowList);
                                        break;
                                    case 1: // Featured Categories
                                        // image_style is read only for featured categories; other
                                        // element types leave it unset.
                                        element.setImageStyle(jObjConfig.getInt("image_style"));
                                        ArrayList<Category> featuredCategoryList = new ArrayList<>();
                                        for (int j = 0; j < itemsJson.length(); j++) {
                                            JSONObject jsonObjectItem = itemsJson.getJSONObject(j);
                                            Category category = new Category();
                                            category.setName(jsonObjectItem.getString("category_name"));
                                            category.setId(jsonObjectItem.getString("category_id"));
                                            category.setImgUrl(jsonObjectItem.getString("thumb_image_path"));
                                            featuredCategoryList.add(category);
                                        }
                                        element.setCategoryList(featuredCategoryList);
                                        break;
                                    case 2: // image with text overlay
                                        element.setOverlayColor(jObjConfig.getString("overlay_color"));
                                        element.setTextColor(jObjConfig.getString("text_color"));
                                        element.setOverlayOpacity(jObjConfig.getInt("overlay_opacity"));
                                        // Only the first item is used for an overlay element. Its
                                        // title replaces the heading_text set from item_config
                                        // earlier.
                                        JSONObject jsonObjectItem = itemsJson.getJSONObject(0);
                                        // The category, product and page slug values set below
                                        // give the overlay element its link fields, the same ones
                                        // slideshow and gallery items carry.
                                        element.setHeading(jsonObjectItem.getString("title"));
                                        element.setImageUrl(jsonObjectItem.getString("big_image_url"));

                                        element.setCategoryId(jsonObjectItem.getString("category_id"));
                                        element.setProductId(jsonObjectItem.getString("product_id"));
                                        element.setPageSlug(jsonObjectItem.getString("page_slug"));
                                        break;
                                    // Gallery items are stored with setSliderList, the same setter
                                    // slideshows use; the element name is what tells the two
                                    // apart.
                                    case 3: // Gallery
                                        ArrayList<Masters> galleryList = new ArrayList<>();
                                        for (int j = 0; j < itemsJson.length(); j++) {
                                            jsonObjectItem = itemsJson.getJSONObject(j);
                                            Masters gallery = new Masters();
                                            gallery.setImgUrl(jsonObjectItem.getString("medium_image_url"));
                                            gallery.setCategoryId(jsonObjectItem.getString("category_id"));
                                            gallery.setProductId(jsonObjectItem.getString("product_id"));
                                            gallery.setPageSlug(jsonObjectItem.getString("page_slug"));
                                            galleryList.add(gallery);
                                        }
                                        element.setSliderList(galleryList);
                                        break;
                                    // Testimonials carry a name, comment text and thumbnail only,
                                    // with no link fields.
                                    case 4: // Testimonials
                                        ArrayList<Masters> testimonialList = new ArrayList<>();
                                        for (int j = 0; j < itemsJson.length(); j++) {
                                            jsonObjectItem = itemsJson.getJSONObject(j);
                                            Masters testimonials = new Masters();
                                            testimonials.setName(jsonObjectItem.getString("customer_name"));
                                            testimonials.setDescription(jsonObjectItem.getString("comments"));
                                            testimonials.setImgUrl(jsonObjectItem.getString("thumb_image_url"));
                                            testimonialList.add(testimonials);
                                        }
                                        element.setTestimonialList(testimonialList);
                                        break;
                                    case 5: // featured products
                                        ArrayList<Product> productList = new ArrayList<>();
                                        for (int j = 0; j < itemsJson.length(); j++) {
                                            JSONObject jsonObjectItem1 = itemsJson.getJSONObject(j);
                                            Product product = new Product();
                                            product.setId(jsonObjectItem1.getString("id"));
                                            product.setName(jsonObjectItem1.getString("product_name"));
                                            product.setImgUrl(jsonObjectItem1.getString("medium_image_url"));
                                            product.setPrice(jsonObjectItem1.getString("product_price"));
                                            // total_reviews and average_rating default to "0" when
                                            // missing or JSON null. Every other key here uses
                                            // getString, which throws if the key is absent and
                                            // aborts the whole parse.
                                            product.setTotalReviews(jsonObjectItem1.has("total_reviews") && !jsonObjectItem1.isNull("total_reviews") ? jsonObjectItem1.getString("total_reviews") : "0");
                                            product.setAvgRating(jsonObjectItem1.has("average_rating") && !jsonObjectItem1.isNull("average_rating") ? jsonObjectItem1.getString("average_rating") : "0");
                                            product.setDiscount(jsonObjectItem1.getString("discount_price"));
                                            product.setVariantInfo(jsonObjectItem1.getString("variant_count_text"));
                                            // The percentage is discount_price × 100 /
                                            // product_price, formatted to two decimals in the
                                            // default locale. For example, 25 off a price of 200
                                            // gives "12.50", or "12,50" in a comma-decimal locale.
                                            // A zero discount leaves it empty.
                                            if (jsonObjectItem1.getDouble("discount_price") > 0) {
                                                product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", (jsonObjectItem1.getDouble("discount_price") * 100) / jsonObjectItem1.getDouble("product_price")));
                                            } else
                                                product.setDiscountPercent("");
                                            product.setNetprice(jsonObjectItem1.getString("net_price"));
                                            product.setLabel("");
                                            // The checks run in order and each overwrites the
                                            // label, so the last true flag wins: custom tag, then
                                            // New, then Popular, then Sold Out. For example, an
                                            // out-of-stock new product is labelled "New".
                                            if (jsonObjectItem1.getString("is_out_of_stock").equals("1"))
                                                product.setLabel("Sold Out");
                                            if (jsonObjectItem1.getString("is_popular").equals("1"))
                                                product.setLabel("Popular");
                                            if (jsonObjectItem1.getString("is_new").equals("1"))
                                                product.setLabel("New");
                                            if (jsonObjectItem1.getString("is_custom_field_enabled").equals("1"))
                                                product.setLabel(jsonObjectItem1.getString("custom_tag"));
                                            product.setVariantId(jsonObjectItem1.getString("product_varient_id"));
                                            // is_gift_card is read with getBoolean, which accepts
                                            // a JSON boolean or the strings "true" and "false".
                                            product.setGiftCard(jsonObjectItem1.getBoolean("is_gift_card"));

                                            // Variants
                                            ArrayList<Variant> variantList = new ArrayList<>();
                                            // Each option_value entry becomes a Variant, with its
                                            // discount percent worked out the same way as the
                                            // product's.
                                            JSONArray optionValue = jsonObjectItem1.getJSONArray("option_value");
                                            for (int r = 0; r < optionValue.length(); r++) {
                                                JSONObject jsonObjectItem2 = optionValue.getJSONObject(r);
                                                Variant variant = new Variant();
                                                variant.setId(jsonObjectItem2.getString("id"));
                                                variant.setName(jsonObjectItem2.getString("name"));
                                                variant.setPrice(jsonObjectItem2.getString("product_price"));
                                                variant.setDiscount(jsonObjectItem2.getString("discount_price"));

                                                if (jsonObjectItem2.getDouble("discount_price") > 0) {
                                                    variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", (jsonObjectItem2.getDouble("discount_price") * 100) / jsonObjectItem2.getDouble("product_price")));
                                                } else
                                                    variant.setDiscountPercent("");
                                                variant.setNetprice(jsonObjectItem2.getString("net_price"));
                                                variant.setMain(jsonObjectItem2.getString("show_as_main").equals("1"));
                                                // When several variants are flagged show_as_main,
                                                // the last one sets the product's selected variant
                                                // name.
                                                if (variant.isMain()) {
                                                    product.setSelectedVariantValue(jsonObjectItem2.getString("name"));
                                                }

                                                variantList.add(variant);
                                            }

                                            // option_name is the label for the whole variant
                                            // group, such as the attribute the variants differ by.
                                            product.setVariantName(jsonObjectItem1.getString("option_name"));
                                            product.setVariantList(variantList);

                                            productList.add(product);
                                        }
                                        element.setProductList(productList);
                                        break;
                                }
                                homeElementList.add(element);
                            }
                        }
                    }
                    // The app bar holding the top row is shown only when categories arrived. A new
                    // GridCategoryAdapter is built each time so the newly computed width and image
                    // style take effect.
                    if (topNavigationList.size() > 0) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        // Each shortcut is the screen width split by elements_in_row minus 8 px.
                        // For example, 1080 px with 4 per row gives 1080 / 4 − 8 = 262 px.
                        int width = (displaymetrics.widthPixels / topElementsInRow) - 8;
                        topNavigationRecyclerView.setAdapter(new GridCategoryAdapter(mContext, topNavigationList, width, imageStyle));
                        mainAppBarLayout.setVisibility(View.VISIBLE);
                    } else
                        mainAppBarLayout.setVisibility(View.GONE);
                    // The adapter already holds homeElementList, so this redraw is enough to show
                    // the new sections.
                    homePageAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // The problem is shown as a toast, and both lists are redrawn in whatever
                    // state parsing left them. App bar visibility is not changed on this path.
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                    // The top row may have no adapter yet if no earlier response set one, hence
                    // the null check.
                    if (topNavigationRecyclerView.getAdapter() != null) {
                        topNavigationRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    homePageAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged: the lists and screen keep what the last successful
                // response produced.
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                // For a server error with a body, the body is decoded using the charset from the
                // response headers, falling back to utf-8, so the server's message can be read in
                // the log.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built again for each attempt, so a retry sends the current auth
                // token.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read from SessionManager's static accessor at send time.
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            /**
             * Passing request body
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body identifies the cart, customer, address, currency, order and language
                // from the session, and asks for all six element types by setting each flag to
                // true.
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("session_id", session.getCartSessionId());
                    // customerId is "0" for a guest, as set in onResume.
                    requestBody.put("customer_id", customerId);
                    requestBody.put("store_address_id", session.getAddressID());
                    requestBody.put("currency_id", session.getCurrencyId());
                    requestBody.put("order_id", session.getCartOrderId());
                    requestBody.put("language_id", session.getLanguageId());
                    requestBody.put("slideshows", true);
                    requestBody.put("featured_categories", true);
                    requestBody.put("image_with_text_overlay", true);
                    requestBody.put("gallery", true);
                    requestBody.put("featured_products", true);
                    requestBody.put("testimonials", true);

                    String requestBody1 = requestBody.toString();
                    Log.d(TAG, SessionManager.getWebUrl() + AppConfig.HOME_URL);
                    Log.d(TAG, requestBody1);
                    // The body is sent as UTF-8 bytes to match the charset in getBodyContentType.
                    return requestBody1.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Reached only when building or encoding the JSON throws; the request then goes
                // out with no body.
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Marks the body as JSON, replacing StringRequest's default form-encoded content
                // type.
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        // Caching is off so each resume gets a fresh response, since the content depends on
        // session state.
        strReq.setShouldCache(false);
        // Stored so onPause can cancel this request.
        homeRequest = strReq;
        // Queued through the app-wide Volley queue under the tag req_login.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Converts dp to pixels with the screen's density and rounds to the nearest pixel. For
        // example, 8 dp at density 2.75 gives 22 px.
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
