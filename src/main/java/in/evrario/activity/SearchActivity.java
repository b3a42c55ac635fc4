/*
 * Configures the inherited search screen. After super.onCreate it assigns session and db, loads
 * customerId from the local database when logged in, and attaches a grid adapter built from
 * AppConfig values. A tap on an item opens the product details screen for productList's entry at
 * that position.
 */
package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

public class SearchActivity extends com.almebex.app.lib.activity.SearchActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        if (session.isLoggedIn()) {
            customerId = db.getUserDetails().get("customerId");
        }
        // Only the adapter is installed here and no request is started. This class has no
        // onResume, so customerId is read only once, at creation.
        productAdapter = new GridProductAdapter(mContext,productList,session,AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String productId = productList.get(position).getId();
                Intent i = new Intent(mContext,NewProductDetailsActivity.class);
                i.putExtra("productId",productId);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        },false);
        productRecyclerView.setAdapter(productAdapter);
    }
}
