/*
 * Shows one product and handles buying it: loading, option choice, cart, wishlist, pincode check,
 * add-ons and image sharing. onCreateView binds the views, and getProductDetails posts to mainUrl,
 * refills the image, color, option, swatch and related lists in place, and sets each section's
 * visibility. Option picks store ids in variantOneId to variantThreeId and call getVariantInfo,
 * which resolves variantId, isAvailable, price and stock for addProductToCart. The public fields
 * session, db, domain, webUrl, mainUrl, token, storeId, mRelatedProductAdapter and
 * cartListActivity are read but never assigned here, so the host must set them before the view is
 * created and details load.
 */
package com.almebex.app.lib.fragment.product;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.PhotoGalleryActivity;
import com.almebex.app.lib.activity.ProductDetailsActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.adapter.ColorsAdapter;
import com.almebex.app.lib.adapter.GridRelatedProductAdapter;
import com.almebex.app.lib.adapter.ImageViewPagerAdapter;
import com.almebex.app.lib.adapter.SingleVariantAdapter;
import com.almebex.app.lib.adapter.SwatchesAttributeAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.helper.WhatsAppImageDownloadTask;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.model.Swatches;
import com.almebex.app.lib.model.SwatchesAttribute;
import com.almebex.app.lib.model.Variant;
import com.almebex.app.lib.model.WhatsappShareImageDetails;
import com.almebex.app.lib.multispinner.KeyPairBoolData;
import com.almebex.app.lib.multispinner.MultiSpinnerSearch;
import com.almebex.app.lib.multispinner.SpinnerListener;
import com.almebex.app.lib.utils.SearchableListDialog;
import com.almebex.app.lib.view.WrapContentHeightViewPager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and as the fragment tag when the searchable option dialogs are shown.
     */
    private static final String TAG = DetailsFragment.class.getSimpleName();

    /**
     * These share and purchase controls and the text views below are bound once in onCreateView.
     * getProductDetails and getVariantInfo then fill them and change their visibility.
     */
    public ImageView btnWhatsAppShare, imgWhatsApp;
    public LinearLayout shareLayout, checkDeliveryLayout, singleVariantLayout, layoutSKUVariantCount, swatchesLayout;
    public RelativeLayout btnShare;
    public FloatingActionButton fabFavourite;
    public Button btnAddToCart, btnCheckPinCode;
    public TextView txtProductName, txtAmount, txtOption, txtNetAmount, txtRating, txtReviews, txtCategoryName, txtPincodeResult, txtSingleOption, txtShippingDays;
    private TextView txtVariantOneName, txtVariantTwoName, txtVariantThreeName, txtQty, txtVariantCount, txtStockCount, txtEarnedPoints, txtPricePoints, txtSKU, txtSummary;
    /**
     * Both web views render server HTML through loadWebView, which wraps it in a style header and
     * stops links inside it from being followed.
     */
    public AdvancedWebView txtDescription, txtSummaryBelowQty;
    public EditText inputPincode;
    /**
     * The "spinner" EditTexts act as pickers: a click opens a searchable list, so they are not
     * typed into. The gift-card inputs are read only when a gift card is validated and when
     * addProductToCart builds its parameters.
     */
    private EditText spinnerVariantOne, spinnerVariantTwo, spinnerVariantThree, inputRecipientName, inputRecipientEmail, inputGiftMessage, inputDeliveryDate;
    /**
     * Inputs of the custom measurement form. Their trimmed text is posted under fixed keys only
     * when storeId is 3386 or 4, and layoutOnayaForm is shown only when a chosen option reads
     * "custom".
     */
    private EditText inputOnayaDeliveryDate, inputBlouseLength, inputUpperChest, inputCrossFront, inputCrossBack, inputChest, inputBelowChest, inputNavelRound, inputShoulder, inputArmHole;
    private EditText inputSleeveLengthCap, inputSleeveLengthElbow, inputSleeveLengthThreeFourth, inputSleeveLengthFull, inputSleeveRoundCap, inputSleeveRoundElbow, inputSleeveRoundThreeFourth, inputSleeveRoundFull;
    private EditText inputPadPoint, inputFrontNeck, inputBackNeck, inputCollar, inputShoulderToFloorLength, inputWaist, inputHip, inputThigh, inputKnee, inputCalf, inputMori, inputCrotch, inputOrderRefNumber;
    private EditText inputWaistFloorLength, inputWaistFloorAnkle, spinnerFittingType, inputRemarks;
    /**
     * Waist, hip and length inputs of layoutIAMForm. MyTextWatcher limits each to two digits
     * before and two after the decimal point, and they are posted only when storeId is 3491.
     */
    private EditText inputWaistSize, inputHipSize, inputLengthSize;
    private ImageView imgRemove, imgAdd;
    private LinearLayout pointsLayout, spendLayout, earnedLayout, descriptionLayout, layoutVariant, layoutVariantOne, layoutVariantTwo, layoutVariantThree, colorsLayout;
    private LinearLayout layoutSizeChart, layoutRatingReview, layoutVideo, layoutQty, layoutAvailabilityQty, layoutShippingDays, layoutAvailability, layoutGiftInfo;
    private LinearLayout layoutIAMForm, layoutOnayaForm, layoutSizeRatingReview;
    private CardView bottomLayout;
    public WrapContentHeightViewPager sliderViewPager, videoViewPager;
    public WormDotsIndicator wormDotsIndicator, videowormDotsIndicator;
    public RecyclerView colorsRecyclerView, swatchesRecyclerView, singleRecyclerView;

    /**
     * Event logger created in onCreate from the activity context. It is used for the add-to-cart
     * and add-to-wishlist events and by logAddToCartEvent.
     */
    AppEventsLogger logger;

    /*****************************************************Recommended Products section**************************************************/
    private LinearLayout mSimilarProductsSectionLayout;
    /**
     * Horizontal list of related products. Its adapter mRelatedProductAdapter is neither created
     * nor attached in this class, so it must be assigned before parseAndUpdateRelatedProducts
     * calls dataSetChanged on it.
     */
    public RecyclerView mSimilarProductsRecyclerView;
    public GridRelatedProductAdapter mRelatedProductAdapter;

    public ToastManager toastManager;
    public SingleVariantAdapter singleAdapter;

    /**
     * Scratch date parts shared by both date pickers. Each picker call refills them from a fresh
     * Calendar before using them.
     */
    int mDay, mMonth, mYear;
    Calendar currentDate;


    /**
     * The hosting activity, captured in onCreate. It is cast to Activity when an unauthorized
     * reply restarts the screen.
     */
    public Context mContext;
    public ProgressDialog pDialog;
    /**
     * Request context sent with most calls. customerId starts at "0". proId is replaced by the
     * server's product id after each successful load, so later cart, wishlist and variant calls
     * use that id even when the product was opened by page slug.
     */
    public String domain, webUrl, mainUrl, token, storeId, customerId = "0", proId;
    public SessionManager session;
    public SQLiteHandler db;

    /**
     * isAvailable decides whether add-to-cart submits or only shows a message. It is set from the
     * product, then from the show_as_main variant, then from each getVariantInfo reply. isWishList
     * decides whether the heart button removes or adds.
     */
    public boolean isAvailable = false, isWishList = false;

    private ColorsAdapter colorsAdapter;

    /**
     * imagesList feeds the slider, and gallaryList holds the same big-image URLs in the same
     * order. A slider position therefore opens the matching picture in PhotoGalleryActivity.
     */
    public ImageViewPagerAdapter imageViewPagerAdapter, videoViewPagerAdapter;
    public ArrayList<Masters> imagesList = new ArrayList<>();
    public ArrayList<String> gallaryList = new ArrayList<>();
    public ArrayList<Masters> colorsList = new ArrayList<>();
    /**
     * Store Common product Images List for whatsApp Sharing
     */
    private final ArrayList<WhatsappShareImageDetails> mWhatsAppShareImagesList = new ArrayList<>();
    /**
     * Values of the three option slots, cleared and rebuilt on every load. List 1 also marks
     * entries named "custom" and is the source copied into singleValueList for single-variant
     * products.
     */
    private ArrayList<Masters> optionValueList1 = new ArrayList<>();
    private ArrayList<Masters> optionValueList2 = new ArrayList<>();
    private ArrayList<Masters> optionValueList3 = new ArrayList<>();

    /**
     * variantId is the resolved variant sent to the cart, with "0" meaning none is resolved. The
     * three option ids are posted to the variant lookup; they stay "0" until a main variant or a
     * user pick sets them.
     */
    private String variantId = "0", variantOneId = "0", variantTwoId = "0", variantThreeId = "0";


    /**
     * Activity opened by the go-to-cart buttons. It is static and not assigned here, so it must be
     * set before a confirm or add-on dialog offers that button.
     */
    public static Class cartListActivity;

    /**
     * The share button sends productUrl as plain text and does nothing while it is empty.
     * description keeps the re-decoded product description for the WhatsApp share text.
     */
    public String productUrl = "", description = "";


    /*******addOn*********/
    public ArrayList<Masters> addOnList = new ArrayList<>();
    /**
     * Ids of the add-ons picked in the add-on dialog. The list is rebuilt on every selection
     * change and posted as indexed parameters by addAddonToProduct.
     */
    private final ArrayList<String> addons = new ArrayList<>();
    /********************/

    public String estimatedShippingDays = "0";

    //SwatchesAttributes Adapter
    public SwatchesAttributeAdapter swtachesAttributeAdapter;
    /**
     * Only attributes with at least one value are added. Attributes whose value array is empty are
     * skipped during parsing.
     */
    private final List<SwatchesAttribute> swatchesAttributeList = new ArrayList<>();

    public String categoryId = "0";

    /**
     * isGiftCard switches add-to-cart to recipient validation with a fixed quantity of 1.
     * isDisplayQuantity controls the stock text. isSingleVariant replaces the spinners with the
     * horizontal option list.
     */
    private boolean isGiftCard = false, isDisplayQuantity = false, isSingleVariant = false;
    /**
     * deliveryDate holds the gift-card date as month/day/year; while it is empty, a gift card
     * cannot be added. sizeTitle and sizeContent come from the first size chart and are passed to
     * WebViewActivity.
     */
    private String deliveryDate = "", sizeTitle, sizeContent;

    /**
     * Fixed choices for the fitting-type picker, filled in onCreate.
     */
    private final ArrayList<String> fittingTypeList = new ArrayList<>();

    public ArrayList<Masters> videosList = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Display copy of optionValueList1 in which the selected flag marks the entry whose id equals
     * variantOneId. updateSingleVarinat rebuilds it rather than editing it in place.
     */
    private ArrayList<Masters> singleValueList = new ArrayList<>();

    /**
     * Sets up the helpers that need only a context; the views are bound later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        toastManager = new ToastManager(mContext);
        pDialog = new ProgressDialog(mContext);

        // Clearing first keeps exactly three fitting types even if onCreate runs again on this
        // instance.
        fittingTypeList.clear();
        fittingTypeList.add("Body Fit");
        fittingTypeList.add("Comfort Fit");
        fittingTypeList.add("Loose Fit");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        logger = AppEventsLogger.newLogger(mContext);
    }

    /**
     * Inflates the layout, binds every view and wires the listeners. No data is loaded here, and
     * getProductDetails must run after this returns because its callback writes into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);

        txtOption = (TextView) view.findViewById(R.id.txtOption);
        // session must already be set when the view is created. The same setting also chooses the
        // color grid cell height below.
        if (session.getProductColorVariantSettings()) {
            txtOption.setText("Options");
        } else {
            txtOption.setText("Color");
        }

        imgWhatsApp = (ImageView) view.findViewById(R.id.imgWhatsApp);
        // The WhatsApp icon is always hidden. Sharing goes through btnWhatsAppShare instead, which
        // the load shows only when sharing is enabled.
        imgWhatsApp.setVisibility(View.GONE);
        sliderViewPager = (WrapContentHeightViewPager) view.findViewById(R.id.sliderViewPager);

        wormDotsIndicator = (WormDotsIndicator) view.findViewById(R.id.wormDotsIndicator);

        layoutVideo = (LinearLayout) view.findViewById(R.id.layoutVideo);
        videoViewPager = (WrapContentHeightViewPager) view.findViewById(R.id.videoViewPager);

        videowormDotsIndicator = (WormDotsIndicator) view.findViewById(R.id.videowormDotsIndicator);

        btnShare = (RelativeLayout) view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        fabFavourite = (FloatingActionButton) view.findViewById(R.id.fabFavourite);
        fabFavourite.setOnClickListener(this);

        btnAddToCart = (Button) view.findViewById(R.id.btnAddToCart);
        btnAddToCart.setOnClickListener(this);

        txtNetAmount = (TextView) view.findViewById(R.id.txtNetAmount);
        txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        txtProductName = (TextView) view.findViewById(R.id.txtProductName);

        layoutShippingDays = (LinearLayout) view.findViewById(R.id.layoutShippingDays);
        txtShippingDays = (TextView) view.findViewById(R.id.txtShippingDays);

        layoutAvailability = (LinearLayout) view.findViewById(R.id.layoutAvailability);
        txtStockCount = (TextView) view.findViewById(R.id.txtStockCount);

        layoutSizeChart = (LinearLayout) view.findViewById(R.id.layoutSizeChart);
        layoutSizeChart.setOnClickListener(this);
        imgRemove = (ImageView) view.findViewById(R.id.imgRemove);
        imgRemove.setOnClickListener(this);
        imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);
        txtQty = (TextView) view.findViewById(R.id.txtQty);
        txtQty.setOnClickListener(this);

        /******************** Color Options ***********************/
        colorsLayout = (LinearLayout) view.findViewById(R.id.colorsLayout);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // These are different units: 32 is used as raw pixels, while the 8 spacing and the cell
        // height are converted with dpToPx.
        int screenPadding = 32;//16-left and 16-right
        int gridItemWidth = 8;//spacing between grid items
        int gridItemHeight = 75;
        // Without the color-variant setting, cells shrink from 75 dp to 50 dp, so more fit in a
        // row.
        if (!session.getProductColorVariantSettings()) {
            gridItemHeight = 50;
        }
        // Span count is screen width minus 32 px, divided by one cell in pixels. At 1080 px and
        // density 3.0, a 75 dp cell is 225 px, so (1080 - 32) / 225 = 4 by integer division; a 50
        // dp cell is 150 px and gives 6. GridLayoutManager needs at least 1, which holds while
        // width minus 32 is at least one cell.
        int gridCount = (int) ((screenWidth - screenPadding) / (dpToPx(gridItemHeight)));

        colorsRecyclerView = (RecyclerView) view.findViewById(R.id.colorsRecyclerView);
        colorsAdapter = new ColorsAdapter(getContext(), colorsList, session);
        // A non-fixed size and disabled nested scrolling let the grid grow with its content inside
        // the outer scroll. The adapter holds colorsList by reference, so the load refills that
        // list and calls notifyDataSetChanged instead of making a new adapter.
        colorsRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, gridCount);
        colorsRecyclerView.setLayoutManager(layoutManager);
        colorsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(gridCount, dpToPx(gridItemWidth), false));
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(colorsAdapter);
        colorsRecyclerView.setNestedScrollingEnabled(false);
        /******************* *************/

        layoutVariant = (LinearLayout) view.findViewById(R.id.layoutVariant);
        layoutVariantOne = (LinearLayout) view.findViewById(R.id.layoutVariantOne);
        layoutVariantTwo = (LinearLayout) view.findViewById(R.id.layoutVariantTwo);
        layoutVariantThree = (LinearLayout) view.findViewById(R.id.layoutVariantThree);

        txtVariantOneName = (TextView) view.findViewById(R.id.txtVariantOneName);
        txtVariantTwoName = (TextView) view.findViewById(R.id.txtVariantTwoName);
        txtVariantThreeName = (TextView) view.findViewById(R.id.txtVariantThreeName);

        spinnerVariantOne = (EditText) view.findViewById(R.id.spinnerVariantOne);
        spinnerVariantTwo = (EditText) view.findViewById(R.id.spinnerVariantTwo);
        spinnerVariantThree = (EditText) view.findViewById(R.id.spinnerVariantThree);

        // Each option field sends its click to this fragment. onClick maps the field's id to
        // showVariantSpinner with that slot's list and slot number.
        spinnerVariantOne.setOnClickListener(this);
        spinnerVariantTwo.setOnClickListener(this);
        spinnerVariantThree.setOnClickListener(this);


        pointsLayout = (LinearLayout) view.findViewById(R.id.pointsLayout);
        spendLayout = (LinearLayout) view.findViewById(R.id.spendLayout);
        earnedLayout = (LinearLayout) view.findViewById(R.id.earnedLayout);
        txtEarnedPoints = (TextView) view.findViewById(R.id.txtEarnedPoints);
        txtPricePoints = (TextView) view.findViewById(R.id.txtPricePoints);

        descriptionLayout = (LinearLayout) view.findViewById(R.id.descriptionLayout);

        txtDescription = (AdvancedWebView) view.findViewById(R.id.txtDescription);

        bottomLayout = (CardView) view.findViewById(R.id.bottomLayout);

        layoutRatingReview = (LinearLayout) view.findViewById(R.id.layoutRatingReview);
        layoutSizeRatingReview = (LinearLayout) view.findViewById(R.id.layoutSizeRatingReview);
        txtRating = (TextView) view.findViewById(R.id.txtRating);
        txtReviews = (TextView) view.findViewById(R.id.txtReviews);

        checkDeliveryLayout = (LinearLayout) view.findViewById(R.id.checkDeliveryLayout);
        // checkDeliveryPincode reads this pincode. onClick only checks that it is non-empty before
        // sending the request.
        inputPincode = (EditText) view.findViewById(R.id.inputPincode);
        txtPincodeResult = (TextView) view.findViewById(R.id.txtPincodeResult);
        btnCheckPinCode = (Button) view.findViewById(R.id.btnCheckPinCode);
        btnCheckPinCode.setOnClickListener(this);

        swatchesLayout = (LinearLayout) view.findViewById(R.id.swatchesLayout);
        // This recycler gets its layout manager and adapter only in getProductDetails, and only
        // when there are attributes with values.
        swatchesRecyclerView = view.findViewById(R.id.swatches_recycler_view);

        txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
        txtCategoryName.setOnClickListener(this);

        layoutQty = (LinearLayout) view.findViewById(R.id.layoutQty);
        layoutAvailabilityQty = (LinearLayout) view.findViewById(R.id.layoutAvailabilityQty);

        layoutGiftInfo = (LinearLayout) view.findViewById(R.id.layoutGiftInfo);
        inputRecipientName = (EditText) view.findViewById(R.id.inputRecipientName);
        inputRecipientEmail = (EditText) view.findViewById(R.id.inputRecipientEmail);
        inputGiftMessage = (EditText) view.findViewById(R.id.inputGiftMessage);
        inputDeliveryDate = (EditText) view.findViewById(R.id.inputDeliveryDate);

        // Opening the gift date picker clears deliveryDate. Dismissing it without picking
        // therefore blocks the gift card until a date is chosen.
        inputDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(inputDeliveryDate);
            }
        });

        layoutSKUVariantCount = (LinearLayout) view.findViewById(R.id.layoutSKUVariantCount);
        txtVariantCount = (TextView) view.findViewById(R.id.txtVariantCount);
        txtSKU = (TextView) view.findViewById(R.id.txtSKU);
        txtSummary = (TextView) view.findViewById(R.id.txtSummary);
        txtSummaryBelowQty = (AdvancedWebView) view.findViewById(R.id.txtSummaryBelowQty);

        // Custom measurement form
        layoutOnayaForm = (LinearLayout) view.findViewById(R.id.layoutOnayaForm);

        inputOrderRefNumber = (EditText) view.findViewById(R.id.inputOrderRefNumber);
        inputOnayaDeliveryDate = (EditText) view.findViewById(R.id.inputOnayaDeliveryDate);
        inputBlouseLength = (EditText) view.findViewById(R.id.inputBlouseLength);
        inputUpperChest = (EditText) view.findViewById(R.id.inputUpperChest);
        inputCrossFront = (EditText) view.findViewById(R.id.inputCrossFront);
        inputCrossBack = (EditText) view.findViewById(R.id.inputCrossBack);
        inputChest = (EditText) view.findViewById(R.id.inputChest);
        inputBelowChest = (EditText) view.findViewById(R.id.inputBelowChest);
        inputNavelRound = (EditText) view.findViewById(R.id.inputNavelRound);
        inputShoulder = (EditText) view.findViewById(R.id.inputShoulder);
        inputArmHole = (EditText) view.findViewById(R.id.inputArmHole);
        inputSleeveLengthCap = (EditText) view.findViewById(R.id.inputSleeveLengthCap);
        inputSleeveLengthElbow = (EditText) view.findViewById(R.id.inputSleeveLengthElbow);
        inputSleeveLengthThreeFourth = (EditText) view.findViewById(R.id.inputSleeveLengthThreeFourth);
        inputSleeveLengthFull = (EditText) view.findViewById(R.id.inputSleeveLengthFull);
        inputSleeveRoundCap = (EditText) view.findViewById(R.id.inputSleeveRoundCap);
        inputSleeveRoundElbow = (EditText) view.findViewById(R.id.inputSleeveRoundElbow);
        inputSleeveRoundThreeFourth = (EditText) view.findViewById(R.id.inputSleeveRoundThreeFourth);
        inputSleeveRoundFull = (EditText) view.findViewById(R.id.inputSleeveRoundFull);
        inputPadPoint = (EditText) view.findViewById(R.id.inputPadPoint);
        inputFrontNeck = (EditText) view.findViewById(R.id.inputFrontNeck);
        inputBackNeck = (EditText) view.findViewById(R.id.inputBackNeck);
        inputCollar = (EditText) view.findViewById(R.id.inputCollar);
        inputShoulderToFloorLength = (EditText) view.findViewById(R.id.inputShoulderToFloorLength);
        inputWaist = (EditText) view.findViewById(R.id.inputWaist);
        inputHip = (EditText) view.findViewById(R.id.inputHip);
        inputThigh = (EditText) view.findViewById(R.id.inputThigh);
        inputKnee = (EditText) view.findViewById(R.id.inputKnee);
        inputCalf = (EditText) view.findViewById(R.id.inputCalf);
        inputMori = (EditText) view.findViewById(R.id.inputMori);
        inputCrotch = (EditText) view.findViewById(R.id.inputCrotch);
        inputWaistFloorLength = (EditText) view.findViewById(R.id.inputWaistFloorLength);
        inputWaistFloorAnkle = (EditText) view.findViewById(R.id.inputWaistFloorAnkle);
        spinnerFittingType = (EditText) view.findViewById(R.id.spinnerFittingType);
        inputRemarks = (EditText) view.findViewById(R.id.inputRemarks);


        // Unlike the gift picker, this one only writes the chosen date into the field as
        // month/day/year. addProductToCart later sends that text as expected_delivery_date.
        inputOnayaDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOnayaDeliveryDate(inputOnayaDeliveryDate);
            }
        });
        spinnerFittingType.setOnClickListener(this);


        shareLayout = view.findViewById(R.id.shareLayout);
        btnWhatsAppShare = (ImageView) view.findViewById(R.id.btnWhatsAppShare);
        btnWhatsAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only checks the storage permission. When it is missing, the user is sent to the
                // app's settings screen; no runtime request is made.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    /**display whatsApp sharing custom dialog.*/
                    showRadioButtonDialog();

                } else {
                    showSettingsDialog();
                }
            }
        });

        singleVariantLayout = (LinearLayout) view.findViewById(R.id.singleVariantLayout);
        txtSingleOption = (TextView) view.findViewById(R.id.txtSingleOption);

        singleRecyclerView = (RecyclerView) view.findViewById(R.id.singleRecyclerView);
        // The adapter holds singleValueList by reference. updateSingleVarinat refills that list
        // and notifies the adapter.
        singleAdapter = new SingleVariantAdapter(getContext(), singleValueList, session);
        singleRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager categoryLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        singleRecyclerView.setLayoutManager(categoryLayoutManager);
        singleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        singleRecyclerView.setAdapter(singleAdapter);
        singleRecyclerView.setNestedScrollingEnabled(false);
        // Taps come through a touch listener rather than the adapter, so the tapped position
        // indexes singleValueList directly.
        singleRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, singleRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The tapped value becomes option one. Slots two and three keep their current ids,
                // and getVariantInfo sends all three.
                variantOneId = singleValueList.get(position).getId();

                // layoutIAMForm is bound later in this method, but this code runs only on a tap
                // after onCreateView has returned, so the field is set by then. For storeId 3491
                // the size form follows the tapped value's custom flag; other stores always hide
                // it.
                if (storeId.equals("3491")) {
                    if (singleValueList.get(position).isCustom()) {
                        layoutIAMForm.setVisibility(View.VISIBLE);
                    } else {
                        layoutIAMForm.setVisibility(View.GONE);
                    }
                } else {
                    layoutIAMForm.setVisibility(View.GONE);
                }

                // Rebuilding the list moves the highlight to the new variantOneId before the
                // lookup returns, so the choice shows at once even if the request fails.
                updateSingleVarinat();

                getVariantInfo();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //Related Products
        mSimilarProductsSectionLayout = (LinearLayout) view.findViewById(R.id.similar_products_layout);
        // Related products scroll sideways in this list. parseAndUpdateRelatedProducts shows or
        // hides the section after each load.
        mSimilarProductsRecyclerView = (RecyclerView) view.findViewById(R.id.similar_products_recycler_view);
        mSimilarProductsRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mSimilarProductsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mSimilarProductsRecyclerView.setLayoutManager(mSimilarProductsLayoutManager);
        mSimilarProductsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSimilarProductsRecyclerView.setNestedScrollingEnabled(false);

        layoutIAMForm = (LinearLayout) view.findViewById(R.id.layoutIAMForm);

        // Each size input gets its own watcher, which trims any entry that breaks the two-digit
        // pattern. Only values such as "32" or "32.5" reach the cart request.
        inputWaistSize = (EditText) view.findViewById(R.id.inputWaistSize);
        inputWaistSize.addTextChangedListener(new MyTextWatcher(inputWaistSize));
        inputHipSize = (EditText) view.findViewById(R.id.inputHipSize);
        inputHipSize.addTextChangedListener(new MyTextWatcher(inputHipSize));
        inputLengthSize = (EditText) view.findViewById(R.id.inputLengthSize);
        inputLengthSize.addTextChangedListener(new MyTextWatcher(inputLengthSize));

        return view;
    }

    /**
     * Loads the product and redraws the whole screen from the reply. On status "1" with success it
     * rebuilds every list, then sets texts and section visibility; otherwise it toasts the server
     * message or the exception text. Lists are cleared and refilled in place, so the adapters
     * bound in onCreateView stay valid across reloads.
     */
    public void getProductDetails() {
        showDialog();
        // The custom measurement form stays hidden until the main variant or a later pick reads
        // "custom".
        layoutOnayaForm.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                // The progress dialog is dismissed before parsing, so it closes even when parsing
                // ends in the error toast below.
                hideDialog();

                try {
                    // Replies hold a "response" array whose first object has status. When status
                    // is "1", a "data" array follows whose first object holds success, the product
                    // and the message. Any missing key throws JSONException and ends in the toast
                    // at the bottom.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray respObj = jObj.getJSONArray("response");
                    JSONObject statusObject = respObj.getJSONObject(0);
                    String status = statusObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArr = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArr.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");

                        // When the customer is not authorized, the reply wipes the account-manager
                        // and login state, the stored users, the cart and notification counts and
                        // the mobile token. A new cart session id is made before the screen
                        // restarts, and parsing below still continues with the same reply.
                        boolean is_authorized_customer = dataObj.getBoolean("is_authorized_customer");

                        if (!is_authorized_customer) {

                            session.setAccountManager(false);
                            session.setLoggedInAsAccountManager(false);
                            session.setManagerId("");
                            session.setManagerName("");
                            session.setManagerEmail("");

                            //Logout from App
                            session.setLogin(false);

                            db.deleteUsers();

                            session.setCartSessionId("");
                            session.setCartCount("0");
                            session.setNotificationCount("0");
                            session.setCartOrderId("0");
                            session.setAppMobileToken("");

                            // A random 160-bit number written in base 32 has at most 32 digits,
                            // because each digit carries 5 bits.
                            BigInteger cartId = new BigInteger(160, new SecureRandom());
                            session.setCartSessionId(cartId.toString(32));

                            try {
                                // The activity class is looked up by name under the app's package.
                                // If no class exists at that path, the exception is only printed
                                // and no restart happens.
                                Class newClass = Class.forName(mContext.getPackageName() + ".activity.ProductDetailsActivity");
                                Intent intent = new Intent(mContext, newClass);
                                ((Activity) mContext).finish();
                                startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }


                        // Every list is emptied before the success check, so a reload never
                        // appends to old data. When success is false, the lists stay empty and
                        // only the message is shown.
                        imagesList.clear();
                        colorsList.clear();
                        addOnList.clear();
                        gallaryList.clear();
                        swatchesAttributeList.clear();
                        videosList.clear();
                        singleValueList.clear();
                        mWhatsAppShareImagesList.clear();

                        if (success) {

                            JSONObject nObj = dataObj.getJSONObject("product");

                            //Add addon values
                            JSONArray arrayAddons = nObj.getJSONArray("product_addon_values");
                            for (int i = 0; i < arrayAddons.length(); i++) {

                                JSONObject object = arrayAddons.getJSONObject(i);

                                Masters masters = new Masters();
                                masters.setId(object.getString("id"));
                                masters.setName(object.getString("addon_value") + " @ " + object.getString("addon_price"));
                                addOnList.add(masters);

                            }

                            // Reassigning proId matters when the load used a page slug and sent
                            // product_id "0": from here on, every other request sends the real id.
                            proId = nObj.getString("id");
                            productUrl = nObj.getString("product_link_url");
                            isGiftCard = nObj.getBoolean("is_gift_card");

                            // The category name may carry HTML entities, so it is parsed rather
                            // than set as raw text.
                            txtCategoryName.setText(Html.fromHtml(nObj.getString("category_name")));

                            categoryId = nObj.getString("category_id");

                            // Sharing is on only when this static session value equals 1. The same
                            // value also decides whether share images are collected below.
                            int isWhatsAppSharingEnalbed = SessionManager.isWhatsAppSharingEnabled();
                            if(isWhatsAppSharingEnalbed == 1){
                                btnWhatsAppShare.setVisibility(View.VISIBLE);
                            }

                            // The product-level flag sets the button first; a show_as_main variant
                            // or a later getVariantInfo reply may overwrite it.
                            isAvailable = nObj.getBoolean("available");
                            if (isAvailable) {
                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                btnAddToCart.setText("Add to Cart");
                            } else {
                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                btnAddToCart.setText("Sold Out");
                            }


                            // The wishlist flag arrives as the string "1", not as a JSON boolean.
                            isWishList = nObj.getString("is_wishlist").equals("1");
                            if (isWishList) {
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                            } else {
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_black_18));
                            }

                            isDisplayQuantity = nObj.getBoolean("display_quantity");

                            // Same string convention: only "1" turns on the single-variant list.
                            isSingleVariant = nObj.getString("is_single_variant").equals("1");


                            // The stock row shows only when quantity display is on and the
                            // quantity is above zero. INVISIBLE rather than GONE keeps its space
                            // in the layout.
                            if (isDisplayQuantity) {
                                if (nObj.getDouble("quantity") > 0) {
                                    txtStockCount.setText(nObj.getString("quantity") + " in Stock");
                                    layoutAvailability.setVisibility(View.VISIBLE);
                                } else {
                                    layoutAvailability.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                layoutAvailability.setVisibility(View.INVISIBLE);
                            }


                            // Only the first size chart is used; its title and HTML are kept for
                            // the size-chart click.
                            JSONArray arraySizes = nObj.getJSONArray("product_size_charts");
                            if (arraySizes.length() > 0) {
                                JSONObject jObjc = arraySizes.getJSONObject(0);
                                sizeTitle = jObjc.getString("size_chart_name");
                                sizeContent = jObjc.getString("size_chart_description");

                                layoutSizeChart.setVisibility(View.VISIBLE);
                            } else {
                                layoutSizeChart.setVisibility(View.INVISIBLE);
                            }

                            // Only the first review summary is used. It supplies the average
                            // rating and the count, shown as "N reviews".
                            JSONArray arrayRatings = nObj.getJSONArray("product_review");
                            if (arrayRatings.length() > 0) {
                                layoutRatingReview.setVisibility(View.VISIBLE);

                                JSONObject jObjr = arrayRatings.getJSONObject(0);

                                txtRating.setText(jObjr.getString("average_rating"));
                                txtReviews.setText(jObjr.getString("total_review") + " reviews");
                            } else {
                                layoutRatingReview.setVisibility(View.INVISIBLE);
                            }

                            // On its own, each part goes INVISIBLE to keep the alignment. When
                            // both are missing, the shared row is removed entirely.
                            if (arrayRatings.length() < 1 && arraySizes.length() < 1) {
                                layoutSizeRatingReview.setVisibility(View.GONE);
                            }

                            // Each image adds one entry to imagesList and one URL to gallaryList,
                            // which keeps the two lists in step for the gallery.
                            JSONArray imagesArray = nObj.getJSONArray("product_images");
                            if (imagesArray.length() > 0) {


                                for (int j = 0; j < imagesArray.length(); j++) {
                                    JSONObject jObji = imagesArray.getJSONObject(j);

                                    Masters masters = new Masters();
                                    masters.setType("1");
                                    masters.setImgUrl(jObji.getString("big_image_url"));

                                    imagesList.add(masters);

                                    //Gallaery Array for Open Image

                                    gallaryList.add(jObji.getString("big_image_url"));

                                    // Share entries keep all three image sizes; the share dialog
                                    // later uses the medium URL.
                                    if (isWhatsAppSharingEnalbed == 1) {

                                        WhatsappShareImageDetails shareImageDetails = new WhatsappShareImageDetails();
                                        shareImageDetails.setBIGImageURL(jObji.getString("big_image_url"));
                                        shareImageDetails.setMediumImageURL(jObji.getString("medium_image_url"));
                                        shareImageDetails.setThumbImageURL(jObji.getString("thumb_image_url"));
                                        mWhatsAppShareImagesList.add(shareImageDetails);
                                    }
                                }

                                // color variant images
                                if(isWhatsAppSharingEnalbed == 1){
                                    // Color-variant images are collected only for storeId 2420,
                                    // only when the key is present, and only inside this non-empty
                                    // product-image branch. They are flagged so the share dialog
                                    // can offer them as separate choices, and they are appended
                                    // after the product's own images.
                                    if(storeId.equals("2420") && nObj.has("product_color_variants")){
                                        // ColorVariantImages fetch logic here...
                                        JSONArray mColorVariantProductArray = nObj.getJSONArray("product_color_variants");
                                        int mVariantLength = mColorVariantProductArray.length();
                                        if(mVariantLength > 0){
                                            for(int m=0; m<mVariantLength; m++){
                                                JSONObject mObject = mColorVariantProductArray.getJSONObject(m);
                                                if(mObject != null){
                                                    JSONArray mProductImageArray = mObject.getJSONArray("product_images");
                                                    int mImageArrayLength = mProductImageArray.length();
                                                    if(mImageArrayLength > 0){
                                                        for(int k=0; k<mImageArrayLength; k++){
                                                            JSONObject mProductObject = mProductImageArray.getJSONObject(k);
                                                            if(mProductObject != null){
                                                                WhatsappShareImageDetails shareImageDetails = new WhatsappShareImageDetails();
                                                                shareImageDetails.setIsColorVariantImage(true);
                                                                shareImageDetails.setBIGImageURL(mProductObject.getString("big_image_url"));
                                                                shareImageDetails.setMediumImageURL(mProductObject.getString("medium_image_url"));
                                                                shareImageDetails.setThumbImageURL(mProductObject.getString("thumb_image_url"));
                                                                mWhatsAppShareImagesList.add(shareImageDetails);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A new adapter is built on every load. Tapping a slide opens the
                            // gallery at that position with the full list of big images.
                            imageViewPagerAdapter = new ImageViewPagerAdapter(mContext, imagesList, false, true, true, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("imageList", gallaryList);
                                    intent.putExtras(bundle);
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });
                            sliderViewPager.setAdapter(imageViewPagerAdapter);
                            wormDotsIndicator.setViewPager(sliderViewPager);

                            // The dots show only when there are two or more images; a single image
                            // gets none.
                            if (imagesList.size() > 1) {
                                wormDotsIndicator.setVisibility(View.VISIBLE);
                            } else {
                                wormDotsIndicator.setVisibility(View.GONE);
                            }


                            // All four video codes are required keys: getString throws on a
                            // missing one and stops the rest of the parse.
                            String videoCode = nObj.getString("video_code");
                            String videoCode1 = nObj.getString("video_code_1");
                            String videoCode2 = nObj.getString("video_code_2");
                            String videoCode3 = nObj.getString("video_code_3");

                            // The first code gates the whole section, so no video shows if it is
                            // empty, even when a later code is filled. video_type "0" stores
                            // entries of type "2" and "1" stores type "3". Any other type leaves
                            // the list empty, yet the section still shows.
                            if (!videoCode.isEmpty()) {
                                if (nObj.getString("video_type").equals("0")) {
                                    if (!videoCode.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("2");
                                        masters.setImgUrl(videoCode);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode1.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("2");
                                        masters.setImgUrl(videoCode1);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode2.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("2");
                                        masters.setImgUrl(videoCode2);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode3.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("2");
                                        masters.setImgUrl(videoCode3);
                                        videosList.add(masters);
                                    }

                                } else if (nObj.getString("video_type").equals("1")) {

                                    if (!videoCode.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("3");
                                        masters.setImgUrl(videoCode);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode1.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("3");
                                        masters.setImgUrl(videoCode1);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode2.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("3");
                                        masters.setImgUrl(videoCode2);
                                        videosList.add(masters);
                                    }

                                    if (!videoCode3.isEmpty()) {
                                        Masters masters = new Masters();
                                        masters.setType("3");
                                        masters.setImgUrl(videoCode3);
                                        videosList.add(masters);
                                    }
                                }

                                layoutVideo.setVisibility(View.VISIBLE);
                                // Video slides get a click handler that does nothing, unlike the
                                // image slider.
                                videoViewPagerAdapter = new ImageViewPagerAdapter(mContext, videosList, false, true, true, new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {

                                    }
                                });
                                videoViewPager.setAdapter(videoViewPagerAdapter);
                                videowormDotsIndicator.setViewPager(videoViewPager);

                                if (videosList.size() > 1) {
                                    videowormDotsIndicator.setVisibility(View.VISIBLE);
                                } else {
                                    videowormDotsIndicator.setVisibility(View.GONE);
                                }

                            } else {
                                layoutVideo.setVisibility(View.GONE);
                            }

                            txtProductName.setText(nObj.getString("product_name"));

                            // storeId 27 never shows the SKU and variant-count row. For other
                            // stores, each text shows only when non-empty, and the row is removed
                            // when both are empty.
                            if (storeId.equals("27")) {
                                layoutSKUVariantCount.setVisibility(View.GONE);
                            } else {

                                String sVariantCount = nObj.getString("variant_count_text");
                                String sSKU = nObj.getString("sku");

                                if (sVariantCount.isEmpty() && sSKU.isEmpty()) {
                                    layoutSKUVariantCount.setVisibility(View.GONE);
                                } else {
                                    layoutSKUVariantCount.setVisibility(View.VISIBLE);

                                    if (sSKU.isEmpty()) {
                                        txtSKU.setVisibility(View.GONE);
                                    } else {
                                        txtSKU.setText("SKU: " + sSKU);
                                        txtSKU.setVisibility(View.VISIBLE);
                                    }

                                    if (sVariantCount.isEmpty()) {
                                        txtVariantCount.setVisibility(View.GONE);
                                    } else {
                                        txtVariantCount.setText(sVariantCount);
                                        txtVariantCount.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // The summary is HTML-parsed twice: the first pass decodes escaped
                            // markup into text, and the second renders it.
                            // "&lt;b&gt;Sale&lt;/b&gt;" becomes "<b>Sale</b>" after the first pass
                            // and a bold "Sale" after the second.
                            String sSummary = nObj.getString("product_summary");
                            if (sSummary.isEmpty()) {
                                txtSummary.setVisibility(View.GONE);
                            } else {
                                txtSummary.setVisibility(View.VISIBLE);
                                sSummary = String.valueOf(Html.fromHtml(sSummary));
                                txtSummary.setText(Html.fromHtml(sSummary));
                            }

                            String sSummaryAppend = nObj.getString("product_summary_append");
                            if (sSummaryAppend.isEmpty()) {
                                txtSummaryBelowQty.setVisibility(View.GONE);
                            } else {
                                txtSummaryBelowQty.setVisibility(View.VISIBLE);
                                try {

                                    // Re-reading the characters as ISO-8859-1 bytes and decoding
                                    // those bytes as UTF-8 repairs UTF-8 text that was read as
                                    // Latin-1. For example, the two characters "Ã©" become "é".
                                    // Characters above U+00FF cannot be encoded this way and come
                                    // out as "?".
                                    sSummaryAppend = new String(sSummaryAppend.getBytes("ISO-8859-1"), "UTF-8");
                                    // The style header removes body margins, fits images to the
                                    // view width and hides links. The body tag is closed after the
                                    // appended summary.
                                    String head = "<style>" +
                                            "body { " +
                                            "padding: 0 !important;" +
                                            " margin: 0 !important; font-size: 12px; font-family: 'Futura'; color:#757575;" +
                                            "}" +
                                            "img{" +
                                            "display: inline;" +
                                            "height: auto;" +
                                            "max-width: 100%;" +
                                            "}" +

                                            "a{display:none !important}" +

                                            "</style>" +
                                            "<body>";

                                    loadWebView(txtSummaryBelowQty, head + sSummaryAppend + "</body>");

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A value of "0" hides the shipping row. Any other string is shown as
                            // given, so "5" reads "Ships in 5 business days". checkDeliveryPincode
                            // also sends this value.
                            estimatedShippingDays = nObj.getString("estimated_shipping_days");
                            if (estimatedShippingDays.equals("0")) {
                                layoutShippingDays.setVisibility(View.GONE);
                            } else {
                                layoutShippingDays.setVisibility(View.VISIBLE);
                                txtShippingDays.setText("Ships in " + estimatedShippingDays + " business days");
                            }


                            // The struck-through list price shows only when the discount is
                            // positive. The discount is read with Float.parseFloat, so a
                            // non-numeric value throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            if (Float.parseFloat(nObj.getString("discount_price")) > 0) {
                                txtAmount.setVisibility(View.VISIBLE);
                                txtAmount.setText(nObj.getString("product_price"));
                                txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                txtAmount.setVisibility(View.GONE);
                            }

                            // The net price is shown as "<code> <price>", for example "INR
                            // 499.00". The analytics methods read this text back and strip the
                            // code to get the price.
                            txtNetAmount.setText(session.getCurrencyCode() + " " + nObj.getString("net_price"));


                            // Each color variant is a sibling product, and the one whose id equals
                            // proId is marked selected.
                            JSONArray colorsArrayList = nObj.getJSONArray("product_color_variants");
                            if (colorsArrayList.length() > 0) {
                                colorsLayout.setVisibility(View.VISIBLE);
                                for (int v = 0; v < colorsArrayList.length(); v++) {
                                    JSONObject jObjv = colorsArrayList.getJSONObject(v);

                                    Masters masters = new Masters();
                                    masters.setId(jObjv.getString("id"));
                                    masters.setName(jObjv.getString("product_name"));
                                    masters.setColorCode(jObjv.getString("color_code"));
                                    masters.setImgUrl(jObjv.getString("thumb_image_url"));

                                    if (proId.equals(jObjv.getString("id"))) {
                                        masters.setSelected(true);
                                    } else {
                                        masters.setSelected(false);
                                    }

                                    colorsList.add(masters);
                                }

                                colorsAdapter.notifyDataSetChanged();

                            } else {
                                colorsLayout.setVisibility(View.GONE);
                            }


                            // Option names are set even for empty slots; those slots' layouts are
                            // hidden below when their value lists are empty.
                            txtVariantOneName.setText(Html.fromHtml(nObj.getString("option_name_1")));
                            txtVariantTwoName.setText(Html.fromHtml(nObj.getString("option_name_2")));
                            txtVariantThreeName.setText(Html.fromHtml(nObj.getString("option_name_3")));

                            optionValueList1.clear();
                            JSONArray optionList1 = nObj.getJSONArray("option_values_1");
                            if (optionList1.length() > 0) {
                                for (int p = 0; p < optionList1.length(); p++) {
                                    JSONObject jObjop = optionList1.getJSONObject(p);

                                    Masters masters = new Masters();
                                    masters.setId(jObjop.getString("id"));
                                    masters.setName(String.valueOf(Html.fromHtml(jObjop.getString("option_value_name"))));
                                    masters.setCustom(false);
                                    // Only option one's values are checked for "custom", ignoring
                                    // case. That flag drives layoutIAMForm in the single-variant
                                    // list.
                                    if (masters.getName().equalsIgnoreCase("custom")) {
                                        masters.setCustom(true);
                                    }
                                    optionValueList1.add(masters);
                                }
                                layoutVariantOne.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantOne.setVisibility(View.GONE);
                            }

                            optionValueList2.clear();
                            JSONArray optionList2 = nObj.getJSONArray("option_values_2");
                            if (optionList2.length() > 0) {
                                for (int q = 0; q < optionList2.length(); q++) {
                                    JSONObject jObjoq = optionList2.getJSONObject(q);

                                    Masters masters = new Masters();
                                    masters.setId(jObjoq.getString("id"));
                                    masters.setName(String.valueOf(Html.fromHtml(jObjoq.getString("option_value_name"))));
                                    optionValueList2.add(masters);
                                }
                                layoutVariantTwo.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantTwo.setVisibility(View.GONE);
                            }
                            optionValueList3.clear();
                            JSONArray optionList3 = nObj.getJSONArray("option_values_3");
                            if (optionList3.length() > 0) {
                                for (int r = 0; r < optionList3.length(); r++) {
                                    JSONObject jObjor = optionList3.getJSONObject(r);

                                    Masters masters = new Masters();
                                    masters.setId(jObjor.getString("id"));
                                    masters.setName(String.valueOf(Html.fromHtml(jObjor.getString("option_value_name"))));
                                    optionValueList3.add(masters);
                                }
                                layoutVariantThree.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantThree.setVisibility(View.GONE);
                            }

                            // The spinner section shows when any slot has values.
                            // product_option_values then supplies the default selection.
                            if (optionValueList1.size() > 0 || optionValueList2.size() > 0 || optionValueList3.size() > 0) {
                                layoutVariant.setVisibility(View.VISIBLE);

                                JSONArray productOptionValues = nObj.getJSONArray("product_option_values");
                                if (productOptionValues.length() > 0) {
                                    for (int s = 0; s < productOptionValues.length(); s++) {
                                        JSONObject jObjpov = productOptionValues.getJSONObject(s);
                                        // For storeId 27 no default is chosen: all three fields
                                        // are blanked and the button turns grey asking for option
                                        // one, once per entry. isAvailable, variantId and the
                                        // option ids keep their product-level values.
                                        if (storeId.equals("27")) {
                                            spinnerVariantOne.setText("");
                                            spinnerVariantTwo.setText("");
                                            spinnerVariantThree.setText("");
                                            btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_grey));
                                            btnAddToCart.setText("Select " + txtVariantOneName.getText().toString());

                                        } else {

                                            // For other stores, the entry flagged show_as_main
                                            // becomes the current selection. If several entries
                                            // carry the flag, the last one wins, because each
                                            // overwrites the same fields.
                                            if (jObjpov.getString("show_as_main").equals("1")) {
                                                isAvailable = jObjpov.getBoolean("available");
                                                variantId = jObjpov.getString("id");

                                                variantOneId = jObjpov.getString("option_value_id_1");
                                                variantTwoId = jObjpov.getString("option_value_id_2");
                                                variantThreeId = jObjpov.getString("option_value_id_3");

                                                spinnerVariantOne.setText(Html.fromHtml(jObjpov.getString("option_value_name_1")));
                                                spinnerVariantTwo.setText(Html.fromHtml(jObjpov.getString("option_value_name_2")));
                                                spinnerVariantThree.setText(Html.fromHtml(jObjpov.getString("option_value_name_3")));

                                                // Stock now reflects the main variant's quantity,
                                                // replacing the product-level value set earlier.
                                                if (isDisplayQuantity) {
                                                    if (jObjpov.getDouble("quantity") > 0) {
                                                        txtStockCount.setText(jObjpov.getString("quantity") + " in Stock");
                                                        layoutAvailability.setVisibility(View.VISIBLE);
                                                    } else {
                                                        layoutAvailability.setVisibility(View.INVISIBLE);
                                                    }
                                                } else {
                                                    layoutAvailability.setVisibility(View.INVISIBLE);
                                                }

                                                txtSKU.setText("SKU: " + jObjpov.getString("sku"));

                                                if (isAvailable) {
                                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                                    btnAddToCart.setText("Add to Cart");

                                                } else {
                                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                                    btnAddToCart.setText("Sold Out");
                                                }


                                                // For storeId 3386 or 4, the measurement form opens
                                                // when any preset option reads "custom". It is never
                                                // hidden here, because the method already hid it at
                                                // the start.
                                                if (storeId.equals("3386") || storeId.equals("4")) {
                                                    if (spinnerVariantOne.getText().toString().trim().equalsIgnoreCase("custom") || spinnerVariantTwo.getText().toString().trim().equalsIgnoreCase("custom") || spinnerVariantThree.getText().toString().trim().equalsIgnoreCase("custom")) {
                                                        layoutOnayaForm.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            } else {
                                layoutVariant.setVisibility(View.GONE);
                            }

                            // Single-variant products hide the spinner section, even if it was
                            // just shown, and list option one's values instead. variantOneId is
                            // reset to "0", so nothing starts highlighted and add-to-cart needs a
                            // tap first.
                            if (isSingleVariant) {
                                layoutVariant.setVisibility(View.GONE);
                                if (optionValueList1.size() > 0) {
                                    txtSingleOption.setText(txtVariantOneName.getText().toString());

                                    variantOneId = "0";
                                    updateSingleVarinat();

                                    singleVariantLayout.setVisibility(View.VISIBLE);
                                } else {
                                    singleVariantLayout.setVisibility(View.GONE);
                                }
                            } else {
                                singleVariantLayout.setVisibility(View.GONE);
                            }

                            // Points arrive as strings, and only the exact text "0" counts as
                            // none. When both are zero the row is removed; when only one is zero,
                            // just its half goes INVISIBLE so the other keeps its place.
                            String sPointsPrice = nObj.getString("spend_reward_points");
                            String sEarnedPoints = nObj.getString("earn_reward_points");

                            if (sPointsPrice.equals("0") && sEarnedPoints.equals("0")) {
                                pointsLayout.setVisibility(View.GONE);
                            } else {

                                pointsLayout.setVisibility(View.VISIBLE);
                                if (sPointsPrice.equals("0")) {
                                    spendLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    spendLayout.setVisibility(View.VISIBLE);
                                    txtPricePoints.setText(sPointsPrice);
                                }
                                if (sEarnedPoints.equals("0")) {
                                    earnedLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    earnedLayout.setVisibility(View.VISIBLE);
                                    txtEarnedPoints.setText(sEarnedPoints);
                                }

                            }

                            // The description and its appended part are joined into one web page,
                            // and the section is hidden only when both are empty.
                            if (nObj.getString("product_description").isEmpty() && nObj.getString("product_description_append").isEmpty()) {
                                descriptionLayout.setVisibility(View.GONE);
                            } else {
                                descriptionLayout.setVisibility(View.VISIBLE);

                                description = "";
                                String descriptionAppend = "";
                                // Both parts get the same Latin-1 to UTF-8 repair as the summary.
                                // If the charset is rejected, whatever was assigned before the
                                // exception stays.
                                try {
                                    description = new String(nObj.getString("product_description").getBytes("ISO-8859-1"), "UTF-8");
                                    descriptionAppend = new String(nObj.getString("product_description_append").getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Base style: no body margins, 12 px grey text, images fitted to
                                // the width and links hidden. It also draws a bordered two-column
                                // table from desc-table, tab-row and tab-cell divs, with a bold,
                                // shaded first column.
                                String head = "<style>" +
                                        "body { " +
                                        "padding: 0 !important;" +
                                        " margin: 0 !important; font-size: 12px !important; font-family: 'Futura'; color:#757575;" +
                                        "}" +
                                        " img{" +
                                        "display: inline;" +
                                        "height: auto;" +
                                        "max-width: 100%;" +
                                        "} a{display:none !important }\n" +
                                        ".desc-table { border-left:solid 1px #ccc; border-top:solid 1px #ccc; display: table;width: 100%;}\n" +
                                        ".tab-row { display: table-row;}\n" +
                                        ".tab-row .tab-cell { display: table-cell;border-bottom:solid 1px #ccc; border-right: solid 1px #ccc; padding:0.4em;}\n" +
                                        ".tab-row div.tab-cell:first-child.tab-cell {width:50%;}\n" +
                                        ".tab-row div.tab-cell:first-child { font-weight: bold;background-color: #f8f8f8;}" +
                                        "</style>";

                                // For storeId 2881, extra table rules are appended after the base
                                // style. In CSS the later of two equal rules wins, so these
                                // replace the widths and colors above; on narrow screens the cells
                                // stack.
                                if (storeId.equals("2881")) {
                                    head = head + "<style>" +
                                            ".desc-table { display: table;}" +
                                            "        .tab-heading, .tab-row { display: table-row;}" +
                                            "        .tab-heading { display: table-row-group;}" +
                                            "        .tab-row .tab-cell, .tab-heading .tab-cell { display: table-cell;padding:0.4em;}" +
                                            "        .tab-heading div.tab-cell:first-child, .tab-row div.tab-cell:first-child.tab-cell { width: 200px;}" +
                                            "        .tab-heading .tab-cell, .tab-row div.tab-cell:first-child { font-weight: bold;background-color: #f8f8f8;}" +
                                            "        @media only screen and (max-width:480px){" +
                                            "            .desc-table,.tab-heading, .tab-row, .tab-row .tab-cell, .tab-heading .tab-cell { display: block; width: 100%;}" +
                                            "            .tab-row div.tab-cell:first-child.tab-cell, .tab-row .tab-cell {width:auto; border-bottom: none;}" +
                                            "            .tab-heading .tab-cell, .tab-heading div.tab-cell:first-child, .tab-row div.tab-cell { padding:0.5em; width:auto;}" +
                                            "            .tab-heading, .tab-heading .tab-cell, .tab-heading div.tab-cell:first-child {display:flex; width:100%;}" +
                                            "        }" +
                                            "</style>";
                                }

                                if (storeId.equals("2881")) {
                                    head = head + "<style>\n" +
                                            ".desc-table {width: 100%;font-size: 12px;}\n" +
                                            ".desc-table .tab-heading {line-height: 2.5; font-weight:bold;letter-spacing: 2px;}\n" +
                                            ".tab-row .tab-cell, .tab-heading .tab-cell {\n" +
                                            "color: #4476b2;\n" +
                                            "padding: .2em;\n" +
                                            "}\n" +
                                            ".tab-heading .tab-cell, .tab-row div.tab-cell:first-child {background:none; font-weight: normal;}\n" +
                                            ".tab-row div.tab-cell:first-child {padding-left: 0;}\n" +
                                            "\n" +
                                            "@media (max-width: 767px) { \n" +
                                            "\n" +
                                            ".tab-row div.tab-cell:first-child.tab-cell, .tab-row .tab-cell {\n" +
                                            "display: inline-block;\n" +
                                            "width: 50%;\n" +
                                            "}\n" +
                                            "}\n" +
                                            "</style>";

                                }

                                // For storeId 2868 the only addition is setting table text to 12
                                // px.
                                if (storeId.equals("2868")) {
                                    head = head + "<style>table { font-size: 12px;}</style>";

                                }

                                loadWebView(txtDescription, head + "<body>" + description + descriptionAppend + "</body>");
                            }

                            //Hide Options - Price - Buy Now at Customers
                            //Show after Account Login
                            if (session.isHidePrice()) {
                                //Hide Options
                                bottomLayout.setVisibility(View.GONE);

                                txtNetAmount.setVisibility(View.GONE);
                                txtAmount.setVisibility(View.GONE);

                            } else {
                                if (session.isShowPriceAfterLogin()) {

                                    if (session.isLoggedIn()) {
                                        bottomLayout.setVisibility(View.VISIBLE);

                                        txtNetAmount.setVisibility(View.VISIBLE);

                                        if (txtAmount.getVisibility() == View.VISIBLE) {
                                            txtAmount.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        bottomLayout.setVisibility(View.GONE);

                                        txtNetAmount.setVisibility(View.GONE);
                                        txtAmount.setVisibility(View.GONE);
                                    }

                                } else {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    txtNetAmount.setVisibility(View.VISIBLE);
                                    if (txtAmount.getVisibility() == View.VISIBLE) {
                                        txtAmount.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Gift cards drop the quantity, pincode and points sections and show
                            // the recipient form. Add-to-cart then posts a quantity of 1.
                            if (isGiftCard) {
                                layoutAvailabilityQty.setVisibility(View.GONE);
                                checkDeliveryLayout.setVisibility(View.GONE);
                                pointsLayout.setVisibility(View.GONE);
                                layoutGiftInfo.setVisibility(View.VISIBLE);
                            } else {
                                layoutGiftInfo.setVisibility(View.GONE);
                            }

                            //Swatches
                            JSONArray arraySwatches = nObj.getJSONArray("product_attributes");
                            if (arraySwatches.length() > 0) {

                                swatchesLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < arraySwatches.length(); i++) {
                                    JSONObject jObjss = arraySwatches.getJSONObject(i);

                                    SwatchesAttribute swatch = new SwatchesAttribute();
                                    swatch.setId(jObjss.getString("attribute_id"));
                                    swatch.setTitle(jObjss.getString("attribute_name"));
                                    swatch.setDescription(jObjss.getString("attribute_description"));

                                    ArrayList<Swatches> swatchesList = new ArrayList<>();

                                    JSONArray swatchesValues = jObjss.getJSONArray("product_attribute_values");
                                    if (swatchesValues.length() > 0) {
                                        for (int j = 0; j < swatchesValues.length(); j++) {
                                            JSONObject jObjsw = swatchesValues.getJSONObject(j);

                                            Swatches swatches = new Swatches();
                                            swatches.setId(jObjsw.getString("attribute_value_id"));
                                            swatches.setImgUrl(jObjsw.getString("attribute_thumb_image"));
                                            swatches.setBigImgUrl(jObjsw.getString("attribute_big_image"));
                                            swatches.setName(jObjsw.getString("attribute_value_name"));
                                            swatches.setChecked(false);
                                            swatches.setDescription(jObjsw.getString("attribute_value_description"));
                                            swatches.setDisplayCheckbox(jObjsw.getBoolean("is_checkbox"));
                                            swatches.setProductId(jObjsw.getString("product_id"));
                                            swatchesList.add(swatches);

                                        }

                                        swatch.setSwatchesList(swatchesList);
                                        swatchesAttributeList.add(swatch);
                                    }
                                }

                                swtachesAttributeAdapter = new SwatchesAttributeAdapter(mContext, swatchesAttributeList, mainUrl, domain, webUrl, storeId, token, db, session);
                                LinearLayoutManager lmanager = new LinearLayoutManager(mContext.getApplicationContext());
                                swatchesRecyclerView.setLayoutManager(lmanager);
                                swatchesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                swatchesRecyclerView.setAdapter(swtachesAttributeAdapter);
                                swatchesRecyclerView.setNestedScrollingEnabled(false);

                                swatchesLayout.setVisibility(View.VISIBLE);

                            } else {
                                swatchesLayout.setVisibility(View.GONE);
                            }

                            // The view-item event reads the name, SKU, category and price back
                            // from the views, so it must run after they are filled.
                            googleProductDetailEvent();

                            //Recommended Products section
                            JSONArray mRecommendedProductsArray = nObj.getJSONArray("related_products");
                            // Related products are parsed last. A JSONException there still ends
                            // in the error toast, but the rest of the screen is already filled by
                            // then.
                            parseAndUpdateRelatedProducts(mRecommendedProductsArray);

                        } else {
                            // success false: the lists are already empty, and only the server's
                            // message is shown.
                            String msg = dataObj.getString("message");
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        String errormsg = statusObject.getString("errormsg");
                        Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Views are set while parsing proceeds, so a parse error can leave the screen
                    // partly updated before this toast.
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the progress dialog is dismissed and the error is toasted;
                // the screen keeps what it showed before.
                hideDialog();
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_by_id");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("store_address_id", session.getAddressID());

                // A page slug from ProductDetailsActivity takes priority. When it is set,
                // product_id is sent as "0" and the server finds the product by slug; otherwise
                // proId is sent with an empty slug.
                if (ProductDetailsActivity.pageSlug.isEmpty()) {
                    params.put("seo_url", "");
                    params.put("product_id", proId);
                } else {
                    params.put("seo_url", ProductDetailsActivity.pageSlug);
                    params.put("product_id", "0");
                }

                params.put("language_id", session.getLanguageId());
                params.put("customer_id", customerId);
                params.put("currency_id", session.getCurrencyId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("mobile_token", session.getAppMobileToken());

                Log.d(TAG, params.toString());
                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /*****************************************************Recommended Products section**************************************************/

    private void parseAndUpdateRelatedProducts(JSONArray mRecommendedProductsArray) throws JSONException {

        // Builds Product objects for the related list and hands them to the adapter. A null or
        // empty array hides the section.
        if (mRecommendedProductsArray != null && mRecommendedProductsArray.length() > 0) {
            final ArrayList<Product> mRecommendedProductsList = new ArrayList<>();
            final int mArrayLength = mRecommendedProductsArray.length();
            for (int j = 0; j < mArrayLength; j++) {
                final JSONObject mProductItemObject = mRecommendedProductsArray.getJSONObject(j);

                final Product mProduct = new Product();

                mProduct.setId(mProductItemObject.getString("id"));
                mProduct.setName(mProductItemObject.getString("product_name"));
                mProduct.setImgUrl(mProductItemObject.getString("medium_image_url"));
                mProduct.setPrice(mProductItemObject.getString("product_price"));
                mProduct.setDiscount(mProductItemObject.getString("discount_price"));

                String sVariantInfo = mProductItemObject.getString("variant_count_text");
                mProduct.setVariantInfo(sVariantInfo);

                Log.d(TAG+"pp",mProductItemObject.getString("product_price"));
                Log.d(TAG+"pi",mProductItemObject.getString("id"));

                // The percent keeps two decimals: a discount of 250 on a price of 1000 gives
                // "25.00". The default locale may use a comma as the decimal separator. A price of
                // 0 gives "Infinity", since this is floating-point division.
                if (mProductItemObject.getDouble("discount_price") > 0) {
                    mProduct.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", mProductItemObject.getDouble("discount_price") * 100 / mProductItemObject.getDouble("product_price")));
                } else {
                    mProduct.setDiscountPercent("");
                }

                mProduct.setNetprice(mProductItemObject.getString("net_price"));
                mProduct.setLabel("");
                // The checks run in order and each overwrites the label, so the last true flag
                // wins: custom tag, then "New", then "Popular", then "Sold Out".
                if (mProductItemObject.getString("is_out_of_stock").equals("1"))
                    mProduct.setLabel("Sold Out");
                if (mProductItemObject.getString("is_popular").equals("1"))
                    mProduct.setLabel("Popular");
                if (mProductItemObject.getString("is_new").equals("1"))
                    mProduct.setLabel("New");
                if (mProductItemObject.getString("is_custom_field_enabled").equals("1"))
                    mProduct.setLabel(mProductItemObject.getString("custom_tag"));
                mProduct.setVariantId(mProductItemObject.getString("product_varient_id"));
                mProduct.setGiftCard(mProductItemObject.getBoolean("is_gift_card"));
                ArrayList<Variant> mVariantList = new ArrayList<>();
                JSONArray mVariantArray = mProductItemObject.getJSONArray("option_value");
                for (int k = 0; k < mVariantArray.length(); k++) {
                    JSONObject mVariantObject = mVariantArray.getJSONObject(k);

                    Variant variant = new Variant();

                    variant.setId(mVariantObject.getString("id"));
                    variant.setName(mVariantObject.getString("name"));
                    variant.setPrice(mVariantObject.getString("product_price"));
                    variant.setDiscount(mVariantObject.getString("discount_price"));
                    if (mVariantObject.getDouble("discount_price") > 0) {
                        variant.setDiscountPercent(String.format(Locale.getDefault(), "%.2f", mVariantObject.getDouble("discount_price") * 100 / mVariantObject.getDouble("product_price")));
                    } else {
                        variant.setDiscountPercent("");
                    }
                    variant.setNetprice(mVariantObject.getString("net_price"));
                    variant.setMain(mVariantObject.getString("show_as_main").equals("1"));

                    // The variant flagged show_as_main supplies the value shown as selected for
                    // that related product.
                    if (variant.isMain())
                        mProduct.setSelectedVariantValue(mVariantObject.getString("name"));

                    mVariantList.add(variant);

                }
                mProduct.setVariantName(mProductItemObject.getString("option_name"));
                mProduct.setVariantList(mVariantList);
                mRecommendedProductsList.add(mProduct);
            }
            mSimilarProductsSectionLayout.setVisibility(View.VISIBLE);
            mRelatedProductAdapter.dataSetChanged(mRecommendedProductsList);

        } else {
            mSimilarProductsSectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies every option-one value into singleValueList, marking as selected only the one whose
     * id equals variantOneId; with "0", none is selected. Copying keeps the flags off
     * optionValueList1, which the spinner path also uses.
     */
    private void updateSingleVarinat() {
        singleValueList.clear();
        for (int i = 0; i < optionValueList1.size(); i++) {

            Masters masters = new Masters();
            Masters optionValue = optionValueList1.get(i);

            masters.setId(optionValue.getId());
            masters.setName(optionValue.getName());
            masters.setCustom(optionValue.isCustom());
            if (variantOneId.equals(optionValue.getId())) {
                masters.setSelected(true);
            } else {
                masters.setSelected(false);
            }

            singleValueList.add(masters);
        }
        singleAdapter.notifyDataSetChanged();
    }

    /**
     * One handler for every view that registered this fragment as its listener; it branches on the
     * view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgAdd) {
            // The quantity lives in txtQty as text, which must parse as an integer. Adding has no
            // upper bound.
            int qty = Integer.parseInt(txtQty.getText().toString().trim()) + 1;
            txtQty.setText(String.valueOf(qty));
        } else if (id == R.id.imgRemove) {
            int qty = Integer.parseInt(txtQty.getText().toString().trim());
            // The quantity never drops below 1: at 1, the minus button does nothing.
            if (qty < 2) {
                return;
            }
            qty = qty - 1;
            txtQty.setText(String.valueOf(qty));
        } else if (id == R.id.layoutSizeChart) {
            // Opens the first size chart's stored title and HTML.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", sizeTitle);
            intent.putExtra("content", sizeContent);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        } else if (id == R.id.spinnerVariantOne) {
            showVariantSpinner(optionValueList1, spinnerVariantOne, 1);
        } else if (id == R.id.spinnerVariantTwo) {
            showVariantSpinner(optionValueList2, spinnerVariantTwo, 2);
        } else if (id == R.id.spinnerVariantThree) {
            showVariantSpinner(optionValueList3, spinnerVariantThree, 3);
        } else if (id == R.id.btnShare) {
            if (!productUrl.isEmpty()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, productUrl);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }

        } else if (id == R.id.btnAddToCart) {
            // Only an available product is submitted. Gift cards need the recipient name, email,
            // message and a picked delivery date, checked in that order, with focus moved to the
            // first missing one.
            if (isAvailable) {

                if (isGiftCard) {
                    String recipientname = inputRecipientName.getText().toString().trim();
                    String recipientemail = inputRecipientEmail.getText().toString().trim();
                    String giftmessage = inputGiftMessage.getText().toString().trim();


                    if (recipientname.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Recipient's Full Name");
                        inputRecipientName.requestFocus();
                        return;
                    } else if (recipientemail.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Recipient's Email Address");
                        inputRecipientEmail.requestFocus();
                        return;
                    } else if (giftmessage.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Gift Message");
                        inputGiftMessage.requestFocus();
                        return;
                    } else if (deliveryDate.isEmpty()) {
                        toastManager.showInfoMessage("Please select Delivery Date");
                        inputDeliveryDate.requestFocus();
                        return;
                    } else {
                        addProductToCart("1");
                    }
                } else {
                    // In single-variant mode a value must be tapped first, because variantOneId
                    // stays "0" until then.
                    if (singleValueList.size() > 0 && variantOneId.equals("0")) {
                        Toast.makeText(mContext, "Please select a " + txtSingleOption.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    addProductToCart(txtQty.getText().toString().trim());
                }
                // The add-to-cart event is logged when the request is queued, before the server
                // answers.
                logger.logEvent("fb_mobile_add_to_cart");
            } else {

                // For storeId 27, the message names the first slot that has values but no
                // selection. Otherwise the generic message is shown.
                if (storeId.equals("27")) {

                    if (optionValueList1.size() > 0 && spinnerVariantOne.getText().toString().isEmpty()) {
                        Toast.makeText(mContext, "Select " + txtVariantOneName.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (optionValueList2.size() > 0 && spinnerVariantTwo.getText().toString().isEmpty()) {
                        Toast.makeText(mContext, "Select " + txtVariantTwoName.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (optionValueList3.size() > 0 && spinnerVariantThree.getText().toString().isEmpty()) {
                        Toast.makeText(mContext, "Select " + txtVariantThreeName.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(mContext, "Product is not available right now, Please try later", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Product is not available right now, Please try later", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.fabFavourite) {
            // The current flag chooses which call to make. The flag and the icon change only when
            // the reply succeeds.
            if (isWishList) {
                removeFavourite();
            } else {
                addFavourite();
            }
        } else if (id == R.id.btnCheckPinCode) {
            // Any earlier result is hidden before a new check, so an old message does not stay on
            // screen.
            txtPincodeResult.setVisibility(View.GONE);
            if (inputPincode.getText().toString().isEmpty()) {
                toastManager.showInfoMessage("Please enter a valid pincode");
            } else {
                checkDeliveryPincode();
            }
        } else if (id == R.id.spinnerFittingType) {
            showFittingTypeSpinner(fittingTypeList, spinnerFittingType);
        } else if (id == R.id.txtQty) {
            displayQuantityDialog();
        }
    }

    /**
     * Shows a searchable list of the slot's value names. On a pick, it stores the value id in the
     * slot given by type (1, 2 or 3), updates the custom form and asks getVariantInfo for the
     * matching variant.
     */
    private void showVariantSpinner(final ArrayList<Masters> arrayList, final EditText inputValue, final int type) {
        final ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < arrayList.size(); i++) {
            lables.add(arrayList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Option Value");

        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);
                // The item is looked up again in the full label list rather than trusting the
                // dialog's position. With duplicate names, indexOf returns the first match, so the
                // first matching id is used.
                int newPostion = lables.indexOf(item);
                inputValue.setText(arrayList.get(newPostion).getName());

                switch (type) {
                    case 1:
                        variantOneId = arrayList.get(newPostion).getId();
                        break;
                    case 2:
                        variantTwoId = arrayList.get(newPostion).getId();
                        break;
                    case 3:
                        variantThreeId = arrayList.get(newPostion).getId();
                        break;
                }

                // Only storeId 3386 or 4 toggles the measurement form by the "custom" text. For
                // other stores, both custom forms are hidden.
                if (storeId.equals("3386") || storeId.equals("4")) {
                    if (spinnerVariantOne.getText().toString().trim().equalsIgnoreCase("custom") || spinnerVariantTwo.getText().toString().trim().equalsIgnoreCase("custom") || spinnerVariantThree.getText().toString().trim().equalsIgnoreCase("custom")) {
                        layoutOnayaForm.setVisibility(View.VISIBLE);
                    } else {
                        layoutOnayaForm.setVisibility(View.GONE);
                    }
                } else {
                    layoutOnayaForm.setVisibility(View.GONE);
                    layoutIAMForm.setVisibility(View.GONE);
                }

                getVariantInfo();
            }
        });
        // The dialog is shown through the activity's platform FragmentManager.
        searchableListDialog.show(getActivity().getFragmentManager(), TAG);
    }

    /**
     * The same searchable dialog, used for fitting types. Only the field text changes; nothing
     * else is refreshed.
     */
    private void showFittingTypeSpinner(final ArrayList<String> arrayList, final EditText inputValue) {
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(arrayList);
        searchableListDialog.setTitle("Select Fitting Type");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);
                int newPostion = arrayList.indexOf(item);
                inputValue.setText(arrayList.get(newPostion));

            }
        });
        searchableListDialog.show(getActivity().getFragmentManager(), TAG);
    }

    /**
     * Asks the server for the variant that matches the three current option ids and updates
     * availability, variantId, stock, SKU and prices from the first match. No progress dialog is
     * shown. An empty match sets variantId to "0" and isAvailable to false, so add-to-cart refuses
     * until a later pick matches.
     */
    private void getVariantInfo() {
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Variant Info Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray respObj = jObj.getJSONArray("response");
                    JSONObject statusObject = respObj.getJSONObject(0);
                    String status = statusObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArr = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArr.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success) {
                            JSONArray productOptionValues = dataObj.getJSONArray("product_option_values");
                            if (productOptionValues.length() > 0) {
                                JSONObject jObjpov = productOptionValues.getJSONObject(0);

                                isAvailable = jObjpov.getBoolean("available");
                                variantId = jObjpov.getString("id");
                                if (isAvailable) {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                    btnAddToCart.setText("Add to Cart");

                                } else {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                    btnAddToCart.setText("Sold Out");
                                }

                                // Only the count text is toggled here; the enclosing
                                // layoutAvailability keeps the visibility the load gave it. With
                                // quantity display off, the text is left untouched.
                                if (isDisplayQuantity) {
                                    if (jObjpov.getDouble("quantity") > 0) {
                                        txtStockCount.setVisibility(View.VISIBLE);
                                        txtStockCount.setText(jObjpov.getString("quantity") + " in Stock");
                                    } else {
                                        txtStockCount.setVisibility(View.INVISIBLE);
                                    }
                                }

                                txtSKU.setText("SKU: " + jObjpov.getString("sku"));


                                // Same discount rule as the load: the struck-through list price
                                // shows only for a positive discount.
                                if (Float.parseFloat(jObjpov.getString("discount_price")) > 0) {
                                    txtAmount.setVisibility(View.VISIBLE);
                                    txtAmount.setText(jObjpov.getString("product_price"));
                                    txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                } else {
                                    txtAmount.setVisibility(View.GONE);
                                }

                                txtNetAmount.setText(session.getCurrencyCode() + " " + jObjpov.getString("net_price"));

                            } else {
                                variantId = "0";
                                isAvailable = false;

                                txtStockCount.setVisibility(View.INVISIBLE);
                                txtSKU.setText("");

                                // For storeId 27, the button turns grey and asks for the first
                                // empty slot in slot order; when all three are filled, its text is
                                // left as it was. Other stores mark the product sold out and
                                // replace the price with "Unavailable".
                                if (storeId.equals("27")) {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_grey));
                                    if (spinnerVariantOne.getText().toString().isEmpty()) {
                                        btnAddToCart.setText("Select " + txtVariantOneName.getText().toString());
                                    } else if (spinnerVariantTwo.getText().toString().isEmpty()) {
                                        btnAddToCart.setText("Select " + txtVariantTwoName.getText().toString());
                                    } else if (spinnerVariantThree.getText().toString().isEmpty()) {
                                        btnAddToCart.setText("Select " + txtVariantThreeName.getText().toString());
                                    }
                                } else {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                    btnAddToCart.setText("Sold Out");
                                    txtAmount.setVisibility(View.GONE);
                                    txtNetAmount.setText("Unavailable");
                                }

                            }
                        } else {
                            String msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        String errormsg = statusObject.getString("errormsg");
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
                Log.e(TAG, "Variant Info Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_product_variant_info_by_option_values");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                params.put("language_id", session.getLanguageId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("option_value_id_1", variantOneId);
                params.put("option_value_id_2", variantTwoId);
                params.put("option_value_id_3", variantThreeId);
                params.put("currency_id", session.getCurrencyId());
                params.put("store_address_id", session.getAddressID());

                Log.d("params", params.toString());
                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Posts the product, the resolved variantId and the given quantity to the cart. On success it
     * saves the cart order id and item count in the session. Except for storeId 3386, it then
     * opens the add-on picker when the product has add-ons, or the confirm dialog otherwise.
     */
    private void addProductToCart(final String quantity) {

        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray respObj = jObj.getJSONArray("response");
                    JSONObject statusObject = respObj.getJSONObject(0);
                    String status = statusObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArr = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArr.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success) {
                            JSONObject cartObject = dataObj.getJSONObject("cart");

                            session.setCartOrderId(cartObject.getString("order_id"));
                            session.setCartCount(cartObject.getString("total_products"));
                            // Rebuilding the options menu lets it pick up the updated session
                            // values.
                            getActivity().invalidateOptionsMenu();

                            String msg = dataObj.getString("message");
                            if (!storeId.equals("3386")) {
                                if (addOnList.size() > 0) {
                                    displayAddOnDialog(msg);
                                } else {
                                    displayConfirmDialog(msg);
                                }
                            }


                            // The add-to-cart analytics event reads the quantity and price back
                            // from the views.
                            googleAddtoCartEvent();

                        } else {
                            String msg = dataObj.getString("message");
                            toastManager.showInfoMessage(msg);
                        }
                    } else {
                        // A status other than "1" shows the top-level errormsg as an error toast.
                        // A false success shows the data message as an info toast instead.
                        String errormsg = statusObject.getString("errormsg");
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

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "add_cart");
                // store_user_id is the account-manager id from the session, which the unauthorized
                // branch of the load clears to empty.
                params.put("store_user_id", session.getManagerId());
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", proId);
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);

                // order_id ties this add to the cart order saved from earlier adds; the
                // unauthorized branch of the load resets it to "0".
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());

                // The gift fields are sent for every product, using whatever the inputs hold.
                // delivery_date stays empty until the gift picker sets it.
                params.put("recipient_name", inputRecipientName.getText().toString().trim());
                params.put("recipient_email", inputRecipientEmail.getText().toString().trim());
                params.put("gift_message", inputGiftMessage.getText().toString().trim());
                params.put("delivery_date", deliveryDate);

                // Sizes for storeId 3491 use the same "waist" and "hip" keys as the measurement
                // form, but the two store branches never both apply.
                if (storeId.equals("3491")) {
                    params.put("waist", inputWaistSize.getText().toString().trim());
                    params.put("hip", inputHipSize.getText().toString().trim());
                    params.put("length", inputLengthSize.getText().toString().trim());
                }

                // Every measurement is sent trimmed and as typed, with no numeric check, including
                // empty strings.
                if (storeId.equals("3386") || storeId.equals("4")) {

                    params.put("order_reference_no", inputOrderRefNumber.getText().toString().trim());
                    params.put("expected_delivery_date", inputOnayaDeliveryDate.getText().toString().trim());
                    params.put("blouse_length", inputBlouseLength.getText().toString().trim());
                    params.put("upper_chest", inputUpperChest.getText().toString().trim());
                    params.put("cross_front", inputCrossFront.getText().toString().trim());
                    params.put("cross_back", inputCrossBack.getText().toString().trim());
                    params.put("chest", inputChest.getText().toString().trim());
                    params.put("below_chest", inputBelowChest.getText().toString().trim());
                    params.put("navel_round", inputNavelRound.getText().toString().trim());
                    params.put("shoulder", inputShoulder.getText().toString().trim());
                    params.put("arm_hole", inputArmHole.getText().toString().trim());
                    params.put("sleeve_length_cap", inputSleeveLengthCap.getText().toString().trim());
                    params.put("sleeve_length_elbow", inputSleeveLengthElbow.getText().toString().trim());
                    params.put("sleeve_length_3_4", inputSleeveLengthThreeFourth.getText().toString().trim());
                    params.put("sleeve_length_full", inputSleeveLengthFull.getText().toString().trim());
                    params.put("sleeve_round_cap", inputSleeveRoundCap.getText().toString().trim());
                    params.put("sleeve_round_elbow", inputSleeveRoundElbow.getText().toString().trim());
                    params.put("sleeve_round_3_4", inputSleeveRoundThreeFourth.getText().toString().trim());
                    params.put("sleeve_round_full", inputSleeveRoundFull.getText().toString().trim());
                    params.put("pad_point", inputPadPoint.getText().toString().trim());
                    params.put("front_neck", inputFrontNeck.getText().toString().trim());
                    params.put("back_neck", inputBackNeck.getText().toString().trim());
                    params.put("collar", inputCollar.getText().toString().trim());
                    params.put("shoulder_to_floor_length", inputShoulderToFloorLength.getText().toString().trim());
                    params.put("waist", inputWaist.getText().toString().trim());
                    params.put("hip", inputHip.getText().toString().trim());
                    params.put("thigh", inputThigh.getText().toString().trim());
                    params.put("knee", inputKnee.getText().toString().trim());
                    params.put("calf", inputCalf.getText().toString().trim());
                    params.put("mori", inputMori.getText().toString().trim());
                    params.put("crotch", inputCrotch.getText().toString().trim());
                    params.put("waist_to_floor_length", inputWaistFloorLength.getText().toString().trim());
                    params.put("waist_to_floor_ankle", inputWaistFloorAnkle.getText().toString().trim());
                    params.put("fitting_type", spinnerFittingType.getText().toString().trim());
                    params.put("remarks", inputRemarks.getText().toString().trim());
                }

                Log.d("addToCartparams", params.toString());
                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Removes the product from the wishlist. The flag and icon change only when success is true
     * and the nested status is "1"; in every case the server message is toasted.
     */
    private void removeFavourite() {
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Wishlist Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray respObj = jObj.getJSONArray("response");
                    JSONObject statusObject = respObj.getJSONObject(0);
                    String status = statusObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArr = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArr.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success) {
                            // success only means the request was handled. The nested status
                            // decides whether the item was actually removed.
                            String nstatus = dataObj.getString("status");
                            if (nstatus.equals("1")) {

                                isWishList = false;
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_white_18));

                                String msg = dataObj.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            } else {

                                String msg = dataObj.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            }

                        } else {

                            String msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        String errormsg = statusObject.getString("errormsg");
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "delete_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Adds the product to the wishlist, with the same reply handling as removeFavourite. The
     * wishlist event is logged only when the nested status is "1".
     */
    private void addFavourite() {
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add Wishlist Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray respObj = jObj.getJSONArray("response");
                    JSONObject statusObject = respObj.getJSONObject(0);
                    String status = statusObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArr = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArr.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success) {
                            String nstatus = dataObj.getString("status");
                            if (nstatus.equals("1")) {

                                isWishList = true;
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));

                                String msg = dataObj.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                logger.logEvent("fb_mobile_add_to_wishlist");

                            } else {

                                String msg = dataObj.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                            }

                        } else {

                            String msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        String errormsg = statusObject.getString("errormsg");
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "add_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                params.put("store_address_id", session.getAddressID());

                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Centered dialog showing the server message. It cannot be cancelled and closes only through
     * its two buttons.
     */
    private void displayConfirmDialog(String msg) {
        View view = getLayoutInflater().inflate(R.layout.dialog_product_confirm, null);

        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(msg);
        Button btnGoToCart = (Button) view.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = (Button) view.findViewById(R.id.btnContinueShopping);

        final DialogPlus dialog = DialogPlus.newDialog(mContext).setGravity(Gravity.CENTER).setCancelable(false)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setExpanded(false).create();


        // The dialog is shown before the buttons get listeners, but both are set in this same
        // call, before any tap can arrive.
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
                // The dialog is dismissed before the cart activity starts, so it is not left open
                // behind the new screen.
                dialog.dismiss();

                Intent intent = new Intent(mContext, cartListActivity);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });
    }

    /**
     * Lets the user type a quantity in a bottom dialog. Save closes it and copies the text into
     * txtQty only when the text parses as a positive integer.
     */
    private void displayQuantityDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_enter_quantity, null);

        final EditText inputQuantity = (EditText) view.findViewById(R.id.inputQuantity);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);


        final DialogPlus dialog = DialogPlus.newDialog(mContext).setGravity(Gravity.BOTTOM).setCancelable(false)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setExpanded(false).create();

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

                // Empty or invalid input leaves the quantity unchanged
                int quantity;
                try {
                    quantity = Integer.parseInt(inputQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    quantity = 0;
                }
                if (quantity > 0) {
                    // The raw text is copied, not the parsed number, so "007" shows as "007" and
                    // later parses read it as 7. Inputs such as "0", "-3" or "abc" leave the
                    // quantity unchanged.
                    txtQty.setText(inputQuantity.getText());
                }
            }
        });
    }

    /**
     * After a successful add, offers the product's add-ons in a multi-select list. Ids are parsed
     * as longs, so a non-numeric add-on id throws NumberFormatException. Add posts the picked
     * add-ons and closes the dialog, or shows a toast when nothing is picked.
     */
    private void displayAddOnDialog(String msg) {
        View view = getLayoutInflater().inflate(R.layout.dialog_addon, null);

        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(msg);
        Button btnGoToCart = (Button) view.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = (Button) view.findViewById(R.id.btnContinueShopping);
        MultiSpinnerSearch spinnerAddOn = (MultiSpinnerSearch) view.findViewById(R.id.spinnerAddOn);
        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);

        List<KeyPairBoolData> listArray0 = new ArrayList<>();

        for (int d = 0; d < addOnList.size(); d++) {

            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(Long.parseLong(addOnList.get(d).getId()));
            h.setName(addOnList.get(d).getName());
            h.setSelected(false);
            listArray0.add(h);
        }

        spinnerAddOn.setItems(listArray0, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                // The listener receives the whole list, so addons is rebuilt from the selected
                // entries each time rather than patched.
                addons.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {

                        addons.add(String.valueOf(items.get(i).getId()));

                    }
                }
            }
        });

        final DialogPlus dialog = DialogPlus.newDialog(mContext).setGravity(Gravity.BOTTOM).setCancelable(false)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setExpanded(false).create();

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
                dialog.dismiss();

                Intent intent = new Intent(mContext, cartListActivity);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addons.isEmpty()) {
                    Toast.makeText(mContext, "Please select an Addon.", Toast.LENGTH_SHORT).show();
                } else {
                    addAddonToProduct();
                    // The dialog closes as soon as the request is queued. The result arrives
                    // later, as a confirm dialog or a toast.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the chosen add-on ids to webUrl plus AppConfig.ADDONURL. This endpoint replies with
     * one "response" object holding success and message, not the array shape used by mainUrl. On
     * success, the confirm dialog shows the message.
     */
    private void addAddonToProduct() {

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.ADDONURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Page Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject respObj = jObj.getJSONObject("response");
                    boolean success = respObj.getBoolean("success");

                    if (success) {
                        getActivity().invalidateOptionsMenu();

                        String msg = respObj.getString("message");
                        displayConfirmDialog(msg);

                    } else {
                        String msg = respObj.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Page Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", proId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("order_id", session.getCartOrderId());
                params.put("store_address_id", session.getAddressID());

                // Add-ons are sent as indexed keys, so two picks give product_addon_value_id[0]
                // and product_addon_value_id[1].
                for (int a = 0; a < addons.size(); a++) {
                    params.put("product_addon_value_id[" + a + "]", addons.get(a));
                }

                Log.d("addOnparams", params.toString());

                return params;
            }

        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    /**
     * Converts dp to whole pixels for the current screen density, rounding to the nearest pixel:
     * 75 dp at density 2.75 is 206.25, which becomes 206.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Posts the entered pincode, the cart session and the shipping days to webUrl plus
     * AppConfig.CHECK_DELIVERY_COD. The reply is one "response" object: on success the message
     * shows under the field; on failure the field result is hidden and the message appears as an
     * error toast.
     */
    public void checkDeliveryPincode() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.CHECK_DELIVERY_COD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);

                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject respObj = jObj.getJSONObject("response");
                    boolean success = respObj.getBoolean("success");

                    if (success) {
                        txtPincodeResult.setText(respObj.getString("message"));
                        txtPincodeResult.setVisibility(View.VISIBLE);
                    } else {
                        txtPincodeResult.setVisibility(View.GONE);
                        String msg = respObj.getString("message");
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
                Log.e(TAG, "Login Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
                hideDialog();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Sends a bearer token from the static SessionManager.getAuthToken, not the
                // app_token parameter the other requests use.
                headers.put("Authorization", "Bearer " + SessionManager.getAuthToken());
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                //Checking parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("language_id", session.getLanguageId());
                params.put("customer_id", customerId);
                params.put("store_id", storeId);
                params.put("estimated_shipping_days", estimatedShippingDays);
                params.put("shipping_pincode", inputPincode.getText().toString().trim());
                params.put("store_address_id", session.getAddressID());

                Log.d(TAG + "checkpincode", params.toString());
                return params;
            }
        };

        // Prevents the cached data, if any
        strReq.setShouldCache(false);

        // Increase Read Timeout
        int socketTime = 30000;
        // Timeout of 30000 ms, one retry and a backoff multiplier of 1. Volley adds timeout times
        // multiplier before a retry, so the retry waits 30000 + 30000 = 60000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Guarded so that overlapping calls do not show the dialog twice. hideDialog has the same
     * guard, because both the success and error paths call it.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Gift delivery date picker, limited to today through 90 days ahead. The picker's month is
     * zero-based, hence the +1. The field shows day/month/year while deliveryDate stores
     * month/day/year: day 5 of March in year Y shows "5/3/Y" and stores "3/5/Y".
     */
    private void showDatePickerDialog(final EditText inputValue){
        currentDate = Calendar.getInstance();

        deliveryDate = "";
        mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        mMonth = currentDate.get(Calendar.MONTH);
        mYear = currentDate.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int __month = monthOfYear + 1;

                inputValue.setText(dayOfMonth + "/" + __month + "/" + year);

                deliveryDate = __month + "/" + dayOfMonth + "/" + year;
            }
        }, mYear, mMonth, mDay);
        // The minimum is read before currentDate moves forward, so adding 90 days afterwards
        // changes only the maximum.
        datePickerDialog.getDatePicker()
                .setMinDate(currentDate.getTimeInMillis());

        currentDate.add(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Measurement-form date with a minimum of today and no maximum. It is written straight into
     * the field as month/day/year, and deliveryDate is left untouched.
     */
    private void showOnayaDeliveryDate(final EditText inputValue) {
        currentDate = Calendar.getInstance();

        mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        mMonth = currentDate.get(Calendar.MONTH);
        mYear = currentDate.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int __month = monthOfYear + 1;

                inputValue.setText(__month + "/" + dayOfMonth + "/" + year);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker()
                .setMinDate(currentDate.getTimeInMillis());

        datePickerDialog.show();
    }


    /**
     * Renders an HTML string in the given web view. Links in the content are not followed, the
     * wide viewport with overview mode fits the page to the width, and zoom is off. The asset
     * folder is the base URL, so relative references resolve there, and any exception is only
     * printed.
     */
    private void loadWebView(AdvancedWebView webView, String html) {
        try {
            WebViewClient client = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Links inside the content are not followed
                    return true;
                }
            };
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(client);
            webView.addPermittedHostname(webUrl);
            webView.setDesktopMode(false);
            // JavaScript is enabled, so scripts inside the server HTML run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the standard add-to-cart event with price as its value, plus content, id, type and
     * currency parameters.
     */
    public void logAddToCartEvent(String contentData, String contentId, String contentType, String currency, double price) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params);
    }

    /**
     * Sends a view-item event built from the displayed texts. The price is txtNetAmount with the
     * currency code removed: "INR 499.00" becomes " 499.00", and Double.valueOf ignores the
     * leading space, giving 499.0. A grouped value such as "1,299.00" cannot be parsed, so the
     * price is left out of the event.
     */
    private void googleProductDetailEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, txtSKU.getText().toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, txtProductName.getText().toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, txtCategoryName.getText().toString());
        try {
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(txtNetAmount.getText().toString().replace(session.getCurrencyCode(), "")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());

        Bundle params = new Bundle();
        params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    /**
     * The same item fields as the view event, plus the quantity from txtQty stored as a long.
     */
    private void googleAddtoCartEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, txtSKU.getText().toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, txtProductName.getText().toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, txtCategoryName.getText().toString());
        try {
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.valueOf(txtNetAmount.getText().toString().replace(session.getCurrencyCode(), "")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, session.getCurrencyCode());
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, Integer.valueOf(txtQty.getText().toString()));

        Bundle params = new Bundle();
        params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    /**
     * Restricts an EditText to at most two digits before and two after a decimal point. Whenever
     * the text stops matching, it drops the last character.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText view;

        private MyTextWatcher(EditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence editable, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence editable, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            // Allow at most two digits before and two after the decimal point
            if (!text.matches("\\d{0,2}(\\.\\d{0,2})?")) {

                // setText runs this watcher again on the shorter text, so trimming repeats until
                // the text matches: pasting "abc" becomes "ab", then "a", then "". The last
                // character is always the one dropped, so typing "3" inside "12" to make "132"
                // leaves "13". "12.345" becomes "12.34", and the cursor then moves to the end.
                view.setText(text.substring(0, text.length() - 1));

                view.setSelection(view.getText().length());

            }

        }
    }

    /****************** WhatsApp Image share *********************/

    /**
     * ALERT DIALOG for Show Settings button functionality
     */
    private void showSettingsDialog() {
        // Explains why the feature needs permission and offers to open the app's settings page,
        // since this flow makes no runtime permission request.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Opens this app's details page in system settings, started with request code 101.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);

    }

    /**
     * WhatsApp Image Share functionality is here...
     */
    private void showRadioButtonDialog() {

        // Splits the share images into product and color-variant lists by their flag and offers
        // two or four radio choices. On Share, it passes the chosen URLs to
        // WhatsAppImageDownloadTask, plus the product name and description for the "with Name &
        // Description" choices. The one-element array lets the radio listener store the checked
        // id, with -1 meaning nothing is picked.
        final int[] selectedPosition = {-1};
        final ArrayList<String> productImageList = new ArrayList<>();
        final ArrayList<String> productColorVariantImageList = new ArrayList<>();
        boolean isShowColorVariantImageSelection = false;
        for(int i=0, k=mWhatsAppShareImagesList.size(); i<k; i++){
            final WhatsappShareImageDetails shareImageDetails = mWhatsAppShareImagesList.get(i);
            // After the loop this flag holds the last item's value. Color-variant images are
            // appended after product images, so it is true exactly when any color-variant image
            // exists, and false for an empty list.
            isShowColorVariantImageSelection = shareImageDetails.isColorVariantImage();
            if(!isShowColorVariantImageSelection){
                productImageList.add(shareImageDetails.getMediumImageURL());
            }else{
                productColorVariantImageList.add(shareImageDetails.getMediumImageURL());
            }
        }
        // Starts as a copy of the product images; each choice clears and refills it before use.
        ArrayList<String> mWhatsAppShareImageArrayList = new ArrayList<>(productImageList);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.whatsapp_image_share_dialog, null);

        RadioGroup radioGroup = view.findViewById(R.id.radio_group);

        RadioButton mRadioButton = (RadioButton) inflater.inflate(R.layout.whatsapp_share_option_item, null);
        // Fixed ids 111 to 114 identify the choices. The listener stores the checked id, and the
        // switch below maps it back to a choice.
        mRadioButton.setId(111);
        mRadioButton.setText("Product Images Only");
        radioGroup.addView(mRadioButton);

        RadioButton mRadioButton2 = (RadioButton) inflater.inflate(R.layout.whatsapp_share_option_item, null);
        mRadioButton2.setText("Product Images with Name & Description");
        mRadioButton2.setId(112);
        radioGroup.addView(mRadioButton2);

        // The two color-variant choices are offered only when such images were collected.
        if(isShowColorVariantImageSelection){
            RadioButton mRadioButton3 = (RadioButton) inflater.inflate(R.layout.whatsapp_share_option_item, null);
            mRadioButton3.setText("Product & Color Variant Images Only");
            mRadioButton3.setId(113);
            radioGroup.addView(mRadioButton3);

            RadioButton mRadioButton4 = (RadioButton) inflater.inflate(R.layout.whatsapp_share_option_item, null);
            mRadioButton4.setText("Product & Color Variant Images with Name & Description");
            mRadioButton4.setId(114);
            radioGroup.addView(mRadioButton4);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                selectedPosition[0] = selectedId;
            }
        });
        new MaterialStyledDialog.Builder(mContext)
                .setIcon(getResources().getDrawable(R.drawable.ic_whatsapp))
                .withDialogAnimation(true)
                .setCustomView(view, 20, 20, 20, 0)
                .setPositiveText("Share")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Log.d("selectedPos", String.valueOf(selectedPosition[0]));

                        // Pressing Share with no choice only shows a toast.
                        if (selectedPosition[0]!=-1) {
                            switch (selectedPosition[0]){
                                case 111:{
                                    mWhatsAppShareImageArrayList.clear();
                                    mWhatsAppShareImageArrayList.addAll(productImageList);
                                    new WhatsAppImageDownloadTask(mContext, mWhatsAppShareImageArrayList, "", "", "");
                                    break;
                                }
                                case 112:{
                                    mWhatsAppShareImageArrayList.clear();
                                    mWhatsAppShareImageArrayList.addAll(productImageList);
                                    // Same product-only image list as the first choice, plus the
                                    // displayed product name and the description HTML kept from
                                    // the load.
                                    new WhatsAppImageDownloadTask(mContext, mWhatsAppShareImageArrayList, txtProductName.getText().toString(), "", description);
                                    break;
                                }
                                case 113:{
                                    mWhatsAppShareImageArrayList.clear();
                                    mWhatsAppShareImageArrayList.addAll(productImageList);
                                    // Color-variant images are shared after the product images.
                                    mWhatsAppShareImageArrayList.addAll(productColorVariantImageList);
                                    new WhatsAppImageDownloadTask(mContext, mWhatsAppShareImageArrayList, "", "", "");
                                    break;
                                }
                                case 114:{
                                    mWhatsAppShareImageArrayList.clear();
                                    mWhatsAppShareImageArrayList.addAll(productImageList);
                                    mWhatsAppShareImageArrayList.addAll(productColorVariantImageList);
                                    new WhatsAppImageDownloadTask(mContext, mWhatsAppShareImageArrayList, txtProductName.getText().toString(), "", description);
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "Please select sharing type.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .show();
    }
}
