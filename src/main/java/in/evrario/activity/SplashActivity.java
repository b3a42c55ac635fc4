/*
 * Splash screen that decides whether the app may continue. onCreate sets static SessionManager
 * defaults from AppConfig. onResume makes sure a cart session id exists and schedules a
 * connectivity check after a delay. When connected, a Google Play update check passes either the
 * latest version or an empty string to getStoreData. getStoreData POSTs a store start request,
 * saves currency, feature flags, template settings and delivery cities into the session, then
 * opens HomeActivity or shows an expiry, password or update dialog. When offline, a retry dialog
 * repeats the check.
 */
package in.evrario.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.almebex.app.lib.helper.ConnectivityReceiver;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.DeliveryCityDetails;

import in.evrario.R;
import in.evrario.app.AppConfig;
import in.evrario.app.AppController;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Random source for nextSessionId.
     */
    private SecureRandom random = new SecureRandom();

    private static final String TAG = SplashActivity.class.getSimpleName();
    private SessionManager session;
    private Context mContext;
    /**
     * Created at construction on the main thread, so posted runnables run on the UI thread.
     * onResume schedules on it and onPause clears it.
     */
    private Handler mHandler = new Handler();

    /**
     * The static SessionManager settings are set before onResume builds any SessionManager
     * instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        SessionManager.setAppName(getString(R.string.app_name));
        SessionManager.setDatabaseName(AppConfig.DB_NAME);
        SessionManager.setSessionName(AppConfig.PREF_NAME);
        SessionManager.setStoreId(AppConfig.STORE_ID);
        SessionManager.setMainUrl(AppConfig.URL_MAIN);
        SessionManager.setWebUrl(AppConfig.WEB_URL);
        SessionManager.setDomain(AppConfig.DOMAIN);
        SessionManager.setAuthToken(AppConfig.TOKEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new SessionManager is built on every resume, and later callbacks use this field.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        String CartSessionId = session.getCartSessionId();
        // isEmpty is called directly on the stored value, so an unset id is expected to come back
        // as an empty string. An id is generated only then, so an existing cart id survives
        // restarts.
        if(CartSessionId.isEmpty()){
            String sessId = nextSessionId();
            session.setCartSessionId(sessId);
        }
        session.setShowPopupImage(true);
        // A fixed 2000 ms splash delay. The pending callback is removed in onPause and posted
        // again here on each resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnection();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback. Leaving within the 2 s delay therefore
        // stops checkConnection from starting network work.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A failed check and "no update available" both pass an empty string, so getStoreData treats
     * them the same. Only an available update passes the latest version text.
     */
    private void appUpdateCheck() {
        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(mContext)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        if (isUpdateAvailable) {
                            String version = update.getLatestVersion();
                            getStoreData(version);
                        }else{
                            getStoreData("");
                        }
                    }
                    @Override
                    public void onFailed(AppUpdaterError error) {
                        getStoreData("");
                    }
                });
        appUpdaterUtils.start();
    }

    private void checkConnection() {
        // Connectivity is checked once at call time. While offline, the dialog's button calls this
        // method again, so the flow loops until a connection exists.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            appUpdateCheck();
        }else{
            displayDialog();
        }
    }

    /**
     * playStoreVersion is either empty or the version reported by Play. It decides between the
     * normal gate checks and an update prompt.
     */
    private void getStoreData(final String playStoreVersion)
    {
        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // Sent as a form POST to the main URL, with the body built by getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_MAIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Store Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The first entry of the "response" array carries the status. Only status "1"
                    // leads to reading "data"; any other status shows errormsg.
                    JSONObject jObjResponseStatus = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jObjResponseStatus.getString("status");

                    // Every failure branch below (bad status, success false, missing JSON key,
                    // network error) only shows a toast and leaves the user on the splash screen.
                    // Nothing retries and nothing navigates.
                    if (status.equals("1")) {
                        JSONObject jObjData = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = jObjData.getBoolean("success");
                        if (success) {
                            JSONObject store = jObjData.getJSONObject("stores");
                            // Currency values are filled only when the stored value is empty, so
                            // values already saved on the device win over the server's. The
                            // settings from language_id onward are overwritten on every start.
                            if (session.getCurrencyId().isEmpty()) {
                                session.setCurrencyId(store.getString("currency_id"));
                            }
                            if (session.getCurrencyCode().isEmpty()) {
                                session.setCurrencyCode(store.getString("currency_code"));
                            }
                            if (session.getCurrencySymbol().isEmpty()) {
                                session.setCurrencySymbol(store.getString("currency_symbol"));
                            }
                            if (session.getConversionRate().isEmpty()) {
                                session.setConversionRate(store.getString("conversion_rate"));
                            }
                            if (session.getCurrencyValue().isEmpty()) {
                                session.setCurrencyValue(store.getString("currency_value"));
                            }
                            if (session.getCurrencyValueFormat().isEmpty()) {
                                session.setCurrencyValueFormat(store.getString("currency_value_format"));
                            }
                            session.setLanguageId(store.getString("language_id"));
                            session.setServiceableArea(store.getBoolean("is_servicable_area"));
                            session.setShowRewardPointLedger(store.getBoolean("reward_point"));
                            session.setDeliveryPincodeEnable(store.getBoolean("delivery_pincode_enable"));
                            // Only the exact string "1" turns gift vouchers on; any other value
                            // turns them off.
                            session.setGiftVoucherEnable(store.getString("gift_card_voucher").equals("1"));
                            session.setBoolean(SessionManager.KEY_REFERRAL_ENABLED, store.getBoolean("referral_enabled"));
                            session.setString(SessionManager.KEY_REFERRAL_TITLE, store.getString("referral_title"));
                            session.setString(SessionManager.KEY_REFERRAL_BANNER_IMAGE, store.getString("referral_banner_image"));
                            session.setString(SessionManager.KEY_REFERRAL_POLICY_URL, store.getString("referral_policy_url"));

                            // The address block is optional, and each field is written only if
                            // present, so missing fields keep their old values. The id saved here
                            // is sent back as store_address_id by getParams on the next start.
                            if (jObjData.has("store_address_info")) {
                                JSONObject storeInfo = jObjData.getJSONObject("store_address_info");
                                if (storeInfo.has("id")) {
                                    session.setAddressID(storeInfo.getString("id"));
                                }
                                if (storeInfo.has("pincode")) {
                                    session.setPINCode(storeInfo.getString("pincode"));
                                }
                                if (storeInfo.has("city_name")) {
                                    session.setDeliveryCity(storeInfo.getString("city_name"));
                                }
                            }
                            // The static city list is replaced only when the response includes the
                            // key. Each entry holds its own ids plus a child list of towns.
                            if (jObjData.has("store_address_cities")) {
                                JSONArray citiesList = jObjData.getJSONArray("store_address_cities");
                                ArrayList<DeliveryCityDetails> list = new ArrayList<>();
                                for (int i = 0; i < citiesList.length(); i++) {
                                    JSONObject object = citiesList.getJSONObject(i);
                                    if(object != null) {
                                        DeliveryCityDetails details = new DeliveryCityDetails();
                                        details.setId(object.getString("id"));
                                        details.setStoreId(object.getString("store_id"));
                                        details.setStoreAddressId(object.getString("store_address_id"));
                                        details.setCityId(object.getString("city_id"));
                                        details.setCityName(object.getString("city_name"));
                                        // The district's towns, each with the store address serving it.
                                        JSONArray towns = object.getJSONArray("towns");
                                        // Each town becomes a child entry carrying only a store
                                        // address id and a name. For example, a city with two
                                        // towns yields one entry with two children.
                                        for (int j = 0; j < towns.length(); j++) {
                                            DeliveryCityDetails town = new DeliveryCityDetails();
                                            town.setStoreAddressId(towns.getJSONObject(j).getString("store_address_id"));
                                            town.setCityName(towns.getJSONObject(j).getString("city_name"));
                                            details.getChildList().add(town);
                                        }
                                        list.add(details);
                                    }
                                }
                                SessionManager.setDeliveryCitiesList(list);
                            }
                            // Unlike the optional keys above, template_settings and its first
                            // element are required. A missing key throws JSONException, which
                            // reaches the toast branch and stops navigation.
                            JSONArray templates = jObjData.getJSONArray("template_settings");
                            JSONObject template = templates.getJSONObject(0);
                            session.setMultiCurrency(template.getBoolean("show_multi_currency"));
                            String hideCurrency = template.getString("hide_multi_currency_dropdown");
                            if (hideCurrency.equals("1")) {
                                session.setHideCurrency(true);
                            } else {
                                session.setHideCurrency(false);
                            }
                            // Both of these integers are optional and are stored in static
                            // SessionManager settings.
                            if (template.has("show_whatsapp_image_sharing")) {
                                SessionManager.setWhatsAppSharingEnabled(template.getInt("show_whatsapp_image_sharing"));
                            }
                            if (template.has("show_warehouse_selection")) {
                                SessionManager.setDisplayWareHouseSelection(template.getInt("show_warehouse_selection"));
                            }
                            // Here only "1" means true, but the two price flags below treat only
                            // "0" as false. A value of "2" would hide the price yet keep GSTIN
                            // hidden.
                            String showGstin = template.getString("show_company_name_gstin");
                            if (showGstin.equals("1")) {
                                session.setShowGstin(true);
                            } else {
                                session.setShowGstin(false);
                            }
                            if (template.getString("hide_product_price").equals("0")) {
                                session.setHidePrice(false);
                            } else {
                                session.setHidePrice(true);
                            }
                            if (template.getString("show_product_price_after_login").equals("0")) {
                                session.setShowPriceAfterLogin(false);
                            } else {
                                session.setShowPriceAfterLogin(true);
                            }
                            session.setStorePickUp(template.getBoolean("show_store_pickup"));

                            // Layout settings read by the category and product list screens.
                            session.setCategoryItemRow(template.getInt("device_category_item_per_row"));
                            session.setCategoryLinear(template.getBoolean("device_is_category_linear"));
                            session.setCategoryWithProducts(template.getBoolean("device_is_category_with_product"));
                            session.setDisplayAddInList(template.getBoolean("show_category_add_cart"));
                            session.setShowVariantCount(template.getBoolean("show_variant_count"));
                            session.setLoginWithMobileOtp(template.getBoolean("show_mobile_checkout"));
                            session.setProductColorVariantSettings(template.getBoolean("product_color_variant_settings"));

                            try {
                                // The installed versionName is compared with Play's version by
                                // exact string equality.
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String version = pInfo.versionName;
                                // Without a Play version, expiry is checked first, then password
                                // protection. Only when neither applies does HomeActivity open and
                                // this activity finish.
                                if (playStoreVersion.isEmpty()){
                                    if (store.getBoolean("is_expired")) {
                                        String phone = store.getString("phone");
                                        displayExpiryDialog(phone);
                                    }else if (store.getBoolean("password_protected")){
                                        displayPasswordDialog();
                                    }else{
                                        Intent in = new Intent(SplashActivity.this, HomeActivity.class);
                                        startActivity(in);
                                        finish();
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    }
                                }else {
                                    // Any difference between the strings counts as a mismatch,
                                    // including an installed build newer than Play's. A mismatch
                                    // skips the expiry and password checks and shows an update
                                    // dialog instead.
                                    if (playStoreVersion.equals(version)) {
                                        if (store.getBoolean("is_expired")) {
                                            String phone = store.getString("phone");
                                            displayExpiryDialog(phone);
                                        }else if (store.getBoolean("password_protected")){
                                            displayPasswordDialog();
                                        }else{
                                            Intent in = new Intent(SplashActivity.this, HomeActivity.class);
                                            startActivity(in);
                                            finish();
                                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                        }
                                    } else {
                                        // is_major chooses the dialog without Skip; otherwise the
                                        // user may skip the update and continue.
                                        if (store.getBoolean("is_major")) {
                                            displayMajorDialog();
                                        } else {
                                            displayMinorDialog();
                                        }
                                    }
                                }
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // If the app's own package info cannot be read, HomeActivity opens
                                // directly, without the version, expiry or password checks.
                                Intent in = new Intent(SplashActivity.this, HomeActivity.class);
                                startActivity(in);
                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }

                        } else {
                            // Request failed. Show the error message
                            String errorMsg = jObjData.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Request failed. Show the error message
                        String errorMsg = jObjResponseStatus.getString("errormsg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors end here with only a toast. The splash stays up and no
                // new check is scheduled until the next onResume.
                Log.e(TAG, "Store Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to store url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "store");
                params.put("action", "start");
                params.put("store_domain_name", AppConfig.DOMAIN);
                params.put("store_website_url", AppConfig.WEB_URL);
                params.put("store_id", AppConfig.STORE_ID);
                params.put("app_token", AppConfig.TOKEN);
                params.put("store_address_id", session.getAddressID());
                // Only the keys are logged so the token stays out of the log
                Log.d("params", params.keySet().toString());
                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Queued on the shared app request queue under this tag.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Not cancelable, so the only way out is the button, which runs the connectivity check again
     * and may show this dialog again.
     */
    private void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_title);

        // Setting Dialog Message
        builder.setMessage(R.string.network_message).setCancelable(false).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                checkConnection();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The parameter is the store phone number from the response, appended after the resource
     * message. The only button finishes the activity.
     */
    private void displayExpiryDialog(String expiryMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.expiry_title);

        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.expiry_message)+ " " + expiryMessage).setCancelable(false).setPositiveButton("Close App", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * No password can be entered here; the only action closes the activity.
     */
    private void displayPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.password_title);

        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.password_message)).setCancelable(false).setPositiveButton("Close App", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayMajorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_title);

        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.update_message)).setCancelable(false).setPositiveButton("Update", new DialogInterface.OnClickListener() {
            // finish only marks the activity for closing, so startActivity after it still
            // launches. If no app handles the market URI, ActivityNotFoundException falls back to
            // the Play web page.
            public void onClick(final DialogInterface dialog, int id) {
                final String appPackageName = getPackageName();
                try {
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayMinorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_title);

        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.update_message)).setCancelable(false).setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                final String appPackageName = getPackageName();
                try {
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }).setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            // Skip opens HomeActivity without the expiry or password checks, because those are not
            // evaluated when the versions differ.
            public void onClick(final DialogInterface dialog, int id) {
                Intent in = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public String nextSessionId() {
        // Draws a uniform number from 0 to 2^160−1 and writes it in base 32 (digits 0–9 and a–v).
        // That gives at most 32 characters (160 / 5), and fewer when leading digits are zero.
        return new BigInteger(160, random).toString(32);
    }
}
