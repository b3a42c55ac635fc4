/*
 * Fills in the base order screen after its onCreate has built the context, order list and
 * recycler: it sets the session, database, customer id and OrderAdapter, then requests the orders
 * with this store's config.
 */
package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.adapter.OrderAdapter;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

/**
 * Store-specific order history: it gives the library screen this app's config, the signed-in
 * customer and the adapter, then loads the orders.
 */
public class OrderHistoryActivity extends com.almebex.app.lib.activity.OrderHistoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        if (session.isLoggedIn()) {
            // Left at the base class's value when nobody is signed in.
            customerId = db.getUserDetails().get("customerId");
        }

        orderAdapter = new OrderAdapter(mContext, orderList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, CartListActivity.class, AppConfig.DB_NAME, AppConfig.PREF_NAME);
        itemRecyclerView.setAdapter(orderAdapter);

        // Requested only after the adapter is attached to the recycler.
        getOrders(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinueShopping) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Clears the whole task before starting a fresh home screen; any other clicked id is
            // ignored.
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
