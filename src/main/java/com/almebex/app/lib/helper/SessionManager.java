/*
 * Holds app session state in two layers. Static fields keep process-wide values such as server
 * URLs, the auth token, store and customer ids, the current transaction and the delivery city
 * list. They live only in memory, are shared by every caller without needing an instance, and
 * return to their initial values when the process restarts. Instance methods persist settings in
 * the SharedPreferences file named in the constructor, so an instance must be built with a Context
 * before any of them is called. Every persisted setter writes through one shared editor and
 * commits at once. Every persisted getter supplies its own default for a key that was never
 * written.
 */
package com.almebex.app.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.almebex.app.lib.model.DeliveryCityDetails;

import java.util.ArrayList;

/**
 * Static and instance members are independent: a value set through a static setter is never
 * written to preferences, and a persisted value is never mirrored into a static field.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * These connection values start empty and stay empty until a setter runs, so code that builds
     * requests before they are set works with empty strings rather than null.
     */
    private static String mainUrl = "";
    private static String webUrl = "";
    private static String domain = "";
    private static String authToken = "";
    /**
     * Starts as null, not as an empty list, so readers must handle null until
     * setDeliveryCitiesList has been called.
     */
    private static ArrayList<DeliveryCityDetails> deliveryCitiesList;
    /**
     * This default and the one for appVersion stay in effect until their setters replace them;
     * nothing here reads them from the package or from preferences.
     */
    private static String appName = "Store Front";
    private static String appVersion = "1.0";

    /**
     * Reads a field declared further down, which Java allows for static fields; it returns an
     * empty string until setStoreId runs.
     */
    public static String getStoreId() {
        return storeId;
    }

    public static void setStoreId(String storeId) {
        SessionManager.storeId = storeId;
    }

    private static String storeId = "";
    /**
     * Ids and amounts are kept as strings, with "0" as the not-yet-set value, so callers compare
     * or parse text rather than numbers.
     */
    private static String transactionId = "0";

    public static String getMainUrl() {
        return mainUrl;
    }

    /**
     * The static setters do no checking, so null or any other string is stored and handed back
     * unchanged by the matching getter.
     */
    public static void setMainUrl(String mainUrl) {
        SessionManager.mainUrl = mainUrl;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static void setWebUrl(String webUrl) {
        SessionManager.webUrl = webUrl;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        SessionManager.domain = domain;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        SessionManager.authToken = authToken;
    }

    /**
     * Stores the caller's list reference itself, so later changes made through any holder of that
     * list are seen by every later getDeliveryCitiesList call.
     */
    public static void setDeliveryCitiesList(ArrayList<DeliveryCityDetails> citiesList) {
        deliveryCitiesList = citiesList;
    }

    public static ArrayList<DeliveryCityDetails> getDeliveryCitiesList() {
        return deliveryCitiesList;
    }

    public static void setAppName(String appName) {
        SessionManager.appName = appName;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppVersion(String appVersion) {
        SessionManager.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setTransactionId(String transactionId) {
        SessionManager.transactionId = transactionId;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    /**
     * The amount is kept as text with no parsing or validation; it reads "0" until set and is not
     * tied to transactionId, so the two can be set independently.
     */
    public static void setTransactionAmount(String transactionAmount) {
        SessionManager.transactionAmount = transactionAmount;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static void setCustomerId(String customerId) {
        SessionManager.customerId = customerId;
    }

    public static String getSessionName() {
        return sessionName;
    }

    public static void setSessionName(String sessionName) {
        SessionManager.sessionName = sessionName;
    }

    public static String getDatabaseName() {
        return databaseName;
    }

    public static void setDatabaseName(String databaseName) {
        SessionManager.databaseName = databaseName;
    }

    public static String getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * An int rather than a boolean; it defaults to 0, and any other value the caller passes is
     * stored exactly as given.
     */
    public static void setWhatsAppSharingEnabled(int whatsAppSharingEnabled) {
        isWhatsAppSharingEnabled = whatsAppSharingEnabled;
    }

    public static int isWhatsAppSharingEnabled() {
        return isWhatsAppSharingEnabled;
    }

    /**
     * No range check is made, so values outside the Constants set are stored and returned as is.
     */
    public static void setDisplayWareHouseSelection(int displayWarehouseSelection) {
        isDisplayWarehouseSelection = displayWarehouseSelection;
    }

    public static int isDisplayWarehouseSelection() {
        return isDisplayWarehouseSelection;
    }

    /**
     * Customer, transaction amount and id share the "0" initial value, while the session and
     * database names start empty.
     */
    private static String customerId = "0";
    private static String sessionName = "";
    private static String databaseName = "";
    private static String transactionAmount = "0";

    /**
     * Java gives both int fields the initial value 0 until their setters run.
     */
    private static int isWhatsAppSharingEnabled;
    /**
     * Warehouse selection configuration, one of the {@link Constants} values.
     */
    private static int isDisplayWarehouseSelection;
    /**
     * These key strings are the names already written in preferences files; changing one makes
     * values saved under the old name unreadable through the matching getter.
     */
    private static final String KEY_ProductColorVariantSettings = "productColorVariantSettings";
    /**
     * No typed accessor in this class uses the public referral keys, so callers read and write
     * them through the generic setString, getString, setBoolean and getBoolean methods.
     */
    public static final String KEY_REFERRAL_ENABLED = "referralFeatureEnabled";
    public static final String KEY_REFERRAL_BANNER_IMAGE = "referralBannerImage";
    public static final String KEY_REFERRAL_TITLE = "referralTitle";
    public static final String KEY_REFERRAL_POLICY_URL = "referralPolicyURL";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private int PRIVATE_MODE = 0;
    private static final String KEY_HIDE_CURRENCY = "hideCurrency";
    private static final String KEY_HIDE_PRICE = "hidePrice";
    private static final String KEY_SHOW_GSTIN = "hideGstin";
    private static final String KEY_SHOW_PRICE_AFTER_LOGIN = "showPriceAfterLogin";
    private static final String KEY_IS_STORE_PICKUP = "isStorePickUp";
    private static final String KEY_IS_CATEGORY_LINEAR = "isCategoryLinear";
    private static final String KEY_IS_CATEGORY_WITH_PRODUCTS = "isCategoryWithProducts";
    private static final String KEY_IS_DISPLAY_ADD_IN_LIST = "isDisplayAddInList";
    private static final String KEY_IS_SHOW_VARIANT_COUNT = "isShowVariantCount";
    private static final String KEY_IS_SHOW_REWARD_POINT_LEDGER = "isShowRewardPointLedger";
    private static final String KEY_IS_SERVICEABLE_AREA = "isServiceableArea";
    private static final String KEY_IS_GIFT_VOUCHER_ENABLE = "isGiftVoucherEnable";
    private static final String KEY_IS_DELIVERY_PINCODE_ENABLE = "isDeliveryPincodeEnable";
    /**
     * This key is stored as an int, unlike most keys here, which hold strings or booleans.
     */
    private static final String KEY_CATEGORY_ITEM_ROW = "categoryItemRow";
    private static final String KEY_ADDRESS_ID = "addressID";
    private static final String KEY_PIN_CODE = "pinCode";
    private static final String KEY_DELIVERY_CITY = "deliveryCity";
    private static final String KEY_DELIVERY_AREA = "deliveryArea";
    private static final String KEY_IS_FEEDBACK_SUBMITTED = "isFeedbackSubmitted";
    private static final String KEY_IS_SHOW_POPUP_IMAGE = "isShowPopUpImage";
    private static final String KEY_MULTI_CURRENCY = "isMultiCurruncy";
    private static final String KEY_MOBILE_TOKEN = "app_mobile_token";

    // Currency id
    private static final String KEY_CURRENCY_ID = "currencyId";
    /**
     * Currency details are persisted as separate string entries, so each must be set on its own
     * and they can drift apart if only some are updated.
     */
    private static final String KEY_CURRENCY_SYMBOL = "currencySymbol";
    private static final String KEY_CURRENCY_CODE = "currencyCode";
    private static final String KEY_CONVERSION_RATE = "conversionRate";
    private static final String KEY_CURRENCY_VALUE = "currencyValue";
    private static final String KEY_CURRENCY_VALUE_FORMAT = "currencyValueFormat";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_LANGUAGE_ID = "languageId";
    private static final String KEY_CART_SESSION_ID = "cartSessionId";
    private static final String KEY_CART_ORDER_ID = "cartOrderId";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    private static final String KEY_CART_COUNT = "cartCount";
    /**
     * No typed accessor uses this key; it can be read only through getString, which returns an
     * empty string when it is absent.
     */
    private static final String GOOGLE_MAP_KEY = "googleMapAPIKey";
    private static final String KEY_IS_LOGIN_WITH_MOBILE_OTP = "isLoginWithMobileOTP";
    private static final String KEY_IS_SHOW_GOOGLE_MAP = "isShowGoogleMap";

    /**
     * Both the preferences and the editor are bound to the single file named in the constructor,
     * so two instances built with different names keep fully separate settings.
     */
    private SharedPreferences mPreferences;
    /**
     * One editor is created and reused for every write; because each setter commits right after
     * its put, no uncommitted change is left for a later call to carry along.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Interface to store constants.
     */
    public interface Constants {
        /**
         * Fields of an interface are implicitly public static final. Because the warehouse field
         * defaults to 0, it reads as WARE_HOUSE_SELECTION_OFF until a value is set.
         */
        int WARE_HOUSE_SELECTION_OFF = 0;
        int PIN_CODE_SELECTION = 1;
        int DROP_DOWN_SELECTION = 2;
        int DROP_DOWN_AREA_SELECTION = 3;
    }

    /**
     * Context.getSharedPreferences returns the same in-process instance for the same name, so
     * several SessionManager objects on one file see each other's committed changes.
     */
    public SessionManager(Context context, String preferenceName) {
        mPreferences = context.getSharedPreferences(preferenceName, PRIVATE_MODE);
        mEditor = mPreferences.edit();
    }

    /**
     * commit writes synchronously on the calling thread and returns only after the value is
     * stored, so an isLoggedIn call that follows sees the new state.
     */
    public void setLogin(boolean isLoggedIn) {
        mEditor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        mEditor.commit();
    }

    /**
     * A fresh install, or a file that has never stored this key, reports logged out.
     */
    public boolean isLoggedIn() {
        return mPreferences.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    /**
     * Stored under its own key, so it never changes isLoggedIn; the two flags must be set
     * separately.
     */
    public void setLoginWithMobileOtp(boolean isLoggedIn) {
        mEditor.putBoolean(KEY_IS_LOGIN_WITH_MOBILE_OTP, isLoggedIn);
        mEditor.commit();
    }

    public boolean isLoginWithMobileOTP() {
        return mPreferences.getBoolean(KEY_IS_LOGIN_WITH_MOBILE_OTP, false);
    }

    /**
     * An unset token reads back as an empty string, not null.
     */
    public void setAppMobileToken(String token) {
        mEditor.putString(KEY_MOBILE_TOKEN, token);
        mEditor.commit();
    }

    public String getAppMobileToken() {
        return mPreferences.getString(KEY_MOBILE_TOKEN, "");
    }

    public void setCurrencyId(String currencyId) {
        mEditor.putString(KEY_CURRENCY_ID, currencyId);
        mEditor.commit();
    }

    public String getCurrencyId() {
        return mPreferences.getString(KEY_CURRENCY_ID, "");
    }

    public void setCurrencySymbol(String currencySymbol) {
        mEditor.putString(KEY_CURRENCY_SYMBOL, currencySymbol);
        mEditor.commit();
    }

    public String getCurrencySymbol() {
        return mPreferences.getString(KEY_CURRENCY_SYMBOL, "");
    }

    public void setCurrencyCode(String currencyCode) {
        mEditor.putString(KEY_CURRENCY_CODE, currencyCode);
        mEditor.commit();
    }

    public String getCurrencyCode() {
        return mPreferences.getString(KEY_CURRENCY_CODE, "");
    }

    /**
     * The rate is stored as text with no parsing here; callers convert it, and an unset rate comes
     * back as an empty string that will not parse as a number.
     */
    public void setConversionRate(String conversionRate) {
        mEditor.putString(KEY_CONVERSION_RATE, conversionRate);
        mEditor.commit();
    }

    public String getConversionRate() {
        return mPreferences.getString(KEY_CONVERSION_RATE, "");
    }

    public void setCurrencyValue(String currencyValue) {
        mEditor.putString(KEY_CURRENCY_VALUE, currencyValue);
        mEditor.commit();
    }

    public String getCurrencyValue() {
        return mPreferences.getString(KEY_CURRENCY_VALUE, "");
    }
    /**
     * The stored format string is returned verbatim; applying it to a value is left to the caller.
     */
    public void setCurrencyValueFormat(String currencyValueFormat) {
        mEditor.putString(KEY_CURRENCY_VALUE_FORMAT, currencyValueFormat);
        mEditor.commit();
    }

    public String getCurrencyValueFormat() {
        return mPreferences.getString(KEY_CURRENCY_VALUE_FORMAT, "");
    }

    public void setLanguageId(String languageId) {
        mEditor.putString(KEY_LANGUAGE_ID, languageId);
        mEditor.commit();
    }

    public String getLanguageId() {
        return mPreferences.getString(KEY_LANGUAGE_ID, "");
    }

    /**
     * The cart session id defaults to empty, whereas the cart order id below defaults to "0", so
     * checks for an unset value differ between the two.
     */
    public void setCartSessionId(String cartSessionId) {
        mEditor.putString(KEY_CART_SESSION_ID, cartSessionId);
        mEditor.commit();
    }

    public String getCartSessionId() {
        return mPreferences.getString(KEY_CART_SESSION_ID, "");
    }

    public void setCartOrderId(String cartOrderId) {
        mEditor.putString(KEY_CART_ORDER_ID, cartOrderId);
        mEditor.commit();
    }

    public String getCartOrderId() {
        return mPreferences.getString(KEY_CART_ORDER_ID, "0");
    }

    public void setNotificationCount(String notificationCount) {
        mEditor.putString(KEY_NOTIFICATION_COUNT, notificationCount);
        mEditor.commit();
    }

    /**
     * Counts are stored as strings with a "0" default, so a badge can show the getter's result
     * without a null check, but arithmetic needs parsing first.
     */
    public String getNotificationCount() {
        return mPreferences.getString(KEY_NOTIFICATION_COUNT, "0");
    }

    public void setCartCount(String cartCount) {
        mEditor.putString(KEY_CART_COUNT, cartCount);
        mEditor.commit();
    }

    public String getCartCount() {
        return mPreferences.getString(KEY_CART_COUNT, "0");
    }

    /**
     * Multi-currency defaults to false; the per-currency entries above are stored whatever this
     * flag holds.
     */
    public void setMultiCurrency(boolean isMultiCurrency) {
        mEditor.putBoolean(KEY_MULTI_CURRENCY, isMultiCurrency);
        mEditor.commit();
    }

    public boolean isMultiCurrency() {
        return mPreferences.getBoolean(KEY_MULTI_CURRENCY, false);
    }

    public void setHideCurrency(boolean hideCurrency) {
        mEditor.putBoolean(KEY_HIDE_CURRENCY, hideCurrency);
        mEditor.commit();
    }

    /**
     * Unlike the other display flags, this one defaults to true, so currency stays hidden until
     * setHideCurrency(false) has been committed.
     */
    public boolean isHideCurrency() {
        return mPreferences.getBoolean(KEY_HIDE_CURRENCY, true);
    }

    /**
     * The value persists under KEY_SHOW_GSTIN's string, and isShowGstin reads the same key with a
     * default of false.
     */
    public void setShowGstin(boolean showGstin) {
        mEditor.putBoolean(KEY_SHOW_GSTIN, showGstin);
        mEditor.commit();
    }

    public boolean isShowGstin() {
        return mPreferences.getBoolean(KEY_SHOW_GSTIN, false);
    }

    public void setHidePrice(boolean hidePrice) {
        mEditor.putBoolean(KEY_HIDE_PRICE, hidePrice);
        mEditor.commit();
    }

    public boolean isHidePrice() {
        return mPreferences.getBoolean(KEY_HIDE_PRICE, false);
    }

    public void setShowPriceAfterLogin(boolean showPriceAfterLogin) {
        mEditor.putBoolean(KEY_SHOW_PRICE_AFTER_LOGIN, showPriceAfterLogin);
        mEditor.commit();
    }

    public boolean isShowPriceAfterLogin() {
        return mPreferences.getBoolean(KEY_SHOW_PRICE_AFTER_LOGIN, false);
    }

    public void setStorePickUp(boolean isStorePickUp) {
        mEditor.putBoolean(KEY_IS_STORE_PICKUP, isStorePickUp);
        mEditor.commit();
    }

    public boolean isStorePickUp() {
        return mPreferences.getBoolean(KEY_IS_STORE_PICKUP, false);
    }

    public void setCategoryLinear(boolean isCategoryLinear) {
        mEditor.putBoolean(KEY_IS_CATEGORY_LINEAR, isCategoryLinear);
        mEditor.commit();
    }

    /**
     * Defaults to true, so the linear category layout applies before any setting has been saved.
     */
    public boolean isCategoryLinear() {
        return mPreferences.getBoolean(KEY_IS_CATEGORY_LINEAR, true);
    }

    public void setCategoryItemRow(int itemRow) {
        mEditor.putInt(KEY_CATEGORY_ITEM_ROW, itemRow);
        mEditor.commit();
    }

    /**
     * An unsaved value yields 3 items per row; setCategoryItemRow accepts any int, including zero
     * or negatives.
     */
    public int getCategoryItemRow() {
        return mPreferences.getInt(KEY_CATEGORY_ITEM_ROW, 3);
    }

    public void setCategoryWithProducts(boolean isCategoryWithProducts) {
        mEditor.putBoolean(KEY_IS_CATEGORY_WITH_PRODUCTS, isCategoryWithProducts);
        mEditor.commit();
    }

    public boolean isCategoryWithProducts() {
        return mPreferences.getBoolean(KEY_IS_CATEGORY_WITH_PRODUCTS, false);
    }

    public void setDisplayAddInList(boolean isDisplayAddInList) {
        mEditor.putBoolean(KEY_IS_DISPLAY_ADD_IN_LIST, isDisplayAddInList);
        mEditor.commit();
    }

    public boolean isDisplayAddInList() {
        return mPreferences.getBoolean(KEY_IS_DISPLAY_ADD_IN_LIST, false);
    }

    public void setShowVariantCount(boolean isShowVariantCount) {
        mEditor.putBoolean(KEY_IS_SHOW_VARIANT_COUNT, isShowVariantCount);
        mEditor.commit();
    }

    public boolean isShowVariantCount() {
        return mPreferences.getBoolean(KEY_IS_SHOW_VARIANT_COUNT, false);
    }

    public void setShowRewardPointLedger(boolean isShowRewardPointLedger) {
        mEditor.putBoolean(KEY_IS_SHOW_REWARD_POINT_LEDGER, isShowRewardPointLedger);
        mEditor.commit();
    }

    public boolean isShowRewardPointLedger() {
        return mPreferences.getBoolean(KEY_IS_SHOW_REWARD_POINT_LEDGER, false);
    }

    public void setServiceableArea(boolean isServiceableArea) {
        mEditor.putBoolean(KEY_IS_SERVICEABLE_AREA, isServiceableArea);
        mEditor.commit();
    }

    public boolean isServiceableArea() {
        return mPreferences.getBoolean(KEY_IS_SERVICEABLE_AREA, false);
    }

    public void setDeliveryPincodeEnable(boolean isDeliveryPincodeEnable) {
        mEditor.putBoolean(KEY_IS_DELIVERY_PINCODE_ENABLE, isDeliveryPincodeEnable);
        mEditor.commit();
    }

    public boolean isDeliveryPincodeEnable() {
        return mPreferences.getBoolean(KEY_IS_DELIVERY_PINCODE_ENABLE, false);
    }

    public void setGiftVoucherEnable(boolean isGiftVoucherEnable) {
        mEditor.putBoolean(KEY_IS_GIFT_VOUCHER_ENABLE, isGiftVoucherEnable);
        mEditor.commit();
    }

    public boolean isGiftVoucherEnable() {
        return mPreferences.getBoolean(KEY_IS_GIFT_VOUCHER_ENABLE, false);
    }

    /**
     * Stored and read as a boolean; the getter uses the get prefix but behaves like the is
     * methods, with a false default.
     */
    public void setProductColorVariantSettings(boolean showProductColorVariantSettings) {
        mEditor.putBoolean(KEY_ProductColorVariantSettings, showProductColorVariantSettings);
        mEditor.commit();
    }

    public boolean getProductColorVariantSettings() {
        return mPreferences.getBoolean(KEY_ProductColorVariantSettings, false);
    }

    public void setFeedbackSubmitted(boolean isFeedbackSubmitted) {
        mEditor.putBoolean(KEY_IS_FEEDBACK_SUBMITTED, isFeedbackSubmitted);
        mEditor.commit();
    }

    public boolean isFeedbackSubmitted() {
        return mPreferences.getBoolean(KEY_IS_FEEDBACK_SUBMITTED, false);
    }

    public void setShowPopupImage(boolean isShowPopupImage) {
        mEditor.putBoolean(KEY_IS_SHOW_POPUP_IMAGE, isShowPopupImage);
        mEditor.commit();
    }

    /**
     * Defaults to true, so the popup image is shown until setShowPopupImage(false) has been
     * committed.
     */
    public boolean isShowPopUpImage() {
        return mPreferences.getBoolean(KEY_IS_SHOW_POPUP_IMAGE, true);
    }
    public void setShowGoogleMap(boolean isShowGoogleMap) {
        mEditor.putBoolean(KEY_IS_SHOW_GOOGLE_MAP, isShowGoogleMap);
        mEditor.commit();
    }

    public boolean isShowGoogleMap() {
        return mPreferences.getBoolean(KEY_IS_SHOW_GOOGLE_MAP, false);
    }

    public void setAddressID(String addressID) {
        mEditor.putString(KEY_ADDRESS_ID, addressID);
        mEditor.commit();
    }

    /**
     * The address id defaults to "0", which callers can treat as no address chosen.
     */
    public String getAddressID() {
        return mPreferences.getString(KEY_ADDRESS_ID, "0");
    }

    public void setPINCode(String pinCode) {
        mEditor.putString(KEY_PIN_CODE, pinCode);
        mEditor.commit();
    }

    /**
     * Returns null rather than an empty string when no PIN code was saved, so callers must check
     * for null before using the result.
     */
    public String getPINCode() {
        return mPreferences.getString(KEY_PIN_CODE, null);
    }

    public void setDeliveryCity(String city) {
        mEditor.putString(KEY_DELIVERY_CITY, city);
        mEditor.commit();
    }

    /**
     * Like the PIN code, an unsaved delivery city reads as null, whereas an unsaved delivery area
     * below reads as an empty string.
     */
    public String getDeliveryCity() {
        return mPreferences.getString(KEY_DELIVERY_CITY, null);
    }

    public void setDeliveryArea(String area) {
        mEditor.putString(KEY_DELIVERY_AREA, area);
        mEditor.commit();
    }

    public String getDeliveryArea() {
        return mPreferences.getString(KEY_DELIVERY_AREA, "");
    }

    /**
     * Writes any key, including those used by the typed setters, and replaces a value of another
     * type; reading that key later through a typed getter of the old type throws
     * ClassCastException.
     */
    public void setString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * A missing key gives an empty string, so an unset value cannot be told apart from a saved
     * empty string.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    /**
     * -1 marks a missing key, so callers that may store -1 themselves cannot tell it apart from an
     * unset value.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, -1);
    }

    public void setBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    /**
     * Only the manager id key is public, so other classes can also reach it through the generic
     * string accessors.
     */
    public static final String KEY_MANAGER_ID = "managerId";
    private static final String KEY_MANAGER_NAME = "managerName";
    private static final String KEY_MANAGER_EMAIL = "managerEmail";

    private static final String KEY_IS_ACCOUNT_MANAGER = "isAccountManager";
    private static final String KEY_IS_LOGGED_IN_AS_ACCOUNT_MANAGER = "isLoggedInAsAccountManager";

    /**
     * Account-manager status and logging in as account manager are kept under separate keys, so
     * setting one never changes the other or isLoggedIn.
     */
    public void setAccountManager(boolean isAccountManager) {
        mEditor.putBoolean(KEY_IS_ACCOUNT_MANAGER, isAccountManager);
        mEditor.commit();
    }

    public boolean isAccountManager() {
        return mPreferences.getBoolean(KEY_IS_ACCOUNT_MANAGER, false);
    }

    public void setLoggedInAsAccountManager(boolean isLoggedInAsAccountManager) {
        mEditor.putBoolean(KEY_IS_LOGGED_IN_AS_ACCOUNT_MANAGER, isLoggedInAsAccountManager);
        mEditor.commit();
    }

    public boolean isLoggedInAsAccountManager() {
        return mPreferences.getBoolean(KEY_IS_LOGGED_IN_AS_ACCOUNT_MANAGER, false);
    }

    public String getManagerId() {
        return mPreferences.getString(KEY_MANAGER_ID, "");
    }

    /**
     * Manager id, name and email are separate entries, each committed on its own, and each reads
     * as an empty string until it is set.
     */
    public void setManagerId(String value) {
        mEditor.putString(KEY_MANAGER_ID, value);
        mEditor.commit();
    }

    public String getManagerName() {
        return mPreferences.getString(KEY_MANAGER_NAME, "");
    }

    public void setManagerName(String value) {
        mEditor.putString(KEY_MANAGER_NAME, value);
        mEditor.commit();
    }

    public String getManagerEmail() {
        return mPreferences.getString(KEY_MANAGER_EMAIL, "");
    }

    public void setManagerEmail(String value) {
        mEditor.putString(KEY_MANAGER_EMAIL, value);
        mEditor.commit();
    }
}
