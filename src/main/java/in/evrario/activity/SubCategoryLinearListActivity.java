package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.almebex.app.lib.adapter.LinearExpandCategoryAdapter;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

/**
 * Store-specific subcategory list (linear rows that expand into their children) for the "catId"
 * and "catName" extras; categories open this app's product list.
 */
public class SubCategoryLinearListActivity extends com.almebex.app.lib.activity.SubCategoryLinearListActivity {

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

        // The base reads session for the menu badge and the request, and the adapter for the
        // response, so both are set before the request goes out.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        linearExpandCategoryAdapter = new LinearExpandCategoryAdapter(mContext, categoryList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("catId", categoryList.get(position).getId());
                intent.putExtra("catName", categoryList.get(position).getName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }, ProductListActivity.class);
        categoryRecyclerView.setAdapter(linearExpandCategoryAdapter);

        getChildCategory(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, catId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return CartSearchMenu.onItemSelected(this, session, item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
