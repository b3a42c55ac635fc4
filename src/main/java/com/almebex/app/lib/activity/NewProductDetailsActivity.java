/*
 * Shows one product, chosen by the productId intent extra, and fills the page from a chain of
 * Volley requests. Each onResume posts the product-by-id request. Its response fills the image
 * slider, price rows, colour swatches, rating and delivery check, then posts the option-values and
 * related-products requests, plus the sections request when the service type is 5. The
 * option-values response redraws the variant pickers and prices and then posts the summary and
 * description request. Variant picks, colour taps and related-product taps either feed back into
 * these requests or reopen this screen for another id, while cart and wishlist actions post form
 * fields to the main URL. The requests read productId, customerId, variantId and the three option
 * value ids as shared state.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.ColorsAdapter;
import com.almebex.app.lib.adapter.GridRelatedProductAdapter;
import com.almebex.app.lib.adapter.ImageViewPagerAdapter;
import com.almebex.app.lib.adapter.ProductDetailSectionAdapter;
import com.almebex.app.lib.adapter.SingleVariantAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Section;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.utils.BadgeDrawable;
import com.almebex.app.lib.utils.SearchableListDialog;
import com.almebex.app.lib.view.WrapContentHeightViewPager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own View.OnClickListener so that onClick can route taps on the three variant
 * fields, the plus and minus icons, the quantity text and the pincode button by view id. The
 * add-to-cart buttons and favourite icons use separate lambdas set in bindActivity.
 */
public class NewProductDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = NewProductDetailsActivity.class.getSimpleName();
    public Toolbar mToolbar;
    public Context mContext;
    private ToastManager toastManager;
    private ProgressDialog pDialog;
    public SessionManager session;
    public SQLiteHandler db;
    /**
     * Both ids start as "0". productId is replaced from the intent extra in onCreate, and
     * customerId is replaced in onResume only when a user is logged in. The JSON-body and form
     * requests send whichever value is current when Volley builds the body, not the value when the
     * request was queued.
     */
    private String productId = "0", customerId = "0";

    private AppBarLayout appBar;
    private NestedScrollView scrollView;
    private LinearLayout sectionsLayout;
    private TextView txtSectionHeading;
    public WrapContentHeightViewPager sliderViewPager;
    public ImageViewPagerAdapter imageViewPagerAdapter;
    /**
     * imagesList backs the slider and holds every media entry, images and videos alike.
     * gallaryList holds only the big image URLs of entries whose object_type is 1, and it is the
     * list handed to PhotoGalleryActivity.
     */
    public ArrayList<Masters> imagesList = new ArrayList<>();
    public ArrayList<String> gallaryList = new ArrayList<>();
    /**
     * Colour swatches from product_color_variants. Each entry's id is used as a product id when
     * tapped, so choosing a colour opens a new instance of this screen rather than changing a
     * variant in place.
     */
    public ArrayList<Masters> colorsList = new ArrayList<>();
    /**
     * Option values for slots one to three, refilled by each option-values response.
     * optionValueList1 is also the list bound to singleAdapter, so the single-variant chip row and
     * the first spinner show the same data.
     */
    private ArrayList<Masters> optionValueList1 = new ArrayList<>();
    private ArrayList<Masters> optionValueList2 = new ArrayList<>();
    private ArrayList<Masters> optionValueList3 = new ArrayList<>();
    private ArrayList<Section> sectionList = new ArrayList<>();
    private ImageView imgFav, imgFavBottom, imgRemove, imgAdd;
    public WormDotsIndicator wormDotsIndicator;
    /**
     * variantId is the product variant sent with add_cart and is overwritten by both the details
     * and option-values responses. The three option ids are the current selections sent back to
     * the option-values endpoint. productUrl stays null until the details response arrives, which
     * keeps sharing disabled.
     */
    private String variantId = "0", variantOneId = "0", variantTwoId = "0", variantThreeId = "0", productUrl, sizeContent, sizeTitle;
    private ArrayList<Masters> singleValueList = new ArrayList<>();
    /**
     * Mirrors the server's is_wishlist flag. The favourite icons and menu item read it to decide
     * between the add and remove requests, and the add and remove responses set it again only on
     * full success.
     */
    private boolean isWishList = false;
    LinearLayout headerLayout, priceLayout, checkDeliveryLayout, rewardPointsLayout,
            multiVariantsLayout, colorsLayout, layoutVariantOne, layoutVariantTwo, layoutVariantThree,
            layoutAvailability, singleVariantLayout, summeryLayout, descriptionLayout;
    private LinearLayout ratingLayout;
    RelativeLayout shipReturnLayout;
    TextView txtCategoryName, txtTaxLabelVariant, txtTaxLabelBottom, txtTaxLabel, txtReturnLabel, txtShipLabel,
            txtProductName, txtBrandName, txtProductPrice, txtNetPrice, txtDiscount, txtPincodeHeading, txtPincodeResult,
            txtAvailability, txtEarnPoints, txtSpendPoints, txtProductPriceVariant, txtNetPriceVariant, txtProductPriceBottom, txtNetPriceBottom,
            txtReviewCount;
    private TextView txtVariantOneName, txtVariantTwoName, txtVariantThreeName, txtSingleVariantName, btnSizeChart;
    private TextView txtQty;
    EditText inputPincode;
    Button btnCheckPinCode;
    private Button btnAddToCart, btnAddToCartBottom;
    ColorsAdapter colorsAdapter;
    RecyclerView colorsRecyclerView;
    RatingBar productRating;
    private LinearLayout layoutQuantity, priceLayoutVariant;
    private RelativeLayout priceLayoutBottom;
    private EditText spinnerVariantOne, spinnerVariantTwo, spinnerVariantThree;
    public SingleVariantAdapter singleAdapter;
    public RecyclerView singleRecyclerView, mSimilarProductsRecyclerView;
    private RecyclerView sectionsRecyclerView;

    private LinearLayout mSimilarProductsSectionLayout;
    private TextView txtTitleSimilar;
    public GridRelatedProductAdapter mRelatedProductAdapter;

    private ProductDetailSectionAdapter productDetailSectionAdapter;
    AdvancedWebView txtDescription, txtSummery;

    /**
     * Held in a field so that onDestroy can detach the same listener instance it registered on the
     * scroll view's tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Net price parsed by updatePricing. A value above zero is the single switch that lets the
     * price rows, quantity row and floating bottom price bar appear; zero or a failed parse before
     * assignment leaves them hidden.
     */
    double mainPrice = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_details);
        // Without the extra, productId stays "0" and that value is what gets sent to the server.
        if (getIntent().hasExtra("productId")) {
            productId = getIntent().getStringExtra("productId");
        }
        mContext = NewProductDetailsActivity.this;
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
        session = new SessionManager(mContext, SessionManager.getSessionName());
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());
        // The toolbar becomes the support action bar, so getSupportActionBar is non-null on the
        // next lines and the up arrow reaches onOptionsItemSelected as android.R.id.home.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        mToolbar.setNavigationIcon(R.drawable.circular_back_button);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        bindActivity();
    }

    /**
     * Looks up every view and wires the three RecyclerViews, click handlers and visibility
     * listeners. Adapters are given the field lists themselves, so later responses only need to
     * refill those lists and call notifyDataSetChanged.
     */
    private void bindActivity() {
        txtSectionHeading = findViewById(R.id.txtSectionHeading);
        imgFav = findViewById(R.id.imgFav);
        imgFavBottom = findViewById(R.id.imgFavBottom);
        appBar = findViewById(R.id.app_bar);
        scrollView = findViewById(R.id.container_body);
        sectionsLayout = findViewById(R.id.sectionsLayout);
        sectionsRecyclerView = findViewById(R.id.sectionsRecyclerView);
        // The adapter keeps the sectionList reference. getProductSections clears and refills that
        // same list, so the list object must not be replaced.
        productDetailSectionAdapter = new ProductDetailSectionAdapter(mContext, sectionList);
        sectionsRecyclerView.setHasFixedSize(false);
        LinearLayoutManager sectionsLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        sectionsRecyclerView.setLayoutManager(sectionsLayoutManager);
        sectionsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        sectionsRecyclerView.setAdapter(productDetailSectionAdapter);
        // Turning off nested scrolling keeps this list from taking part in the parent's nested
        // scroll handling. The same is done for the colour, single-variant and related lists
        // below.
        sectionsRecyclerView.setNestedScrollingEnabled(false);
        layoutQuantity = findViewById(R.id.layoutQuantity);
        priceLayoutVariant = findViewById(R.id.priceLayoutVariant);
        priceLayoutBottom = findViewById(R.id.priceLayoutBottom);
        sliderViewPager = findViewById(R.id.sliderViewPager);
        wormDotsIndicator = findViewById(R.id.wormDotsIndicator);
        headerLayout = findViewById(R.id.headerLayout);
        priceLayout = findViewById(R.id.priceLayout);
        shipReturnLayout = findViewById(R.id.shipReturnLayout);
        colorsLayout = findViewById(R.id.colorsLayout);
        multiVariantsLayout = findViewById(R.id.multiVariantsLayout);
        singleVariantLayout = findViewById(R.id.singleVariantLayout);
        layoutAvailability = findViewById(R.id.layoutAvailability);
        rewardPointsLayout = findViewById(R.id.rewardPointsLayout);
        summeryLayout = findViewById(R.id.summeryLayout);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        checkDeliveryLayout = findViewById(R.id.checkDeliveryLayout);
        ratingLayout = findViewById(R.id.ratingLayout);
        productRating = findViewById(R.id.productRating);
        txtReviewCount = findViewById(R.id.txtReviewCount);
        txtCategoryName = findViewById(R.id.txtCategoryName);
        txtProductName = findViewById(R.id.txtProductName);
        txtBrandName = findViewById(R.id.txtBrandName);
        txtProductPrice = findViewById(R.id.txtProductPrice);
        txtNetPrice = findViewById(R.id.txtNetPrice);
        txtProductPriceVariant = findViewById(R.id.txtProductPriceVariant);
        txtNetPriceVariant = findViewById(R.id.txtNetPriceVariant);
        txtTaxLabelVariant = findViewById(R.id.txtTaxLabelVariant);
        txtProductPriceBottom = findViewById(R.id.txtProductPriceBottom);
        txtNetPriceBottom = findViewById(R.id.txtNetPriceBottom);
        txtTaxLabelBottom = findViewById(R.id.txtTaxLabelBottom);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtTaxLabel = findViewById(R.id.txtTaxLabel);
        txtReturnLabel = findViewById(R.id.txtReturnLabel);
        txtShipLabel = findViewById(R.id.txtShipLabel);
        txtEarnPoints = findViewById(R.id.txtEarnPoints);
        txtSpendPoints = findViewById(R.id.txtSpendPoints);
        // Grid column count for colour swatches is the screen width in pixels, minus 32, divided
        // by 75dp in pixels. For example, a 1080 px wide screen at density 3 gives (1080 - 32) /
        // 225 = 4 columns. The settings flag does not change the result because both branches
        // compute the same value.
        int size = mContext.getResources().getDisplayMetrics().widthPixels;
        int columns;
        if (session.getProductColorVariantSettings()) {
            columns = (size - 32) / dpToPx(75);
        } else {
            columns = (size - 32) / dpToPx(75);
        }

        colorsRecyclerView = findViewById(R.id.colorsRecyclerView);
        colorsAdapter = new ColorsAdapter(mContext, colorsList, session);
        colorsRecyclerView.setHasFixedSize(false);
        GridLayoutManager colorsLayoutManager = new GridLayoutManager(mContext, columns);
        colorsRecyclerView.setLayoutManager(colorsLayoutManager);
        // Spacing between swatches is 8dp converted to pixels. The column count passed here must
        // match the GridLayoutManager's count above.
        colorsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, dpToPx(8), false));
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(colorsAdapter);
        colorsRecyclerView.setNestedScrollingEnabled(false);
        // A colour tap closes this screen and starts a new one for the colour's id. Because finish
        // removes this instance from the back stack, pressing back later skips the previous
        // colour.
        colorsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, colorsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // This local productId shadows the field and holds the tapped colour's id, not the
                // current product.
                String productId = colorsList.get(position).getId();
                Intent productView = new Intent(mContext, NewProductDetailsActivity.class);
                productView.putExtra("productId", productId);
                finish();
                startActivity(productView);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        layoutVariantOne = findViewById(R.id.layoutVariantOne);
        layoutVariantTwo = findViewById(R.id.layoutVariantTwo);
        layoutVariantThree = findViewById(R.id.layoutVariantThree);
        txtVariantOneName = findViewById(R.id.txtVariantOneName);
        txtVariantTwoName = findViewById(R.id.txtVariantTwoName);
        txtVariantThreeName = findViewById(R.id.txtVariantThreeName);
        txtSingleVariantName = findViewById(R.id.txtSingleVariantName);
        btnSizeChart = findViewById(R.id.btnSizeChart);
        spinnerVariantOne = findViewById(R.id.spinnerVariantOne);
        spinnerVariantTwo = findViewById(R.id.spinnerVariantTwo);
        spinnerVariantThree = findViewById(R.id.spinnerVariantThree);
        spinnerVariantOne.setOnClickListener(this);
        spinnerVariantTwo.setOnClickListener(this);
        spinnerVariantThree.setOnClickListener(this);

        singleRecyclerView = findViewById(R.id.singleRecyclerView);
        // Shares optionValueList1 with the first spinner. Only entries in this list carry selected
        // and custom flags, because only this list is shown as chips.
        singleAdapter = new SingleVariantAdapter(mContext, optionValueList1, session);
        singleRecyclerView.setHasFixedSize(false);
        LinearLayoutManager singleLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        singleRecyclerView.setLayoutManager(singleLayoutManager);
        singleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        singleRecyclerView.setAdapter(singleAdapter);
        singleRecyclerView.setNestedScrollingEnabled(false);
        // A chip tap records the tapped option value as the slot-one selection and asks the server
        // again. The new response marks the matching entry selected and refreshes the variant id
        // and prices.
        singleRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, singleRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                variantOneId = optionValueList1.get(position).getId();
                getProductVariants();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        txtAvailability = findViewById(R.id.txtAvailability);
        imgRemove = findViewById(R.id.imgRemove);
        imgRemove.setOnClickListener(this);
        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);
        txtQty = findViewById(R.id.txtQty);
        txtQty.setOnClickListener(this);
        txtSummery = findViewById(R.id.txtSummery);
        txtDescription = findViewById(R.id.txtDescription);
        txtPincodeHeading = findViewById(R.id.txtPincodeHeading);
        txtPincodeResult = findViewById(R.id.txtPincodeResult);
        btnCheckPinCode = findViewById(R.id.btnCheckPinCode);
        btnCheckPinCode.setOnClickListener(this);
        inputPincode = findViewById(R.id.inputPincode);

        // The bottom bar starts visible, and the two listeners below correct it once layout and
        // scrolling happen.
        priceLayoutBottom.setVisibility(View.VISIBLE);
        // On every global layout pass, the bottom bar is hidden while the in-page variant price
        // row is on screen. Otherwise it is shown only when mainPrice is above zero, so free or
        // unpriced products never show it.
        layoutListener = () -> {
            if (isViewVisible(priceLayoutVariant))
                priceLayoutBottom.setVisibility(View.GONE);
            else {
                if (mainPrice > 0)
                    priceLayoutBottom.setVisibility(View.VISIBLE);
                else
                    priceLayoutBottom.setVisibility(View.GONE);
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Runs the same visibility rule each time the app bar offset changes, because collapsing
        // or expanding the app bar can bring the price row into view or move it out of view.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (isViewVisible(priceLayoutVariant)) {
                priceLayoutBottom.setVisibility(View.GONE);
            } else {
                if (mainPrice > 0)
                    priceLayoutBottom.setVisibility(View.VISIBLE);
                else
                    priceLayoutBottom.setVisibility(View.GONE);
            }
        });
        btnAddToCart = findViewById(R.id.btnAddToCart);
        btnAddToCartBottom = findViewById(R.id.btnAddToCartBottom);
        // Both add-to-cart buttons send the current quantity text trimmed. The value is sent as a
        // string and is not checked here.
        btnAddToCart.setOnClickListener(view -> addProductToCart(txtQty.getText().toString().trim()));
        btnAddToCartBottom.setOnClickListener(view -> addProductToCart(txtQty.getText().toString().trim()));
        // A logged-in user toggles the wishlist according to isWishList. Otherwise the login
        // screen is opened by class name, built from the package name plus
        // ".activity.LoginActivity". If no such class exists, only a stack trace is printed and
        // nothing opens.
        imgFav.setOnClickListener(view -> {
            if (session.isLoggedIn()) {
                if (isWishList) {
                    removeFavourite();
                } else {
                    addFavourite();
                }
            } else {
                String pkg = mContext.getPackageName();
                String className = pkg + ".activity.LoginActivity";
                try {
                    Class<?> cls = Class.forName(className);
                    Intent login = new Intent(mContext, cls);
                    startActivity(login);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same behaviour as the top favourite icon, so either icon can be used and both icons are
        // updated together by the responses.
        imgFavBottom.setOnClickListener(view -> {
            if (session.isLoggedIn()) {
                if (isWishList) {
                    removeFavourite();
                } else {
                    addFavourite();
                }
            } else {
                String pkg = mContext.getPackageName();
                String className = pkg + ".activity.LoginActivity";
                try {
                    Class<?> cls = Class.forName(className);
                    Intent login = new Intent(mContext, cls);
                    startActivity(login);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mSimilarProductsSectionLayout = findViewById(R.id.similar_products_layout);
        mSimilarProductsRecyclerView = findViewById(R.id.similar_products_recycler_view);
        txtTitleSimilar = findViewById(R.id.txtTitleSimilar);
        mSimilarProductsRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        mSimilarProductsRecyclerView.setLayoutManager(layoutManager);
        mSimilarProductsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSimilarProductsRecyclerView.setNestedScrollingEnabled(false);
        // The related-products adapter is built once and receives store settings from
        // SessionManager. Its item listener reopens this screen for the tapped product.
        if (mRelatedProductAdapter == null) {
            mRelatedProductAdapter = new GridRelatedProductAdapter(mContext, session,
                    SessionManager.getMainUrl(),
                    SessionManager.getDomain(),
                    SessionManager.getWebUrl(),
                    SessionManager.getStoreId(),
                    SessionManager.getAuthToken(),
                    customerId,
                    new CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The adapter's own item at the clicked position supplies the id, so
                            // the lookup stays correct after dataSetChanged replaces its list.
                            String pproductId = mRelatedProductAdapter.getItem(position).getId();
                            Intent productDetails = new Intent(mContext, NewProductDetailsActivity.class);
                            productDetails.putExtra("productId", pproductId);
                            // As with colours, the current screen is finished before the new one
                            // starts, so back returns to whatever screen opened the first product.
                            finish();
                            startActivity(productDetails);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }, true);
        }
        mSimilarProductsRecyclerView.setAdapter(mRelatedProductAdapter);
    }

    /**
     * Posts form fields to the main URL with controller cart and action add_cart. The response
     * must have a "response" array whose first object has status "1" and a "data" array whose
     * first object has success true. Only then are the cart order id and product count saved and
     * the confirm dialog shown. Any other shape shows the server's message or a JSON error toast.
     */
    private void addProductToCart(String quantity) {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getMainUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = jsonArray.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                        boolean success = data.getBoolean("success");
                        if (success) {
                            JSONObject cart = data.getJSONObject("cart");
                            // The saved order id is sent as order_id by every later request, and
                            // the saved count feeds the cart badge.
                            session.setCartOrderId(cart.getString("order_id"));
                            session.setCartCount(cart.getString("total_products"));
                            // Rebuilding the options menu makes onCreateOptionsMenu run again,
                            // which redraws the cart badge with the new count.
                            invalidateOptionsMenu();
                            String message = data.getString("message");
                            displayConfirmDialog(message);
                        } else {
                            String errormsg = data.getString("message");
                            toastManager.showInfoMessage(errormsg);
                        }
                    } else {
                        // With status other than "1", the message comes from errormsg in the first
                        // response object, not from data.
                        String errormsg = jsonArray.getString("errormsg");
                        toastManager.showErrorMessage(errormsg);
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
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            // Volley form-encodes this map as the POST body. variantId is whatever the latest
            // details or option-values response set, so adding before those responses arrive sends
            // "0" or the previous variant.
            @Override
            protected Map<String, String> getParams() {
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
                params.put("product_id", productId);
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());
                // Keep the app token out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("app_token");
                Log.d("addToCartparams", loggedParams.toString());
                return params;
            }
        };
        // Unlike the JSON-body requests below, this one sets no 30 second retry policy, so the
        // request keeps the StringRequest default policy.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * getLocalVisibleRect returns true when any part of the view is visible on screen and writes
     * the visible part into the rectangle it is given. The scroll view's hit rectangle is fetched
     * into the same object first.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds); //If view is not visible then it will return false
    }

    /**
     * Removing the listener registered in bindActivity stops layout passes from reaching this
     * activity's fields after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Runs on first show and on every return to this screen, for example from the login, cart or
     * gallery screen. This refreshes customerId and then reloads the whole product, so wishlist
     * state and prices reflect the latest session.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (session.isLoggedIn()) {
            // The customer id comes from the local SQLite user record under the key "customerId".
            // If the user is logged out, the previous value is kept, which starts as "0".
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        getProductDetailsById();
    }

    /**
     * Posts a JSON body to the product-by-id endpoint with a bearer token, then builds most of the
     * page from data.product_info. The first parse error stops the rest of the fill and shows a
     * warning toast. The options and related requests are posted only after a fully parsed
     * successful response.
     */
    private void getProductDetailsById() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.GET_PRODUCT_BY_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The three lists are cleared before parsing, so a reload from onResume replaces
                // the previous slider and colour entries instead of adding to them. They are
                // cleared even when the response later fails.
                imagesList.clear();
                gallaryList.clear();
                colorsList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("response");
                    boolean success = jsonArray.getBoolean("success");
                    if (success) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject("data");
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("product_info");
                        JSONArray data = jsonObject2.getJSONArray("product_images");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject data1 = data.getJSONObject(i);
                                Masters images = new Masters();
                                images.setVideoCode(data1.getString("video_code"));
                                images.setImgUrl(data1.getString("big_image_url"));
                                // Each media entry is typed for the slider adapter. object_type 1
                                // becomes type "1" and its URL also goes to the gallery. Any other
                                // object becomes "3" when video_type is 1 and "2" otherwise. For
                                // example, object_type 2 with video_type 1 gives "3".
                                if (data1.getInt("object_type") == 1) {
                                    images.setType("1");
                                    gallaryList.add(data1.getString("big_image_url"));
                                } else {
                                    if (data1.getInt("video_type") == 1) {
                                        images.setType("3");
                                    } else
                                        images.setType("2");
                                }
                                imagesList.add(images);
                            }
                        }
                        // Only the exact string "1" counts as wishlisted, and the matching filled
                        // or outlined icon is set on both favourite views.
                        isWishList = jsonObject2.getString("is_wishlist").equals("1");
                        productUrl = jsonObject2.getString("product_link_url");
                        if (isWishList) {
                            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                            imgFavBottom.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                        } else {
                            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_black_18));
                            imgFavBottom.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_black_18));
                        }

                        // Service type 5 swaps the quantity row for the sections list and fetches
                        // the sections. Any other type hides the sections list. Later,
                        // updatePricing can hide the quantity row again when the net price is
                        // zero.
                        if (jsonObject2.getInt("product_service_type_id") != 5) {
                            layoutQuantity.setVisibility(View.VISIBLE);
                            sectionsLayout.setVisibility(View.GONE);
                        } else {
                            layoutQuantity.setVisibility(View.GONE);
                            sectionsLayout.setVisibility(View.VISIBLE);
                            getProductSections();
                        }

                        // A fresh adapter is built on every load. Tapping a slide opens
                        // PhotoGalleryActivity with gallaryList and the tapped slider position.
                        imageViewPagerAdapter = new ImageViewPagerAdapter(mContext, imagesList, false, true, true, new CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent images = new Intent(mContext, PhotoGalleryActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("imageList", gallaryList);
                                images.putExtras(bundle);
                                images.putExtra("position", position);
                                startActivity(images);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        });
                        sliderViewPager.setAdapter(imageViewPagerAdapter);
                        wormDotsIndicator.setViewPager(sliderViewPager);
                        // Dots are shown only when there are at least two slides. A single image
                        // or an empty list hides them.
                        if (imagesList.size() > 1)
                            wormDotsIndicator.setVisibility(View.VISIBLE);
                        else
                            wormDotsIndicator.setVisibility(View.GONE);
                        txtCategoryName.setText(jsonObject2.getString("category_name"));
                        txtProductName.setText(jsonObject2.getString("product_name"));
                        // The line under the product name shows variant_count_text and collapses
                        // when that text is empty.
                        txtBrandName.setText(jsonObject2.getString("variant_count_text"));
                        // average_rating arrives as a string. A value that is not a number throws
                        // NumberFormatException, which the catch below handles by stopping the
                        // fill. The rating row is shown only for an average above 0.
                        productRating.setRating(Float.parseFloat(jsonObject2.getString("average_rating")));
                        txtReviewCount.setText("(" + jsonObject2.getString("total_reviews") + ")");

                        if (Float.parseFloat(jsonObject2.getString("average_rating")) > 0)
                            ratingLayout.setVisibility(View.VISIBLE);
                        else
                            ratingLayout.setVisibility(View.GONE);
                        if (txtBrandName.getText().toString().isEmpty())
                            txtBrandName.setVisibility(View.GONE);
                        else
                            txtBrandName.setVisibility(View.VISIBLE);
                        // Shared with the option-values response. Both pass a product_info object
                        // carrying the same price, tax, availability and reward keys.
                        updatePricing(jsonObject2);

                        // Html.fromHtml turns the HTML strings into styled text. The ship and
                        // return row collapses only when both results are empty.
                        txtShipLabel.setText(Html.fromHtml(jsonObject2.getString("estimated_shipping_days")));
                        txtReturnLabel.setText(Html.fromHtml(jsonObject2.getString("days_allowed_to_return")));

                        if (txtShipLabel.getText().toString().isEmpty() && txtReturnLabel.getText().toString().isEmpty())
                            shipReturnLayout.setVisibility(View.GONE);
                        else
                            shipReturnLayout.setVisibility(View.VISIBLE);

                        JSONArray productColorVariants = jsonObject2.getJSONArray("product_color_variants");
                        if (productColorVariants.length() > 0) {
                            colorsLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < productColorVariants.length(); i++) {
                                JSONObject jsonArray1 = productColorVariants.getJSONObject(i);
                                Masters color = new Masters();
                                color.setId(jsonArray1.getString("id"));
                                color.setName(jsonArray1.getString("color_name"));
                                color.setColorCode(jsonArray1.getString("color_code"));
                                color.setImgUrl(jsonArray1.getString("thumb_image_url"));
                                // The swatch whose id equals the current productId is marked
                                // selected, so the colour of the product on screen is highlighted.
                                color.setSelected(productId.equals(jsonArray1.getString("id")));
                                colorsList.add(color);
                            }
                            colorsAdapter.notifyDataSetChanged();
                        } else
                            colorsLayout.setVisibility(View.GONE);
                        // These ids seed the next option-values request, so the server's first
                        // answer reflects the product's current variant selection.
                        variantId = jsonObject2.getString("product_variant_id");
                        variantOneId = jsonObject2.getString("option_value_id_1");
                        variantTwoId = jsonObject2.getString("option_value_id_2");
                        variantThreeId = jsonObject2.getString("option_value_id_3");
                        txtPincodeHeading.setText(jsonObject2.getString("pincode_check_heading"));
                        // The pincode check block appears only when delivery_enable is exactly 1.
                        if (jsonObject2.getInt("delivery_enable") == 1)
                            checkDeliveryLayout.setVisibility(View.VISIBLE);
                        else
                            checkDeliveryLayout.setVisibility(View.GONE);
                        // The two follow-up requests are queued together and their responses may
                        // arrive in either order. The option-values response in turn queues the
                        // summary and description request.
                        getProductVariants();
                        getSimilarProducts();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // A ServerError with a body only logs that body. A NetworkError shows the network
            // message toast, and any other failure type is only logged. No follow-up requests run
            // after an error.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The body is decoded with the charset named in the response headers,
                        // falling back to utf-8.
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    toastManager.showErrorMessage(getString(R.string.network_message));
                }
            }
        }) {

            // Every JSON endpoint on this screen uses the same three headers, with the session
            // auth token sent as a bearer token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            // Builds the JSON body at send time from the current session and fields. If building
            // or encoding fails, the method falls through to return null.
            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    jsonObject.put("product_id", productId);
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // 30 second timeout with Volley's default of one retry and backoff multiplier 1. The
        // retry's timeout grows by 30000 × 1, giving 60 seconds on the second attempt.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Writes availability, the three price rows, the tax labels and reward points from one
     * product_info object, then switches the price blocks on mainPrice. A JSON or number error
     * leaves the remaining views as they were and is only printed.
     */
    private void updatePricing(JSONObject obj) {
        try {
            txtAvailability.setText(obj.getString("availability"));
            if (txtAvailability.getText().toString().isEmpty())
                layoutAvailability.setVisibility(View.GONE);
            else
                layoutAvailability.setVisibility(View.VISIBLE);
            // The price fields are compared as strings. For example, product_price "500" and
            // net_price "450" differ, so "500 " is struck through on all three rows and
            // discount_percent is shown. Equal strings hide the old price and discount.
            String price = obj.getString("product_price");
            String netPrice = obj.getString("net_price");
            // mainPrice is set before any price view changes. A net price that cannot be parsed
            // throws here, so mainPrice and the rest of the views keep their earlier values.
            mainPrice = Double.parseDouble(netPrice);

            if (!price.equals(netPrice)) {
                txtProductPrice.setText(price + " ");
                txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtProductPriceVariant.setText(price + " ");
                txtProductPriceVariant.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtProductPriceBottom.setText(price + " ");
                txtProductPriceBottom.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtDiscount.setText("(" + obj.getString("discount_percent") + ")");
                txtProductPrice.setVisibility(View.VISIBLE);
                txtProductPriceVariant.setVisibility(View.VISIBLE);
                txtProductPriceBottom.setVisibility(View.VISIBLE);
                txtDiscount.setVisibility(View.VISIBLE);
            } else {
                txtProductPrice.setVisibility(View.GONE);
                txtProductPriceVariant.setVisibility(View.GONE);
                txtProductPriceBottom.setVisibility(View.GONE);
                txtDiscount.setVisibility(View.GONE);
            }
            // The session's currency symbol is prefixed directly, so a symbol "$" and net price
            // "450" show as "$450 ".
            txtNetPrice.setText(session.getCurrencySymbol() + netPrice + " ");
            txtNetPriceVariant.setText(session.getCurrencySymbol() + netPrice + " ");
            txtNetPriceBottom.setText(session.getCurrencySymbol() + netPrice + " ");
            txtTaxLabel.setText(obj.getString("tax_label"));
            txtTaxLabelVariant.setText(obj.getString("tax_label"));
            txtTaxLabelBottom.setText(obj.getString("tax_label"));
            // Only the main tax label is checked, which is valid because all three rows were given
            // the same text.
            if (txtTaxLabel.getText().toString().isEmpty()) {
                txtTaxLabel.setVisibility(View.GONE);
                txtTaxLabelVariant.setVisibility(View.GONE);
                txtTaxLabelBottom.setVisibility(View.GONE);
            } else {
                txtTaxLabel.setVisibility(View.VISIBLE);
                txtTaxLabelVariant.setVisibility(View.VISIBLE);
                txtTaxLabelBottom.setVisibility(View.VISIBLE);
            }
            txtEarnPoints.setText(obj.getString("earn_reward_points"));
            txtSpendPoints.setText(obj.getString("spend_reward_points"));
            // An empty point string counts as zero; a non-empty one is parsed as an integer. The
            // layout is hidden only when both are zero.
            if ((txtSpendPoints.getText().toString().isEmpty() || Integer.parseInt(txtSpendPoints.getText().toString()) == 0) &&
                    (txtEarnPoints.getText().toString().isEmpty() || Integer.parseInt(txtEarnPoints.getText().toString()) == 0))
                rewardPointsLayout.setVisibility(View.GONE);
            else
                rewardPointsLayout.setVisibility(View.VISIBLE);

            // A net price of zero or less hides the bottom bar, the quantity row and both price
            // rows together. A positive price shows all four, even for a service-type 5 product
            // whose quantity row was hidden earlier.
            if (mainPrice > 0) {
                priceLayoutBottom.setVisibility(View.VISIBLE);
                layoutQuantity.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
                priceLayoutVariant.setVisibility(View.VISIBLE);
            } else {
                priceLayoutBottom.setVisibility(View.GONE);
                layoutQuantity.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                priceLayoutVariant.setVisibility(View.GONE);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current option ids and rebuilds the three option lists from option_values_1 to 3.
     * It then chooses the single-row picker or the three spinners, updates the variant id and
     * prices, and finally requests the summary and description. A parse error shows a toast and
     * skips the summary request.
     */
    private void getProductVariants() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.GET_PRODUCT_OPTION_VALUES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each list is cleared before refill, so the spinner dialogs and chip row
                        // never mix values from an earlier response.
                        optionValueList1.clear();
                        JSONArray jsonArray = data.getJSONArray("option_values_1");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Masters masters = new Masters();
                                masters.setId(jsonObject1.getString("id"));
                                // Option value names may contain HTML entities or tags.
                                // Html.fromHtml turns them into plain text before they are stored
                                // and compared.
                                masters.setName(String.valueOf(Html.fromHtml(jsonObject1.getString("option_value_name"))));
                                masters.setCustom(false);
                                // A value named "custom", in any letter case, is flagged as custom
                                // for the adapter to treat specially.
                                if (masters.getName().equalsIgnoreCase("custom"))
                                    masters.setCustom(true);
                                // The selection mark follows variantOneId, so after a chip tap the
                                // tapped value becomes the selected one in the refilled list.
                                if (variantOneId.equals(masters.getId()))
                                    masters.setSelected(true);
                                else
                                    masters.setSelected(false);
                                optionValueList1.add(masters);
                            }
                            layoutVariantOne.setVisibility(View.VISIBLE);
                        } else
                            layoutVariantOne.setVisibility(View.GONE);
                        optionValueList2.clear();
                        JSONArray jsonArray1 = data.getJSONArray("option_values_2");
                        if (jsonArray1.length() > 0) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                Masters masters = new Masters();
                                masters.setId(jsonObject1.getString("id"));
                                masters.setName(String.valueOf(Html.fromHtml(jsonObject1.getString("option_value_name"))));
                                optionValueList2.add(masters);
                            }
                            layoutVariantTwo.setVisibility(View.VISIBLE);
                        } else
                            layoutVariantTwo.setVisibility(View.GONE);
                        optionValueList3.clear();
                        JSONArray jsonArray2 = data.getJSONArray("option_values_3");
                        if (jsonArray2.length() > 0) {
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                                Masters masters = new Masters();
                                masters.setId(jsonObject1.getString("id"));
                                masters.setName(String.valueOf(Html.fromHtml(jsonObject1.getString("option_value_name"))));
                                optionValueList3.add(masters);
                            }
                            layoutVariantThree.setVisibility(View.VISIBLE);
                        } else
                            layoutVariantThree.setVisibility(View.GONE);

                        // With no option values at all, both picker layouts are hidden and the
                        // variant id and prices from the details response stay as they are.
                        if (optionValueList1.isEmpty() && optionValueList2.isEmpty() && optionValueList3.isEmpty()) {
                            multiVariantsLayout.setVisibility(View.GONE);
                            singleVariantLayout.setVisibility(View.GONE);
                        } else {
                            // variantId is replaced by the variant the server matched to the
                            // chosen options, so add-to-cart sends that variant.
                            JSONObject jsonObject2 = data.getJSONObject("product_info");
                            variantId = jsonObject2.getString("product_variant_id");
                            txtVariantOneName.setText(jsonObject2.getString("option_name_1"));
                            // The size chart link depends on a case-sensitive contains check. For
                            // example, "Shoe size" shows it and "Size" does not.
                            if (txtVariantOneName.getText().toString().contains("size"))
                                btnSizeChart.setVisibility(View.VISIBLE);
                            else
                                btnSizeChart.setVisibility(View.GONE);
                            txtSingleVariantName.setText(jsonObject2.getString("option_name_1"));
                            txtVariantTwoName.setText(jsonObject2.getString("option_name_2"));
                            txtVariantThreeName.setText(jsonObject2.getString("option_name_3"));
                            // When only slot one has values, the chip row is used and
                            // singleAdapter is notified of the refilled shared list. Otherwise the
                            // three text fields show the chosen value names and open dialogs when
                            // tapped.
                            if (optionValueList2.isEmpty() && optionValueList3.isEmpty()) {
                                multiVariantsLayout.setVisibility(View.GONE);
                                singleVariantLayout.setVisibility(View.VISIBLE);
                                singleAdapter.notifyDataSetChanged();
                            } else {
                                spinnerVariantOne.setText(jsonObject2.getString("option_value_name_1"));
                                spinnerVariantTwo.setText(jsonObject2.getString("option_value_name_2"));
                                spinnerVariantThree.setText(jsonObject2.getString("option_value_name_3"));
                                multiVariantsLayout.setVisibility(View.VISIBLE);
                                singleVariantLayout.setVisibility(View.GONE);
                            }
                            updatePricing(jsonObject2);
                        }
                    }
                    // The summary request is sent after every response that parses, even when
                    // success is false.
                    getProductSummeryDescription();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // A network error here is only logged, with no toast, and the summary request is not
            // sent.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            // The body carries the three current option value ids alongside the usual session
            // fields, so the server can resolve which variant they select.
            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    jsonObject.put("product_id", productId);
                    jsonObject.put("option_value_id_1", variantOneId);
                    jsonObject.put("option_value_id_2", variantTwoId);
                    jsonObject.put("option_value_id_3", variantThreeId);
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Requests the summary and description HTML and loads each into its web view. Each part is
     * joined to its append text with a line break, and its layout is hidden only when both strings
     * are empty.
     */
    private void getProductSummeryDescription() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.GET_PRODUCT_DESCRIPTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("response");
                    boolean success = jsonArray.getBoolean("success");
                    if (success) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject("data");
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("product_info");
                        String summary = jsonObject2.getString("product_summary");
                        String summaryAppend = jsonObject2.getString("product_summary_append");
                        if (summary.isEmpty() && summaryAppend.isEmpty())
                            summeryLayout.setVisibility(View.GONE);
                        else {
                            // For example, summary "Soft cotton" and append "Machine wash" load as
                            // "Soft cotton<br/>Machine wash". An empty summary with a non-empty
                            // append still loads, starting with the break.
                            txtSummery.loadHtml(summary + "<br/>" + summaryAppend);
                            summeryLayout.setVisibility(View.VISIBLE);
                        }
                        String description = jsonObject2.getString("product_description");
                        String descriptionAppend = jsonObject2.getString("product_description_append");
                        if (description.isEmpty() && descriptionAppend.isEmpty())
                            descriptionLayout.setVisibility(View.GONE);
                        else {
                            txtDescription.loadHtml(description + "<br/>" + descriptionAppend);
                            descriptionLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    jsonObject.put("product_id", productId);
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Requests the related products for the current product. The response sets the section title
     * and hands the products array to parseAndUpdateRelatedProducts, which shows or hides the
     * section.
     */
    private void getSimilarProducts() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.GET_RELATED_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("response");
                    boolean success = jsonArray.getBoolean("success");
                    if (success) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject("data");
                        txtTitleSimilar.setText(jsonObject1.getString("section_title"));
                        JSONArray data = jsonObject1.getJSONArray("products");
                        parseAndUpdateRelatedProducts(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    //Indicates that there was a network error when performing a Volley request.
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    jsonObject.put("product_id", productId);
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Requests the course-style sections for a service-type 5 product and refills sectionList.
     * Every section starts collapsed.
     */
    private void getProductSections() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.GET_PRODUCT_SECTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The list is cleared before parsing, so a failed or unsuccessful response leaves
                // the sections list empty after the notify below.
                sectionList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("response");
                    boolean success = jsonArray.getBoolean("success");
                    if (success) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject("data");
                        txtSectionHeading.setText(jsonObject1.getString("product_sections_heading"));
                        JSONArray data = jsonObject1.getJSONArray("product_sections");
                        int counter = 0;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject2 = data.getJSONObject(i);
                            Section section = new Section();
                            section.setId(jsonObject2.getString("id"));
                            counter = i + 1;
                            // Headings are numbered from 1 by position. For example, the first
                            // section named "Basics" shows "1 - Basics".
                            section.setHeading(counter + " - " + jsonObject2.getString("section_name"));
                            // Only the first lesson of each section is read. A section whose
                            // lesson array is empty gets empty lesson values.
                            JSONArray lessons = jsonObject2.getJSONArray("section_lessons");
                            JSONObject lesson = lessons.length() > 0 ? lessons.getJSONObject(0) : new JSONObject();
                            section.setContent(lesson.optString("lesson_summary"));
                            section.setVideoDuration(lesson.optString("video_duration"));
                            section.setVideoType(lesson.optInt("demo_video_type"));
                            section.setVideoCode(lesson.optString("demo_video_code"));
                            section.setExpanded(false);
                            sectionList.add(section);
                        }
                    }
                    // Notified even when success is false, so the adapter redraws with the emptied
                    // list.
                    productDetailSectionAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    //Indicates that there was a network error when performing a Volley request.
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    jsonObject.put("product_id", productId);
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Sends the typed pincode with the session fields and shows the server's delivery message on
     * success. On an unsuccessful or failed response, the result line stays hidden because onClick
     * hid it before sending.
     */
    private void checkDeliveryPincode() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getWebUrl() + AppConfig.CHECK_DELIVERY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("response");
                    boolean success = jsonArray.getBoolean("success");
                    if (success) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject("data");
                        txtPincodeResult.setText(jsonObject1.getString("delivery_message"));
                        txtPincodeResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Instructions Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    //Indicates that there was a network error when performing a Volley request.
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                final String requestBody;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("session_id", session.getCartSessionId());
                    jsonObject.put("customer_id", customerId);
                    jsonObject.put("store_address_id", session.getAddressID());
                    jsonObject.put("currency_id", session.getCurrencyId());
                    jsonObject.put("order_id", session.getCartOrderId());
                    jsonObject.put("language_id", session.getLanguageId());
                    // The pincode is sent exactly as typed. onClick only rejects an empty field.
                    jsonObject.put("shipping_pincode", inputPincode.getText().toString());
                    requestBody = jsonObject.toString();
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Converts dp to whole pixels using the screen density, rounding to the nearest pixel. For
     * example, 75dp at density 2.625 is 196.875, which rounds to 197.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Handles taps by view id. Variant fields open a searchable list for their slot, the plus and
     * minus icons change the quantity text, the quantity text opens an input dialog, and the
     * pincode button validates and sends a delivery check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.spinnerVariantOne) {
            showVariantSpinner(optionValueList1, spinnerVariantOne, 1);
        } else if (id == R.id.spinnerVariantTwo) {
            showVariantSpinner(optionValueList2, spinnerVariantTwo, 2);
        } else if (id == R.id.spinnerVariantThree) {
            showVariantSpinner(optionValueList3, spinnerVariantThree, 3);
        } else if (id == R.id.imgAdd) {
            // The quantity text is parsed and written back incremented. For example, "3" becomes
            // "4".
            int add = Integer.parseInt(txtQty.getText().toString().trim()) + 1;
            txtQty.setText(String.valueOf(add));
        } else if (id == R.id.imgRemove) {
            int remove = Integer.parseInt(txtQty.getText().toString().trim());
            // The quantity never drops below 1. For example, "2" becomes "1", and "1" stays as it
            // is.
            if (remove < 2) {
                return;
            }
            txtQty.setText(String.valueOf(remove - 1));
        } else if (id == R.id.txtQty) {
            displayQuantityDialog();
        } else if (id == R.id.btnCheckPinCode) {
            // The previous delivery result is hidden before any check, so an old message is not
            // shown next to a new pincode.
            txtPincodeResult.setVisibility(View.GONE);
            if (inputPincode.getText().toString().isEmpty()) {
                toastManager.showInfoMessage("Please enter a valid pincode");
                return;
            }
            checkDeliveryPincode();
        }
    }

    /**
     * Opens a bottom dialog for typing a quantity. Save copies the typed text to the quantity view
     * only when it parses to more than zero, and an empty field counts as zero and is ignored. For
     * example, "007" parses to 7 and is copied as "007", which the plus and minus icons later read
     * as 7.
     */
    private void displayQuantityDialog() {
        View headerView = getLayoutInflater().inflate(R.layout.dialog_enter_quantity, null);
        EditText inputQuantity = headerView.findViewById(R.id.inputQuantity);
        Button quantitySave = headerView.findViewById(R.id.btnSave);
        Button quantityCancel = headerView.findViewById(R.id.btnCancel);
        // The dialog cannot be dismissed by tapping outside it or by pressing back, so only the
        // two buttons close it.
        final DialogPlus quantityDialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(headerView))
                .setExpanded(false)
                .create();
        quantityDialog.show();

        quantityCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityDialog.dismiss();
            }
        });

        quantitySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityDialog.dismiss();
                String quantityText = inputQuantity.getText().toString();
                int quantity = quantityText.isEmpty() ? 0 : Integer.parseInt(quantityText);
                if (quantity > 0)
                    txtQty.setText(inputQuantity.getText());
            }
        });
    }

    /**
     * Shows a searchable dialog of the slot's value names. The picked name is looked up with
     * indexOf, so if two values share a name, the first one's id is used. After the text field and
     * the slot's id are set, the option values are requested again.
     */
    private void showVariantSpinner(ArrayList<Masters> variantList, EditText typeSpinner, int type) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < variantList.size(); i++) {
            items.add(variantList.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(items);
        searchableListDialog.setTitle("Select Option Value");
        searchableListDialog.setOnSearchableItemClickListener((item, position) -> {
            // Hide Keyboard
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the field's text changes.
            imm.hideSoftInputFromWindow(typeSpinner.getWindowToken(), 0);
            int index = items.indexOf(item);
            typeSpinner.setText(variantList.get(index).getName());
            // type selects which option slot receives the id. Values other than 1 to 3 change no
            // id but still trigger a new request.
            switch (type) {
                case 1:
                    variantOneId = variantList.get(index).getId();
                    break;
                case 2:
                    variantTwoId = variantList.get(index).getId();
                    break;
                case 3:
                    variantThreeId = variantList.get(index).getId();
                    break;
            }
            getProductVariants();
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Inflates the product menu and draws the cart badge from the session count. The cart icon
     * must be a LayerDrawable containing the badge layer id for the cast and setBadgeCount to
     * work.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        MenuItem wishItem = menu.findItem(R.id.action_wishlist);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        LayerDrawable cartIcon = (LayerDrawable) cartItem.getIcon();
        setBadgeCount(this, cartIcon, session.getCartCount());

        return true;
    }

    /**
     * Handles the up arrow, wishlist, cart and share items, and passes any other item to the
     * superclass. The wishlist item follows the same login rule as the favourite icons, and the
     * cart screen is opened by class name, printing only a stack trace if the class is missing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action_id = item.getItemId();
        if (action_id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (action_id == R.id.action_wishlist) {
            if (session.isLoggedIn()) {
                if (isWishList) {
                    removeFavourite();
                } else {
                    addFavourite();
                }
            } else {
                String pkg = mContext.getPackageName();
                String className = pkg + ".activity.LoginActivity";
                try {
                    Class<?> cls = Class.forName(className);
                    Intent login = new Intent(mContext, cls);
                    startActivity(login);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action_id == R.id.action_cart) {
            String pkg = mContext.getPackageName();
            String className = pkg + ".activity.CartListActivity";
            try {
                Class<?> cls = Class.forName(className);
                Intent cart = new Intent(mContext, cls);
                startActivity(cart);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action_id == R.id.action_share) {
            // Sharing works only after a details response has set a non-empty product link. The
            // text combines the product name, the link and the app name.
            if (productUrl != null && !productUrl.isEmpty()) {
                String shareBodyText = "Check this out " + txtProductName.getText().toString() + " " + productUrl + " on " + SessionManager.getAppName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                intent.setType("text/plain");
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Puts the count on the badge layer of a layered menu icon. An existing BadgeDrawable layer is
     * reused and only its count changes, while any other layer is replaced by a new badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing the badge layer does not
        // alter other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Adds the slide-out animation to every back navigation, including the toolbar up arrow, which
     * calls this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Shows the server's add-to-cart message in a centred dialog that cannot be dismissed from
     * outside. Continue only closes it, and go-to-cart closes it and opens the cart screen by
     * class name.
     */
    private void displayConfirmDialog(String message) {
        View headerView = getLayoutInflater().inflate(R.layout.dialog_product_confirm, null);
        TextView txtHeader = headerView.findViewById(R.id.txtHeader);
        txtHeader.setText(message);
        Button btnGoToCart = headerView.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = headerView.findViewById(R.id.btnContinueShopping);
        final DialogPlus confirmDialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(headerView))
                .setExpanded(false)
                .create();
        confirmDialog.show();
        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        btnGoToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                String pkg = mContext.getPackageName();
                String className = pkg + ".activity.CartListActivity";
                try {
                    Class<?> cls = Class.forName(className);
                    Intent cart = new Intent(mContext, cls);
                    startActivity(cart);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts delete_wishlist as form fields to the main URL. The response must pass the same
     * status, success and data.status "1" checks as the add request. Only then is isWishList
     * cleared and the outline icon set on both views, and every other outcome just toasts the
     * message.
     */
    private void removeFavourite() {
        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getMainUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Wishlist Response: " + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = jsonArray.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                        boolean success = data.getBoolean("success");
                        if (success) {
                            String removeStatus = data.getString("status");
                            if (removeStatus.equals("1")) {
                                isWishList = false;
                                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_white_18));
                                imgFavBottom.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_white_18));
                                String message = data.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                String errormsg = data.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String errormsg = data.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errormsg = jsonArray.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove Wishlist Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "delete_wishlist");
                params.put("store_domain_name", SessionManager.getDomain());
                params.put("store_website_url", SessionManager.getWebUrl());
                params.put("store_id", SessionManager.getStoreId());
                params.put("app_token", SessionManager.getAuthToken());
                params.put("product_id", productId);
                params.put("customer_id", customerId);
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Posts add_wishlist with the same fields and checks as the remove request. On full success,
     * isWishList is set and the filled icon appears on both views, and every other outcome toasts
     * the message.
     */
    private void addFavourite() {

        StringRequest strReq = new StringRequest(Request.Method.POST, SessionManager.getMainUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add Wishlist Response: " + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = jsonArray.getString("status");
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                        boolean success = data.getBoolean("success");
                        if (success) {
                            String addstatus = data.getString("status");
                            if (addstatus.equals("1")) {
                                isWishList = true;
                                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                                imgFavBottom.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                                String message = data.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                String errormsg = data.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String errormsg = data.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errormsg = jsonArray.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add Wishlist Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "add_wishlist");
                params.put("store_domain_name", SessionManager.getDomain());
                params.put("store_website_url", SessionManager.getWebUrl());
                params.put("store_id", SessionManager.getStoreId());
                params.put("app_token", SessionManager.getAuthToken());
                params.put("product_id", productId);
                params.put("customer_id", customerId);
                params.put("store_address_id", session.getAddressID());
                return params;
            }
        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Converts the related products array into Product objects with their variants and hands the
     * new list to the adapter. An empty or null array hides the section, and any missing key
     * throws to the caller, which shows a JSON error toast.
     */
    private void parseAndUpdateRelatedProducts(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            ArrayList<Product> productsList = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject arrays = array.getJSONObject(i);
                Product product = new Product();
                product.setId(arrays.getString("id"));
                product.setName(arrays.getString("product_name"));
                product.setImgUrl(arrays.getString("medium_image_url"));
                product.setPrice(arrays.getString("product_price"));
                product.setDiscount(arrays.getString("discount_price"));
                product.setVariantInfo(arrays.getString("variant_count_text"));
                Log.d(TAG + "pp", arrays.getString("product_price"));
                Log.d(TAG + "pi", arrays.getString("id"));

                // The discount percent is discount_price as a share of product_price, formatted to
                // two decimals in the device locale. For example, 50 off a price of 200 gives
                // "25.00", or "25,00" in locales that use a comma.
                if (arrays.getDouble("discount_price") > 0)
                    product.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", ((arrays.getDouble("discount_price") * 100) / arrays.getDouble("product_price"))));
                else
                    product.setDiscountPercent("");
                product.setNetprice(arrays.getString("net_price"));
                // Later flags override earlier ones, so the custom tag beats New, New beats
                // Popular, and Popular beats Sold Out. For example, a product both out of stock
                // and new is labelled "New".
                product.setLabel("");
                if (arrays.getString("is_out_of_stock").equals("1")) {
                    product.setLabel("Sold Out");
                }
                if (arrays.getString("is_popular").equals("1")) {
                    product.setLabel("Popular");
                }
                if (arrays.getString("is_new").equals("1")) {
                    product.setLabel("New");
                }
                if (arrays.getString("is_custom_field_enabled").equals("1")) {
                    product.setLabel(arrays.getString("custom_tag"));
                }
                product.setVariantId(arrays.getString("product_varient_id"));
                product.setGiftCard(arrays.getBoolean("is_gift_card"));
                ArrayList<Variant> variantList = new ArrayList<>();
                JSONArray jsonArray = arrays.getJSONArray("option_value");
                // Each option value gets its own price, discount percent and net price, computed
                // the same way as for the product.
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    Variant variant = new Variant();
                    variant.setId(object.getString("id"));
                    variant.setName(object.getString("name"));
                    variant.setPrice(object.getString("product_price"));
                    variant.setDiscount(object.getString("discount_price"));
                    if (object.getDouble("discount_price") > 0)
                        variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", ((object.getDouble("discount_price") * 100) / object.getDouble("product_price"))));
                    else
                        variant.setDiscountPercent("");
                    variant.setNetprice(object.getString("net_price"));
                    // A variant is main when show_as_main is "1", and its name becomes the
                    // product's selected value. If several are marked main, the last one in the
                    // array wins.
                    variant.setMain(object.getString("show_as_main").equals("1"));
                    if (variant.isMain())
                        product.setSelectedVariantValue(object.getString("name"));
                    variantList.add(variant);
                }
                product.setVariantName(arrays.getString("option_name"));
                product.setVariantList(variantList);
                productsList.add(product);
            }
            // The section is shown before the adapter receives the new list, which replaces
            // whatever it held from an earlier load.
            mSimilarProductsSectionLayout.setVisibility(View.VISIBLE);
            mRelatedProductAdapter.dataSetChanged(productsList);
        } else
            mSimilarProductsSectionLayout.setVisibility(View.GONE);
    }
}
