/*
 * Runs the cart screen on top of the inherited cart list. It opens this app's session and database
 * once in onCreate. On every resume it reads the current customer, relabels the continue button by
 * login state, rebuilds the adapter and fetches the cart again. The continue button sends a
 * logged-in user to checkout, using the type screen when store pickup is on and the address screen
 * otherwise, and sends everyone else to login. Both checkout screens receive the same set of app
 * settings as extras.
 */
package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.checkout.CheckoutAddressActivity;
import com.almebex.app.lib.checkout.CheckoutTypeActivity;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

import java.util.HashMap;

public class CartListActivity extends com.almebex.app.lib.activity.CartListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created in onCreate, not onResume, so the same instances serve every resume
        // and click.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user is logged out, customerId is not assigned here, so the adapter below gets
        // whatever value the field already holds.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
            btnContinue.setText("Checkout");
        } else {
            btnContinue.setText("Login to Checkout");
        }

        // The adapter is rebuilt on each resume so it carries the customerId just read, and the
        // fetch below comes after it is attached.
        cartAdapter = new CartAdapter(mContext, productList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, CartListActivity.class);
        cartRecyclerView.setAdapter(cartAdapter);

        getCartList(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinueShopping) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            // finishAffinity closes this task's activities before home starts, so no cart or
            // earlier screen is left under the new home screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == R.id.btnContinue) {
            if (session.isLoggedIn()) {
                // Both branches send the same extras and differ only in their target class.
                if (session.isStorePickUp()){
                    Intent intent = new Intent(this, CheckoutTypeActivity.class);
                    // The home screen is passed as a class name string built from the package
                    // name, not as a class.
                    intent.putExtra("homeActivity", mContext.getPackageName() + ".activity.HomeActivity");
                    intent.putExtra("prefName", AppConfig.PREF_NAME);
                    intent.putExtra("dbName", AppConfig.DB_NAME);
                    intent.putExtra("webUrl", AppConfig.WEB_URL);
                    intent.putExtra("mainUrl", AppConfig.URL_MAIN);
                    intent.putExtra("domain", AppConfig.DOMAIN);
                    intent.putExtra("storeId", AppConfig.STORE_ID);
                    intent.putExtra("token", AppConfig.TOKEN);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }else {
                    Intent intent = new Intent(this, CheckoutAddressActivity.class);
                    intent.putExtra("homeActivity", mContext.getPackageName() + ".activity.HomeActivity");
                    intent.putExtra("prefName", AppConfig.PREF_NAME);
                    intent.putExtra("dbName", AppConfig.DB_NAME);
                    intent.putExtra("webUrl", AppConfig.WEB_URL);
                    intent.putExtra("mainUrl", AppConfig.URL_MAIN);
                    intent.putExtra("domain", AppConfig.DOMAIN);
                    intent.putExtra("storeId", AppConfig.STORE_ID);
                    intent.putExtra("token", AppConfig.TOKEN);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            } else {
                // No extras are sent to login, and onResume relabels the button once the user
                // comes back.
                startActivity(new Intent(mContext, LoginActivity.class));
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        }
    }
}
