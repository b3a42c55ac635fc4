package in.evrario.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.almebex.app.lib.adapter.GridExpandCategoryAdapter;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.app.AppConfig;

/**
 * Store-specific subcategory screen (a titled grid of children per subcategory) for the "catId"
 * and "catName" extras; tiles open this app's product list.
 */
public class SubCategoryGridListActivity extends com.almebex.app.lib.activity.SubCategoryGridListActivity {

    private String catId = "0";
    private String catName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("catId")) {
            catId = getIntent().getStringExtra("catId");
            catName = getIntent().getStringExtra("catName");
        }
        getSupportActionBar().setTitle(catName);

        // session is static in the base and read by the adapter's grids, so it is set before the
        // adapter or any response.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        gridExpandCategoryAdapter = new GridExpandCategoryAdapter(mContext, categoryList, ProductListActivity.class);
        categoryRecyclerView.setAdapter(gridExpandCategoryAdapter);

        getChildCategory(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, catId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return CartSearchMenu.onItemSelected(this, session, item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
