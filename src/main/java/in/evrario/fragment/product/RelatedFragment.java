/*
 * Sets up the shared related-products list for this app. onCreate supplies the store settings and
 * the product id from ProductDetailsActivity. onViewCreated attaches a product grid whose taps
 * open the chosen product, and onResume refreshes the customer id and reloads the list.
 */
package in.evrario.fragment.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.activity.ProductDetailsActivity;
import in.evrario.app.AppConfig;

import java.util.HashMap;

public class RelatedFragment extends com.almebex.app.lib.fragment.product.RelatedFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        mainUrl = AppConfig.URL_MAIN;
        domain = AppConfig.DOMAIN;
        webUrl = AppConfig.WEB_URL;
        storeId = AppConfig.STORE_ID;
        token = AppConfig.TOKEN;
        // Read in onCreate, so ProductDetailsActivity.productId must already be set when this
        // fragment is created.
        proId = ProductDetailsActivity.productId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives the customer id held at the time the view was created.
        productAdapter = new GridProductAdapter(mContext, productList, session, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final String productId = productList.get(position).getId();
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("productId", productId);
                // The current details screen is closed before the tapped product opens, so
                // pressing back skips past it.
                getActivity().finish();
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, false);
        productRecyclerView.setAdapter(productAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        // When logged in, fetches with the customer id read just above. Otherwise it uses whatever
        // value the field already held.
        getProductsList();
    }
}
