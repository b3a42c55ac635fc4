/*
 * Shows parent categories as sections, each with a title and a nested grid of its subcategories
 * built by GridCategoryAdapter. The grid's column count comes from the static session on
 * SubCategoryGridListActivity, which must be set before the first holder is created. Tapping a
 * subcategory opens the caller's product-list screen with that subcategory's id and name, and long
 * presses do nothing. Each bind swaps in a new nested adapter and a new touch listener tied to the
 * current category. GridSpacingItemDecoration spaces the grid cells.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.SubCategoryGridListActivity;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.model.Category;

import java.util.ArrayList;

public class GridExpandCategoryAdapter extends RecyclerView.Adapter<GridExpandCategoryAdapter.MyViewHolder> {

    private ArrayList<Category> categoryList;
    private Context mContext;
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public RecyclerView mRecyclerView;
        /**
         * Holds the listener added on the previous bind so it can be removed before the next one
         * is attached.
         */
        private RecyclerTouchListener touchListener;

        public MyViewHolder(View view) {
            super(view);

            txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);
            mRecyclerView.setHasFixedSize(false);

            // The column count is read once per holder, so a later change to the session setting
            // reaches only holders created afterwards.
            GridLayoutManager gLayoutManager = new GridLayoutManager(mContext, SubCategoryGridListActivity.session.getCategoryItemRow());
            mRecyclerView.setLayoutManager(gLayoutManager);

            // Uses the same column count as the layout manager so the decoration's column
            // arithmetic matches the real grid; 1 dp of spacing, without outer edges.
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(SubCategoryGridListActivity.session.getCategoryItemRow(),
                    dpToPx(1), false));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the inner grid does not take scroll gestures from
            // the outer list.
            mRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public GridExpandCategoryAdapter(Context mContext, ArrayList<Category> categoryList,
                                     Class productListActivity) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.productListActivity = productListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_expand_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Category category = categoryList.get(position);
        holder.txtCategoryName.setText(category.getName());

        // An empty name hides the title so the section starts directly with its grid; getName must
        // not return null here.
        if (category.getName().isEmpty()) {
            holder.txtCategoryName.setVisibility(View.GONE);
        } else {
            holder.txtCategoryName.setVisibility(View.VISIBLE);
        }

        // Width 0 and style 0 make the nested cells keep their inflated width and load images
        // without the circular crop.
        GridCategoryAdapter mAdapter = new GridCategoryAdapter(mContext, category.getCategoryList(),
                0, 0);

        holder.mRecyclerView.setAdapter(mAdapter);

        // The touch listener of an earlier bind is removed, so a recycled holder keeps only one.
        if (holder.touchListener != null) {
            holder.mRecyclerView.removeOnItemTouchListener(holder.touchListener);
        }
        // The callback's position indexes the subcategory list of the category captured here, not
        // the outer section position.
        holder.touchListener = new RecyclerTouchListener(mContext,
                holder.mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                String catId = category.getCategoryList().get(position).getId();
                String catName = category.getCategoryList().get(position).getName();

                Intent i = new Intent(mContext, productListActivity);
                i.putExtra("catId", catId);
                i.putExtra("catName", catName);
                // mContext must be an Activity, or the cast that follows startActivity throws
                // ClassCastException.
                mContext.startActivity(i);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        holder.mRecyclerView.addOnItemTouchListener(holder.touchListener);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Splits a fixed spacing among the columns so each item loses the same total horizontal space,
     * which keeps the columns equal in width even though edge items have a neighbour on only one
     * side.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is derived from the adapter position, which holds only while every item
            // spans a single column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 3 px, columns get left/right of 3/1, 2/2 and 1/3,
                // so both outer edges and every gap between columns measure 3 px.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets half the spacing below it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing / 2; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 3 px give left/right of 0/2, 1/1 and 2/0,
                // so the outer edges get nothing and adjacent columns add up to 3 px.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, so vertical gaps appear only between rows
                // and never above the first.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
