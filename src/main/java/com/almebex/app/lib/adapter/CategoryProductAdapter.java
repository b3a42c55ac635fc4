/*
 * Shows a vertical list of categories where each row has a title, a "view all" button and a
 * horizontal strip of that category's products. Each bind builds a new GridProductAdapter for the
 * row's nested list. It passes along the session, URLs, store, token and customer values that were
 * fixed when this adapter was constructed. Tapping a product opens the product-details screen with
 * the product's id. Tapping "view all" opens the product-list screen with the category's id and
 * name. The caller supplies both screens as Class objects, and the context must be an Activity
 * because both click paths cast it to run a slide transition.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.MyDividerItemDecoration;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.Product;

import java.util.List;

public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductAdapter.MyViewHolder> {

    /**
     * Read by position on every bind; the reference is stored as given, so later changes to the
     * caller's list appear only after a notify call.
     */
    private List<Category> categoryList;
    private Context mContext;
    private SessionManager session;
    private String domain;
    private String webUrl;
    private String token;
    private String customerId;
    private String storeId;
    private String mainUrl;
    /**
     * Target of the product tap; it is launched with an explicit Intent, so it must be an Activity
     * class, as must productListActivity.
     */
    private Class productDetailsActivity;
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public TextView btnViewAll;
        public RecyclerView productRecyclerView;

        public MyViewHolder(View view) {
            super(view);

            txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
            btnViewAll = (TextView) view.findViewById(R.id.btnViewAll);
            productRecyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);
            productRecyclerView.setHasFixedSize(false);
            // Layout manager, divider and animator are set once per holder rather than per bind,
            // so a recycled row does not gain another divider decoration each time it is rebound.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
            productRecyclerView.setLayoutManager(layoutManager);
            productRecyclerView.addItemDecoration(new MyDividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL, 1));
            productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    public CategoryProductAdapter(Context mContext, List<Category> categoryList, SessionManager session,
                                  String mainUrl, String domain, String webUrl, String storeId, String token,
                                  String customerId, Class productListActivity, Class productDetailsActivity) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.session = session;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;

        this.productListActivity = productListActivity;
        this.productDetailsActivity = productDetailsActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_products, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Category category = categoryList.get(position);

        holder.txtCategoryName.setText(category.getName());

        // A category with no products hides only the nested strip; the title and "view all" button
        // stay visible for it.
        if (category.getProductsList().size() > 0) {
            holder.productRecyclerView.setVisibility(View.VISIBLE);

            // A new nested adapter is created on every bind, so a recycled row always shows the
            // products of the category now at this position rather than those of its previous one.
            GridProductAdapter productAdapter = new GridProductAdapter(mContext, category.getProductsList(),
                    session, mainUrl, domain, webUrl, storeId, token, customerId,
                    new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // This position is the index inside the nested strip, shadowing the outer row
                    // position; it indexes the captured category's product list, whose elements
                    // are cast to Product.
                    String productId = ((Product) category.getProductsList().get(position)).getId();

                    Intent i = new Intent(mContext, productDetailsActivity);
                    i.putExtra("productId", productId);
                    // The activity is started first and the transition is overridden right after;
                    // the cast that follows throws ClassCastException if the adapter was built
                    // with a non-Activity context.
                    mContext.startActivity(i);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right,
                            R.anim.slide_to_left);
                }
            }, true);

            holder.productRecyclerView.setAdapter(productAdapter);

        } else {
            holder.productRecyclerView.setVisibility(View.GONE);
        }

        ((MyViewHolder) holder).btnViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind and reads the category captured for this
                // position, so a recycled button never opens the previous row's category.
                Intent i = new Intent(mContext, productListActivity);
                i.putExtra("catId", category.getId());
                i.putExtra("catName", category.getName());
                mContext.startActivity(i);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Converts density-independent pixels to device pixels, rounding to the nearest int; for
     * example, 10 dp at density 2.0 gives 20 px.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }
}
