/*
 * Serves as the shared home screen base for a store app: it builds on DrawerActivity, binds the
 * app bar and bottom navigation, asks for notification permission on Android 13 and later, and
 * sets the push topics to match the login state. The options menu shows a cart badge and a QR
 * scanner entry. Back presses close the drawer first, then go back to the home tab, then leave. A
 * delivery-location bottom sheet asks for a pin code (1), a city (2) or a city plus town (3),
 * depending on SessionManager.isDisplayWarehouseSelection(). The city and town pickers write
 * selectedCityPosition and selectedCityAddressID, and the submit validators read them, so a city
 * has to be picked before its towns can be listed.
 */
package com.almebex.app.lib.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.DeliveryCityDetails;
import com.almebex.app.lib.utils.BadgeDrawable;
import com.almebex.app.lib.utils.BottomNavigationViewBehavior;
import com.almebex.app.lib.utils.SearchableListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so only a subclass ever runs it. The pin-code mode reads mainUrl, storeId and
 * appToken from fields that start empty here.
 */
public abstract class HomeActivity extends DrawerActivity {

    public static final String TAG = "HomeActivity";

    // index to identify current nav menu item
    public static int navItemIndex = 0;

    // tags used to attach the fragments
    public static final String TAG_HOME = "home";
    public static final String TAG_CATEGORIES = "categories";
    public static final String TAG_SHORTLIST = "shortlist";
    public static final String TAG_ACCOUNT = "account";
    /**
     * Static and paired with navItemIndex. The login button sets it to TAG_ACCOUNT together with
     * index 3.
     */
    public static String CURRENT_TAG = TAG_HOME;

    public Toolbar mToolbar;
    public AppBarLayout mainAppBarLayout;
    public BottomNavigationView navigation;
    public Handler mHandler;

    // flag to load home fragment when user presses back key
    public boolean shouldLoadHomeFragOnBackPress = true;

    /**
     * Used as the URL for the pin-code POST in updatePinCode. With the empty default the request
     * goes to an empty URL.
     */
    protected String mainUrl = "";
    protected String storeId = "";
    protected String appToken = "";
    /**
     * Passed to ContextCompat.getColor as a color resource id when the bottom sheet opens, also
     * when onResume opens it before the subclass has set its own colour.
     */
    protected int primaryColor = R.color.colorPrimary;

    public LinearLayout manager_layout;
    public TextView txtCustomerName;

    private ProgressDialog pDialog;

    /**
     * Store address id picked in the city (mode 2) or town (mode 3) dialog. It is written to the
     * session on submit and keeps its last value until another pick replaces it.
     */
    private String selectedCityAddressID = "";
    /**
     * Index into SessionManager.getDeliveryCitiesList() of the chosen city. showAreaSpinner uses
     * it to pick whose towns to list, so it must stay in range of that list.
     */
    private int selectedCityPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializing Handler
        mHandler = new Handler();

        // mContext is read only after super.onCreate has run, so the progress dialog gets the
        // context the parent activity set up.
        pDialog = new ProgressDialog(mContext);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions
        // grant notifications without a prompt, so the request is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestAppPermission();
        }

        // Must run before onResume, which calls into mainAppBarLayout and navigation straight
        // away.
        bindActivity();

        btnLoginAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the drawer first in both branches, so the next screen or the account
                // state is not hidden behind it.
                drawer.closeDrawers();

                if (session.isLoggedIn()) {
                    // For a logged-in user this only records the account index and tag. No
                    // fragment is switched in this listener.
                    navItemIndex = 3;
                    CURRENT_TAG = TAG_ACCOUNT;
                } else {
                    try {
                        // Resolves LoginActivity by name under the running app's package, so each
                        // app built on this library supplies its own class. If the class is
                        // missing, the stack trace is printed and nothing opens.
                        Class<?> clazz = Class.forName(mContext.getPackageName() + ".activity.LoginActivity");
                        Intent homeIntent = new Intent(mContext, clazz);
                        startActivity(homeIntent);
                        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Replaces the session after the login listener is attached. The listener reads the field
        // when clicked, so it sees this instance.
        session = new SessionManager(mContext, SessionManager.getSessionName());

        // Firebase notification
        AppController.subscribeFirebaseTopic("all_users");
        AppController.subscribeFirebaseTopic("android_users");
        // The logged-in and not-logged-in topics are kept mutually exclusive: the user subscribes
        // to one and unsubscribes from the other on every create. The all_users and android_users
        // topics are always joined.
        if (session.isLoggedIn()) {
            AppController.subscribeFirebaseTopic("logged_in_users");
            AppController.unsubscribeFirebaseTopic("not_logged_in_users");
        } else {
            AppController.subscribeFirebaseTopic("not_logged_in_users");
            AppController.unsubscribeFirebaseTopic("logged_in_users");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // DrawerActivity inflates this layout, and bindActivity looks its views up by id.
        return R.layout.activity_drawer;
    }

    /**
     * Each lookup returns null if the id is absent from activity_drawer. onResume and
     * onBackPressed then fail on navigation or mainAppBarLayout.
     */
    private void bindActivity() {
        mainAppBarLayout = (AppBarLayout) findViewById(R.id.mainAppBarLayout);
        manager_layout = (LinearLayout) findViewById(R.id.manager_layout);
        txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        // The cart item's icon must be a LayerDrawable that contains an ic_badge layer, because
        // setBadgeCount below casts it and swaps that layer.
        final MenuItem menuItem = menu.findItem(R.id.action_cart);

        MenuItem action_qr = menu.findItem(R.id.action_qr);
        // The QR action is shown for every store id except the two listed. For those two it is
        // hidden.
        if (!SessionManager.getStoreId().equals("2940") && !SessionManager.getStoreId().equals("21")) {
            action_qr.setVisible(true);
        } else {
            action_qr.setVisible(false);
        }

        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        // onResume calls invalidateOptionsMenu, which re-runs this method, so the badge picks up a
        // cart count changed on another screen.
        setBadgeCount(this, icon, session.getCartCount());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_qr) {
            Intent homeIntent = new Intent(mContext, QRCodeScannerActivity.class);
            homeIntent.putExtra("webUrl", webUrl);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer if there is one, otherwise creates a
     * new one, then sets the count text. mutate() gives this icon its own drawable state before
     * the layer is replaced, so other users of the same icon resource are not changed with it.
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
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onBackPressed() {
        // Shows the bottom navigation again in case scrolling had slid it away, before the back
        // press is handled.
        new BottomNavigationViewBehavior().slideUp(navigation);

        // An open drawer takes the whole back press. The screen stays and the drawer closes.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                // Selecting the home item goes through BottomNavigationView's selection handling,
                // so it switches tabs instead of leaving. For example, with navItemIndex 3 the
                // first back press shows home, and a second press with index 0 leaves the
                // activity.
                navigation.setSelectedItemId(R.id.action_home);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, which refreshes the cart badge and the QR
        // visibility after returning from another screen.
        invalidateOptionsMenu();
        new BottomNavigationViewBehavior().slideUp(navigation);
        // Expands the app bar with animation so the toolbar is always visible on return.
        mainAppBarLayout.setExpanded(true, true);

        // Only mode 3 with no stored area opens the sheet unasked. In that mode the sheet cannot
        // be cancelled and its close button is hidden, so the user must submit a city and town.
        if (SessionManager.isDisplayWarehouseSelection() == 3 && session.getDeliveryArea().isEmpty()) {
            displayDeliveryLocationBottomSheet();
        }
    }

    /**
     * Builds one bottom sheet holding all three input layouts and shows only the one for the
     * current mode. The submit button sends the input to the matching validator.
     */
    protected void displayDeliveryLocationBottomSheet() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(HomeActivity.this);
        bottomSheetDialog.setContentView(R.layout.update_delivery_location_bottom_sheet);
        // Back presses and outside taps do not dismiss the sheet. It closes only through the close
        // icon (hidden in mode 3) or a validator.
        bottomSheetDialog.setCancelable(false);

        final EditText input_pincode = (EditText) bottomSheetDialog.findViewById(R.id.pincode_edit_box);
        final TextView delivery_option_title = (TextView) bottomSheetDialog.findViewById(R.id.delivery_option_title);
        final LinearLayout select_ware_house_option3_layout = (LinearLayout) bottomSheetDialog.findViewById(R.id.select_ware_house_option3_layout);
        final EditText input_city = (EditText) bottomSheetDialog.findViewById(R.id.input_city);
        final EditText input_city1 = (EditText) bottomSheetDialog.findViewById(R.id.input_city1);
        final EditText input_area1 = (EditText) bottomSheetDialog.findViewById(R.id.input_area1);

        // The city fields are click targets that open a searchable list instead of being typed
        // into. input_city is used in mode 2 and input_city1 in mode 3.
        input_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySpinner(input_city);
            }
        });
        input_city1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySpinner(input_city1);
            }
        });
        // The town list depends on selectedCityPosition, so it reflects the last city picked or
        // the one restored below.
        input_area1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaSpinner(input_area1);
            }
        });

        final ImageView close_pin_code_bottom_sheet = (ImageView) bottomSheetDialog.findViewById(R.id.close_pin_code_bottom_sheet);
        Objects.requireNonNull(close_pin_code_bottom_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        // Read once and captured by the submit listener. The mode chosen here therefore also
        // decides which validator runs, even if the session value changes while the sheet is open.
        int WAREHOUSE_POPUP = SessionManager.isDisplayWarehouseSelection();
        if (WAREHOUSE_POPUP == 1) { // input pincode option
            delivery_option_title.setText(getString(R.string.select_pin_code_text));
            String pinCode = session.getPINCode();
            input_pincode.setVisibility(View.VISIBLE);
            input_city.setVisibility(View.GONE);
            select_ware_house_option3_layout.setVisibility(View.GONE);
            input_pincode.setText(pinCode);

            // Opens the keyboard on the pin field right away, since mode 1 needs typed input.
            showKeyboard(input_pincode);
        } else if (WAREHOUSE_POPUP == 2) { // city dropdown option
            delivery_option_title.setText(getString(R.string.select_city_text));
            String deliveryCity = session.getDeliveryCity();
            select_ware_house_option3_layout.setVisibility(View.GONE);
            input_city.setText(deliveryCity);

            input_city.setVisibility(View.VISIBLE);
            input_pincode.setVisibility(View.GONE);
        } else if (WAREHOUSE_POPUP == 3) {
            // Hides the only close control, so in mode 3 the sheet can only be left through
            // submit.
            close_pin_code_bottom_sheet.setVisibility(View.GONE);
            delivery_option_title.setText("Select the district and town to locate the marketplace near you.");
            String deliveryCity = session.getDeliveryCity();
            String deliveryArea = session.getDeliveryArea();
            input_city1.setText(deliveryCity);
            input_area1.setText(deliveryArea);

            // Restores selectedCityPosition to the stored city's index so the town list matches
            // it. If several entries have the same name the last one wins, and if none match the
            // previous value is kept. For example, a stored city found at index 2 sets it to 2.
            if (!deliveryCity.isEmpty()) {
                ArrayList<DeliveryCityDetails> cities = SessionManager.getDeliveryCitiesList();
                if (cities == null) {
                    cities = new ArrayList<>();
                }
                for (int i = 0; i < cities.size(); i++) {
                    if (deliveryCity.equals(cities.get(i).getCityName())) {
                        selectedCityPosition = i;
                    }
                }
            }
            input_city.setVisibility(View.GONE);
            input_pincode.setVisibility(View.GONE);
            select_ware_house_option3_layout.setVisibility(View.VISIBLE);
        }

        TextView btn_submit_pin_code = (TextView) bottomSheetDialog.findViewById(R.id.btn_submit_pin_code);
        // Colors the submit button with primaryColor, which must be a color resource id.
        btn_submit_pin_code.setBackgroundColor(ContextCompat.getColor(mContext, primaryColor));
        Objects.requireNonNull(btn_submit_pin_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the WAREHOUSE_POPUP value captured when the sheet was built.
                if (WAREHOUSE_POPUP == 1) {
                    validateDeliveryPinCodeData(bottomSheetDialog, input_pincode);
                } else if (WAREHOUSE_POPUP == 2) {
                    validateDeliveryCityData(bottomSheetDialog, input_city);
                } else if (WAREHOUSE_POPUP == 3) {
                    validateDeliveryCityAreaData(bottomSheetDialog, input_city1, input_area1);
                }
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Lists city names from the session's cities list in a searchable dialog. On a pick it hides
     * the keyboard and records the city index. It records the city's address id only for the mode
     * 2 field.
     */
    public void showCitySpinner(final EditText input_city) {
        ArrayList<DeliveryCityDetails> cities = SessionManager.getDeliveryCitiesList();
        if (cities == null) {
            cities = new ArrayList<>();
        }

        // items is kept in the same order as cities, so an index into items is also an index into
        // cityList.
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            items.add(cities.get(i).getCityName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(items);
        searchableListDialog.setTitle("Select City");
        final ArrayList<DeliveryCityDetails> cityList = cities;
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_city.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Maps the clicked item back to its index in the full list, because the dialog can
                // be filtered. With duplicate names, indexOf returns the first match.
                int selectedPosition = items.indexOf(item);

                selectedCityPosition = selectedPosition;
                input_city.setText(cityList.get(selectedPosition).getCityName());

                // Only the mode 2 field takes the city's address id. In mode 3 the address id
                // comes from the town pick in showAreaSpinner.
                if (input_city.getId() == R.id.input_city) {
                    selectedCityAddressID = cityList.get(selectedPosition).getStoreAddressId();
                }
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Lists the towns (child entries) of the city at selectedCityPosition and, on a pick, stores
     * that town's address id. When the cities list has no entry at that index, no list is shown.
     */
    public void showAreaSpinner(final EditText input_area1) {
        ArrayList<DeliveryCityDetails> cities = SessionManager.getDeliveryCitiesList();
        if (cities == null) {
            cities = new ArrayList<>();
        }

        if (selectedCityPosition < 0 || selectedCityPosition >= cities.size()) {
            return;
        }

        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < cities.get(selectedCityPosition).getChildList().size(); i++) {
            // Child entries come back untyped and are cast to DeliveryCityDetails to read each
            // town name.
            items.add(((DeliveryCityDetails) cities.get(selectedCityPosition).getChildList().get(i)).getCityName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(items);
        searchableListDialog.setTitle("Select Town");
        final ArrayList<DeliveryCityDetails> cityList = cities;
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_area1.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Maps the clicked name back to its index in the unfiltered town list. That index
                // is then used with the same city's child list to fetch the address id.
                int selectedPosition = items.indexOf(item);

                input_area1.setText(items.get(selectedPosition));
                selectedCityAddressID = ((DeliveryCityDetails) cityList.get(selectedCityPosition).getChildList().get(selectedPosition)).getStoreAddressId();
            }
        });

        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Saves the city and selectedCityAddressID to the session and the location label only when the
     * trimmed input is non-empty and differs from the stored city. Otherwise it shows a toast and
     * leaves the sheet open.
     */
    private void validateDeliveryCityData(BottomSheetDialog bottomSheetDialog, EditText cityInput) {
        String mDeliveryCity = session.getDeliveryCity();
        String sCity = Objects.requireNonNull(cityInput).getText().toString().trim();

        if (!TextUtils.isEmpty(sCity)) {
            if (!mDeliveryCity.equals(sCity)) {
                session.setDeliveryCity(sCity);
                session.setAddressID(selectedCityAddressID);
                mDeliveryLocationDataView.setText(sCity);
                bottomSheetDialog.dismiss();
            } else {
                Toast.makeText(mContext, "No change in City.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "City is required.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates mode 3 by comparing only the town. For example, with stored town A and input B the
     * city, town and address id are saved and the home screen restarts; with input A the sheet
     * just closes. An empty city or town also just closes the sheet.
     */
    private void validateDeliveryCityAreaData(BottomSheetDialog bottomSheetDialog, EditText cityInput, EditText areaInput) {
        String mDeliveryCity = session.getDeliveryCity();
        String mDeliveryArea = session.getDeliveryArea();
        String sCity = Objects.requireNonNull(cityInput).getText().toString().trim();
        String sArea = Objects.requireNonNull(areaInput).getText().toString().trim();

        if (!TextUtils.isEmpty(sCity) && !TextUtils.isEmpty(sArea)) {
            if (!mDeliveryArea.equals(sArea)) {
                session.setDeliveryCity(sCity);
                session.setDeliveryArea(sArea);
                session.setAddressID(selectedCityAddressID);
                mDeliveryLocationDataView.setText(sArea);
                bottomSheetDialog.dismiss();

                try {
                    // Restarts the app's home activity by name under the package: finishAffinity
                    // clears the task, then a fresh home opens on the home tab so content reloads
                    // for the new location.
                    Class<?> clazz = Class.forName(mContext.getPackageName() + ".activity.HomeActivity");
                    Intent homeIntent = new Intent(mContext, clazz);
                    homeIntent.putExtra("navItemIndex", 0); // Take to Home Page of App
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finishAffinity();
                    startActivity(homeIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                bottomSheetDialog.dismiss();
            }
        } else {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Accepts only a non-empty, trimmed pin of exactly six characters that differs from the stored
     * one, then asks the server to resolve it. For example, "56001" has five characters and gets
     * the appropriate-pin toast without a request.
     */
    private void validateDeliveryPinCodeData(
            BottomSheetDialog bottomSheetDialog, EditText input_pincode) {
        String mDeliveryPinData = session.getPINCode();
        String mMyPin = Objects.requireNonNull(input_pincode).getText().toString().trim();
        if (!TextUtils.isEmpty(mMyPin)) {
            if (mMyPin.length() == 6) {
                if (!mDeliveryPinData.equals(mMyPin)) {
                    updatePinCode(bottomSheetDialog, mMyPin);
                }else{
                    Toast.makeText(mContext, "No change in Pin Code.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Please provide appropriate pin code.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "Pin code is required.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Focuses the field at once but asks for the keyboard 350 ms later, giving the bottom sheet
     * time to attach its window before showSoftInput is called.
     */
    private void showKeyboard(final EditText shippingPincode) {
        shippingPincode.requestFocus();
        shippingPincode.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(shippingPincode, 0);
            }
        }, 350);
    }

    /**
     * Posts the pin to mainUrl and, on success, stores the address id and pin the server returns.
     * The progress dialog stays up until either the response or the error callback runs, and both
     * call hideDialog.
     */
    private void updatePinCode(final BottomSheetDialog bottomSheetDialog, final String modifiedPinCode) {
        showDialog();
        // Tag used to cancel the request
        String cancel_req_tag = "req_login";

        StringRequest postRequest = new StringRequest(Request.Method.POST, mainUrl + "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();

                Log.d(TAG, "Update pinCode response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects a JSON object whose "response" array holds a status object at index
                    // 0. Any missing key or wrong type ends in the JSONException toast.
                    JSONObject responseObj = jObj.getJSONArray("response").getJSONObject(0);

                    // Status "1" means the call worked, and the result is then read from the first
                    // "data" entry. Any other status shows the server's errormsg instead.
                    if (responseObj.getString("status").equals("1")) {
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);

                        boolean success = dataObj.getBoolean("success");

                        if (success) {
                            JSONObject storeAddressInfo = dataObj.getJSONObject("store_address_info");
                            // Saves the address id only when the server sends one, so a reply
                            // without it keeps the previous address id.
                            if (storeAddressInfo.has("id")) {
                                session.setAddressID(storeAddressInfo.getString("id"));
                            }
                            // Prefers the pin as the server returns it and falls back to the pin
                            // the user typed.
                            if (storeAddressInfo.has("pincode")) {
                                session.setPINCode(storeAddressInfo.getString("pincode"));
                            } else {
                                session.setPINCode(modifiedPinCode);
                            }
                            // The label always shows the typed pin, even when the session stored
                            // the server's form of it.
                            mDeliveryLocationDataView.setText(modifiedPinCode);
                            if (bottomSheetDialog != null)
                                bottomSheetDialog.dismiss();
                        } else {
                            // The server decided success=false, and its message is shown. The
                            // sheet stays open so the user can try another pin.
                            String message = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Get the error message
                        String errorMsg = responseObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the progress dialog on network errors too, so it never stays up after a
                // failed request.
                hideDialog();
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the request body, so values like the cart session
            // id and currency are read then, not when updatePinCode is called.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the store address lookup url
                Map<String, String> params = new HashMap<>();

                params.put("controller", "store_address");
                params.put("action", "get_store_address_by_pincode");
                params.put("shipping_pincode", modifiedPinCode);
                params.put("app_token", appToken);
                params.put("store_id", storeId);
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("store_website_url", webUrl);
                params.put("store_domain_name", modifiedPinCode);
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("language_id", session.getLanguageId());

                // Keep the token and session id out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("app_token");
                loggedParams.remove("session_id");
                Log.d("params", loggedParams.toString());

                return params;
            }
        };

        // Not cached, so each pin lookup goes to the server instead of reusing an earlier answer.
        postRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, cancel_req_tag);
    }

    /* Showing the progress dialog */
    private void showDialog() {
        // Both helpers check isShowing first, so extra show or hide calls are harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /* Dismiss the progress dialog */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void requestAppPermission() {
        // Asks for POST_NOTIFICATIONS through Dexter on the calling thread, so its callbacks run
        // on that same thread.
        Dexter.withActivity(this).withPermissions(Manifest.permission.POST_NOTIFICATIONS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                report.areAllPermissionsGranted();
                report.isAnyPermissionPermanentlyDenied();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the request makes the system permission prompt appear even when
                // Android says a rationale should be shown first.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
            }
        }).onSameThread().check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
}
