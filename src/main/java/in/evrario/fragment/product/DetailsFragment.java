/*
 * Configures the shared product details screen for this app. It supplies the store settings and
 * the product id published by ProductDetailsActivity, toggles the delivery check and favourite
 * button from session state, and routes taps on related products, colour variants and the category
 * name to this app's screens. onCreate builds the helpers, onViewCreated fills in settings and
 * handlers, and onResume fetches the details with the current customer id.
 */
package in.evrario.fragment.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.adapter.GridRelatedProductAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.activity.ProductDetailsActivity;
import in.evrario.activity.ProductListActivity;
import in.evrario.app.AppConfig;

import java.util.HashMap;

public class DetailsFragment extends com.almebex.app.lib.fragment.product.DetailsFragment {
    /**
     * Stores the class in a static field, so it is shared by every instance and the most recent
     * call wins.
     */
    public static DetailsFragment newInstance(Class cartList) {
        DetailsFragment fragment = new DetailsFragment();
        cartListActivity = cartList;
        return fragment;
    }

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
        // Reads the static id held by the activity, so that id must be set before this view is
        // created.
        proId = ProductDetailsActivity.productId;

        // The delivery pincode check is shown only when the session reports it as enabled.
        if (session.isDeliveryPincodeEnable()) {
            checkDeliveryLayout.setVisibility(View.VISIBLE);
        } else {
            checkDeliveryLayout.setVisibility(View.GONE);
        }

        // The adapter is kept across view recreation and only built when missing. It is reattached
        // below because the recycler view is new each time.
        if (mRelatedProductAdapter == null) {
            mRelatedProductAdapter = new GridRelatedProductAdapter(mContext, session, mainUrl, domain, webUrl, storeId, token, customerId, new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    final String productId = mRelatedProductAdapter.getItem(position).getId();
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("productId", productId);
                    // Skips navigation if the fragment is no longer attached to an activity when
                    // the tap arrives.
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }, true);
        }
        mSimilarProductsRecyclerView.setAdapter(mRelatedProductAdapter);

        colorsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, colorsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                final String productId = colorsList.get(position).getId();
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("productId", productId);
                // Finishing first replaces the current details screen with the chosen colour
                // variant, instead of stacking another details screen on top.
                getActivity().finish();
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        txtCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category id of "0" means none, and then tapping the name does nothing.
                // Otherwise the displayed name, trimmed, is passed on with the id.
                if (!categoryId.equals("0")) {
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("catId", categoryId);
                    intent.putExtra("catName", txtCategoryName.getText().toString().trim());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            customerId = user.get("customerId");
            // The favourite button is only offered to logged-in customers.
            fabFavourite.setVisibility(View.VISIBLE);
        } else {
            fabFavourite.setVisibility(View.GONE);
        }
        // Runs on every resume, so the details are fetched again with the customer id just read.
        getProductDetails();
    }
}
