/*
 * Points the shared reviews screen at this app's preferences, database and store settings. It
 * takes the product id from ProductDetailsActivity when the view is created and reloads the
 * product's reviews on each resume with the current customer id.
 */
package in.evrario.fragment.product;

import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.activity.ProductDetailsActivity;
import in.evrario.app.AppConfig;

import java.util.HashMap;

public class ReviewFragment extends com.almebex.app.lib.fragment.product.ReviewFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainUrl = AppConfig.URL_MAIN;
        domain = AppConfig.DOMAIN;
        webUrl = AppConfig.WEB_URL;
        storeId = AppConfig.STORE_ID;
        token = AppConfig.TOKEN;
        // ProductDetailsActivity.productId must be set before this view is created, because it is
        // copied here only once.
        proId = ProductDetailsActivity.productId;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        // When logged out, customerId keeps its earlier value for this request.
        getProductReviewData();
    }
}
