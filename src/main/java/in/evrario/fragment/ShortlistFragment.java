/*
 * Points the shared wishlist screen at this app's preferences, database and store settings. On
 * each resume it rebuilds the cart-style adapter with the current customer id and reloads the
 * wishlist.
 */
package in.evrario.fragment;

import android.os.Bundle;

import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.app.AppConfig;

import java.util.HashMap;

public class ShortlistFragment extends com.almebex.app.lib.fragment.ShortlistFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, customerId keeps whatever value it already held.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        // Building a new adapter on every resume picks up a customer id that changed since the
        // last visit.
        cartAdapter = new CartAdapter(mContext, productList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, null);
        productRecyclerView.setAdapter(cartAdapter);
        getWishlist(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);
    }
}
