/*
 * Shows category names in a simple list, optionally converted to title case. When openOnClick is
 * set, each row gets a click listener that starts productListActivity with the category's id and
 * name. It then slides from the right using a cast of mContext to Activity. Both flags are fixed
 * at construction, so every row of one adapter behaves the same way.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Category;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain list of category names, used for the drawer and for the subcategories inside an
 * expanded row. With openOnClick a tap opens productListActivity for the tapped category;
 * otherwise the host handles taps itself.
 */
public class LinearCategoryAdapter extends RecyclerView.Adapter<LinearCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private Context mContext;
    /**
     * When true, names pass through capitalize before they are shown.
     */
    private boolean capitalize;
    /**
     * Fixed per adapter, so a recycled row never carries a listener meant for the other mode.
     */
    private boolean openOnClick;
    /**
     * Only used when openOnClick is true.
     */
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;

        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
        }
    }

    public LinearCategoryAdapter(Context mContext, List<Category> categoryList, boolean capitalize,
                                 boolean openOnClick, Class productListActivity) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        this.capitalize = capitalize;
        this.openOnClick = openOnClick;
        this.productListActivity = productListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_linear_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Category category = categoryList.get(position);
        // The original name is still what gets passed on click; only the displayed text changes.
        holder.txtCategoryName.setText(capitalize ? capitalize(category.getName()) : category.getName());

        // With the flag off, no listener is set at all.
        if (openOnClick) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, productListActivity);
                    // Sends the category's id and its unconverted name.
                    intent.putExtra("catId", category.getId());
                    intent.putExtra("catName", category.getName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }
    }

    /** Capitalizes each run of letters and lowercases the rest of it, e.g. "hELLO world" gives "Hello World". */
    private String capitalize(String str) {
        StringBuffer buffer = new StringBuffer();
        // CASE_INSENSITIVE makes [a-z] also match A–Z. Only these ASCII letters form runs, so
        // digits and other characters split words, e.g. "3d t-shirts" gives "3D T-Shirts".
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (matcher.find())
            matcher.appendReplacement(buffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        // appendTail adds the text after the last run, such as trailing punctuation.
        return matcher.appendTail(buffer).toString();
    }

    @Override
    public int getItemCount() {
        // One row per category in the list.
        return categoryList.size();
    }
}
