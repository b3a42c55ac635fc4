/*
 * Subclasses a library home screen to wire it to this app's config, and acts as the launcher for
 * deep links, drawer taps, bottom navigation and drawer buttons. onCreate first forwards any deep
 * link to a detail, page or list screen, then builds the session and database helpers, shows the
 * delivery location, loads drawer categories and attaches the listeners. Bottom navigation changes
 * go through one listener that sets navItemIndex and CURRENT_TAG, which loadHomeFragment and
 * getHomeFragment then read to pick and swap the fragment. Shortlist, account, orders, wishlist
 * and notifications send guests to LoginActivity instead, and onResume refreshes the signed-in
 * user's details each time the screen returns.
 */
package in.evrario.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.almebex.app.lib.activity.LegalActivity;
import com.almebex.app.lib.activity.NotificationActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.fragment.NewHomeFragment;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.utils.SearchableListDialog;

import in.evrario.R;
import in.evrario.app.AppConfig;
import in.evrario.fragment.AccountFragment;
import in.evrario.fragment.CategoriesFragment;
import in.evrario.fragment.ShortlistFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends com.almebex.app.lib.activity.HomeActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A caller can ask for a starting tab with the navItemIndex extra; it is only honoured
        // further down, and only for 2 or 3 with a logged-in session.
        if (getIntent().hasExtra("navItemIndex")) {
            navItemIndex = getIntent().getIntExtra("navItemIndex", 0);
        }

        //Handling Deep links
        if(getIntent().getData() != null){

            // The path is split on "/" and its leading slash yields an empty first element. For
            // example "/products/blue-shirt" gives ["", "products", "blue-shirt"], so type is
            // "products" and the slug is "blue-shirt". "/products" alone gives only two elements,
            // so type falls back to "" and no screen opens.
            String uri = getIntent().getData().getPath();
            String[] uriSegments = uri.split("/");
            String type = uriSegments.length > 2 ? uriSegments[1] : "";

            Intent newIntent = null;

            // Unknown types match no case and leave newIntent null, so the link is ignored.
            // onCreate also carries on after starting the target screen, so the home screen is
            // built underneath and is shown when the user backs out.
            switch (type){
                case "products":
                    newIntent = new Intent(mContext, ProductDetailsActivity.class);
                    newIntent.putExtra("pageSlug", uriSegments[2]);
                    break;
                case "pages":
                    newIntent = new Intent(mContext, WebViewActivity.class);
                    newIntent.putExtra("pageSlug", uriSegments[2]);
                    newIntent.putExtra("webUrl", AppConfig.WEB_URL);
                    break;
                case "categories":
                    newIntent = new Intent(mContext, ProductListActivity.class);
                    newIntent.putExtra("pageSlug", uriSegments[2]);
                    break;
            }

            if(newIntent != null){
                startActivity(newIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

        }

        // Both helpers must exist before the code below and the click handlers use session or db,
        // and they are keyed by this app's preference and database names.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);

        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);

        // The delivery strip has three modes: 0 hides it, 1 shows the saved PIN code and 2 shows
        // the saved delivery city. Any other value matches no case and leaves the layout's
        // visibility as it was.
        int option = SessionManager.isDisplayWarehouseSelection();
        switch(option)
        {
            case 0:
                //hide warehouse
                mDeliveryLocationLayout.setVisibility(View.GONE);
                break;
            case 1:
                //show PIN code
                mDeliveryLocationLayout.setVisibility(View.VISIBLE);
                // Appending "" turns whatever the session returns into a String before it reaches
                // setText.
                mDeliveryLocationDataView.setText(session.getPINCode()+"");
                break;
            case 2:
                //show delivery city
                mDeliveryLocationLayout.setVisibility(View.VISIBLE);
                mDeliveryLocationDataView.setText(session.getDeliveryCity()+"");
                break;
            default:
        }


        //Set Logo Icon
        imgIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));

        //Get Category for navigation drawer using api call
        getDrawerCategory(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);

        //Set NavigationView Item Selected Listener
        setUpNavigationView();

        // A null bundle means a fresh start. On recreation the fragment manager restores the
        // fragment that was showing, so nothing is loaded here.
        if (savedInstanceState == null) {
            if (navItemIndex == 3) {
                // setSelectedItemId goes through the navigation listener set above. For a
                // logged-in user that listener sets the index and loads the shortlist or account
                // fragment itself. For a guest it opens LoginActivity and returns false, and the
                // check below then falls back to home.
                navigation.setSelectedItemId(R.id.action_account);
            } else if (navItemIndex == 2) {
                navigation.setSelectedItemId(R.id.action_shortlist);
            }
            if (!session.isLoggedIn() || (navItemIndex != 2 && navItemIndex != 3)) {
                // Any index other than 2 or 3, including 1, is reset to home on a fresh start, as
                // is a guest's shortlist or account index once the login screen has been opened.
                navItemIndex = 0;
                CURRENT_TAG = "home";
                loadHomeFragment();
            }
        }

        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), categoryRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                drawer.closeDrawers();
                // The position indexes categoryList directly, so the list must match what the
                // drawer adapter shows.
                String catId = categoryList.get(position).getId();
                String catName = categoryList.get(position).getName();
                // Leaf categories go straight to their product list. Parents open a sub-category
                // screen whose layout follows the session's linear flag. All three targets get the
                // same catId and catName extras.
                if (categoryList.get(position).isHasChild()) {
                    //Category with children opens its sub category list
                    if (session.isCategoryLinear()) {
                        Intent intent = new Intent(mContext, SubCategoryLinearListActivity.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("catName", catName);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intent = new Intent(mContext, SubCategoryGridListActivity.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("catName", catName);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } else {
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("catName", catName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        pagesRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), pagesRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                drawer.closeDrawers();
                // A drawer page is a web page: its id is passed as the slug under the site's base
                // URL, and its name becomes the screen title.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", pagesList.get(position).getName());
                intent.putExtra("webUrl", AppConfig.WEB_URL);
                intent.putExtra("pageSlug", pagesList.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    /**
     * Must run before onCreate calls setSelectedItemId, because that call relies on this listener
     * to load the chosen fragment.
     */
    private void setUpNavigationView() {
        //Setting Up Bottom Navigation View item select listener
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each branch sets navItemIndex for getHomeFragment and CURRENT_TAG for the
                // duplicate check in loadHomeFragment; both must change together.
                if (R.id.action_home == item.getItemId()) {
                    navItemIndex = 0;
                    CURRENT_TAG = "home";
                } else if (R.id.action_categories == item.getItemId()) {
                    navItemIndex = 1;
                    CURRENT_TAG = "categories";
                } else if (R.id.action_shortlist == item.getItemId()) {
                    if(!session.isLoggedIn()) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        // Returning false tells the view not to select the item, so the previous
                        // tab stays highlighted while the login screen is open.
                        return false;
                    } else {
                        navItemIndex = 2;
                        CURRENT_TAG = "shortlist";
                    }
                } else if (R.id.action_account == item.getItemId()) {
                    if(!session.isLoggedIn()) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        return false;
                    } else {
                        navItemIndex = 3;
                        CURRENT_TAG = "account";
                    }
                } else {
                    // The fallback resets the index only and leaves CURRENT_TAG as it was, so
                    // loadHomeFragment tests for the previous tab's tag.
                    navItemIndex = 0;
                }
                loadHomeFragment();
                return true;
            }
        });
    }

    /***
     * Loads the fragment that user
     * selected from bottom navigation bar
     */
    private void loadHomeFragment() {
        // if user select the current navigation menu again, don't do anything
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // A fragment with the current tag is already in the container, so reselecting the same
            // tab does nothing. CURRENT_TAG therefore has to be set before this method is called.
            return;
        }

        // Sometimes, when fragment has huge data, screen seems hanging
        // when switching between navigation menus
        // So using runnable, the fragment is loaded with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                // Replacing with CURRENT_TAG as the tag is what lets the check at the top find
                // this fragment next time.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.container_body, fragment, CURRENT_TAG);
                // commitAllowingStateLoss avoids the exception a normal commit throws when the
                // posted runnable runs after the activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // Posting defers the swap to a later pass of the handler's loop. The app bar expansion and
        // menu refresh below therefore happen before the new fragment appears.
        mHandler.post(mPendingRunnable);

        //Expand menu bar
        mainAppBarLayout.setExpanded(true, true);

        //Refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Builds a new fragment on each call from navItemIndex: 1 categories, 2 shortlist, 3 account.
     * 0 and any unexpected value fall back to the home fragment.
     */
    public Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 1:
                //Categories
                return new CategoriesFragment();

            case 2:
                //Shortlist
                return new ShortlistFragment();

            case 3:
                //Account
                return new AccountFragment();

            case 0:
            default:
                //Home
                return new NewHomeFragment();

        }
    }

    private void showCurrencySpinner(final ArrayList<Masters> currencyList, final EditText inputValue) {

        // lables is built in the same order as currencyList, so a position in one matches the
        // other.
        ArrayList<String> lables = new ArrayList<String>();
        for (int i = 0; i < currencyList.size(); i++) {
            lables.add(currencyList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(lables);
        searchableListDialog.setTitle("Select Currency");
        searchableListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // The dialog is opened from an EditText, so the keyboard is dismissed with that
                // field's window token before the currency change starts.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);
                // indexOf maps the clicked name back to its list position. If two currencies share
                // a name, the first one wins.
                int currencyPos = lables.indexOf(item);
                // The selected currency's id is sent with this app's URL, domain, store and token,
                // and the activity is passed as the context.
                setNewCurrency(currencyList.get(currencyPos).getId(), AppConfig.WEB_URL, AppConfig.DOMAIN, AppConfig.STORE_ID, AppConfig.TOKEN, HomeActivity.this);
            }
        });
        // The dialog is shown with the platform fragment manager rather than the support one used
        // for the bottom-tab fragments.
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onClick(View v) {
        //Close drawer
        drawer.closeDrawers();
        // Cases that only assign intent share the launch and slide-from-bottom animation at the
        // end. Cases that start their own activity pick their own animation.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnMyAccount:
                if (session.isLoggedIn()) {
                    // A logged-in user is sent to the account tab through the navigation listener,
                    // so the tab highlight and the fragment stay in step.
                    navigation.setSelectedItemId(R.id.action_account);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                break;
            case R.id.spinnerCurrency:
                showCurrencySpinner(currencyList, spinnerCurrency);
                break;
            case R.id.inputSearch:
                Intent searchIntent = new Intent(mContext, SearchActivity.class);
                searchIntent.putExtra("webUrl", AppConfig.WEB_URL);
                startActivity(searchIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.txtRateApp:
                // The market: scheme opens the store app on this package's page. The flags keep
                // that screen out of this app's back stack and open it in its own document task.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                }
                break;
            case R.id.btnMyCart:
                intent = new Intent(mContext, CartListActivity.class);
                break;
            case R.id.btnMyOrder:
                //Check if user is logged in or not
                if(session.isLoggedIn()){
                    Intent orderIntent = new Intent(mContext, OrderHistoryActivity.class);
                    startActivity(orderIntent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                break;
            case R.id.btnMyWishlist:
                if(session.isLoggedIn()) {
                    navigation.setSelectedItemId(R.id.action_shortlist);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                break;
            case R.id.btnMyNotifications:
                if(session.isLoggedIn()){
                    // Passes this app's config so the library screen can make its own calls.
                    // customerId comes from the last onResume while logged in.
                    intent = new Intent(mContext, NotificationActivity.class);
                    intent.putExtra("webUrl", AppConfig.WEB_URL);
                    intent.putExtra("mainUrl", AppConfig.URL_MAIN);
                    intent.putExtra("domain", AppConfig.DOMAIN);
                    intent.putExtra("storeId", AppConfig.STORE_ID);
                    intent.putExtra("token", AppConfig.TOKEN);
                    intent.putExtra("preferenceName", AppConfig.PREF_NAME);
                    intent.putExtra("customerId", customerId);
                } else{
                    intent = new Intent(mContext, LoginActivity.class);
                }
                break;
            case R.id.btnLegal:
                intent = new Intent(mContext, LegalActivity.class);
                intent.putExtra("webUrl", AppConfig.WEB_URL);
                break;
            case R.id.pincodeChangeBtn:
                // These fields are set just before the call, so they hold this app's values
                // whenever the bottom sheet is opened from this button.
                appToken = AppConfig.TOKEN;
                mainUrl = AppConfig.URL_MAIN;
                storeId = AppConfig.STORE_ID;
                webUrl = AppConfig.WEB_URL;
                primaryColor = R.color.colorPrimary;
                displayDeliveryLocationBottomSheet();
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on each return to the screen, so a login or logout done in another activity
        // shows on the sign-in button. Outside the logged-in branch the customer fields keep
        // whatever values they had.
        if(session.isLoggedIn()) {
            // The customer fields are read from the local database by key, not from the session.
            HashMap<String,String> details = db.getUserDetails();
            customerId = details.get("customerId");
            customerName = details.get("customerName");
            customerEmail = details.get("customerEmail");

            btnSignIn.setText("Welcome, " + customerName);
        } else {
            btnSignIn.setText(R.string.btnSignIn);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cart icon is handled here, and every other menu item goes to the base class.
        if (item.getItemId() == R.id.action_cart) {
            //Handle cart icon click
            Intent intent = new Intent(mContext, CartListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestAppPermission() {
        // Asks for storage read and write in one request. Callbacks are delivered on the calling
        // thread because of onSameThread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                report.areAllPermissionsGranted();

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues the request without showing any explanation first.
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Both buttons close the dialog; only the positive one then leads to settings.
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
        // A package URI built from this app's own name opens its details page, where permissions
        // can be changed.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started with request code 101.
        startActivityForResult(intent, 101);
    }
}
