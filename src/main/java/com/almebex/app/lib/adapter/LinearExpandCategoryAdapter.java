/*
 * Shows a list of categories where each row holds the capitalized name and, when the category has
 * children, a toggle icon plus an expandable panel containing a nested vertical list built by
 * LinearCategoryAdapter. Tapping the name passes the row position to the supplied click listener,
 * and tapping the icon toggles the panel and swaps the icon. Each bind requests a collapse and
 * resets the icon, so a recycled row does not start from the icon state of the row it showed
 * before.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.expand.ExpandableLayout;
import com.almebex.app.lib.expand.ExpandableRelativeLayout;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.model.Category;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearExpandCategoryAdapter extends RecyclerView.Adapter<LinearExpandCategoryAdapter.MyViewHolder> {
    private List<Category> categoryList;
    private CustomItemClickListener listener;
    private Context mContext;
    /**
     * Passed unchanged to every nested LinearCategoryAdapter created in onBindViewHolder.
     */
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public ExpandableRelativeLayout expandableLayout;
        public ImageView image;
        public RecyclerView categoryRecyclerView;

        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            expandableLayout = view.findViewById(R.id.expandableLayout);
            image = view.findViewById(R.id.image);

            categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
            // The nested list is set up once per holder, not on each bind. Nested scrolling is
            // turned off, so the child list does not take part in nested scrolling with the outer
            // list.
            categoryRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            categoryRecyclerView.setLayoutManager(linearLayoutManager);
            categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
            categoryRecyclerView.setNestedScrollingEnabled(false);
        }
    }


    public LinearExpandCategoryAdapter(Context context, List<Category> categoryList, CustomItemClickListener listener, Class productListActivity) {
        this.categoryList = categoryList;
        this.mContext = context;
        this.listener = listener;
        this.productListActivity = productListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_linear_expand_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Category category = categoryList.get(position);
        holder.txtCategoryName.setText(capitalize(category.getName()));
        // Rows without children hide both the toggle icon and the panel. Rows with children get a
        // fresh LinearCategoryAdapter on every bind, built from the child list with both flags set
        // to true.
        if (category.getCategoryList().size() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.expandableLayout.setVisibility(View.VISIBLE);
            LinearCategoryAdapter adapter = new LinearCategoryAdapter(mContext, category.getCategoryList(), true, true, productListActivity);
            holder.categoryRecyclerView.setAdapter(adapter);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.expandableLayout.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(holder.expandableLayout, holder.image);
            }
        });

        // This runs after the visibility branch on every bind, whether or not the row has
        // children. The icon is always set back to the remove drawable here.
        holder.expandableLayout.collapse();
        holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.baseline_remove_black_24));
        holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    /**
     * The toggle runs first, so the icon is chosen from the state after toggling. An expanded
     * panel gets the add drawable and a collapsed one gets the remove drawable.
     */
    private void onClickButton(final ExpandableLayout expandableLayout, ImageView imageView) {
        //Toggle collapse
        expandableLayout.toggle();

        if (expandableLayout.isExpanded())
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.baseline_add_black_24));
        else
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.baseline_remove_black_24));
    }

    /**
     * Each run of the letters a-z, in either case, is rewritten on its own, with the first letter
     * upper and the rest lower; other characters pass through unchanged. For example, "hOME-decor
     * 2" matches "hOME" and "decor" and becomes "Home-Decor 2". The replacement holds only
     * letters, so appendReplacement never meets a $ or backslash group reference.
     */
    private String capitalize(String str) {
        StringBuffer buffer = new StringBuffer();
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find())
            matcher.appendReplacement(buffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        return matcher.appendTail(buffer).toString();
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Scales dp by the display density and rounds to the nearest pixel. For example, 8 dp at
     * density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
