/*
 * Lists shipping methods as radio options, reusing OptionRadioAdapter's binding and adding a title
 * and an optional HTML description for each item.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.View;

import com.almebex.app.lib.model.Shipping;

import java.util.List;

public class ShippingAdapter extends OptionRadioAdapter<Shipping>{

    public ShippingAdapter(Context mContext, List<Shipping> mItems) {
        super(mContext, mItems);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.txtTitle.setText(mItems.get(position).getTitle1());

        // The description is hidden when it is empty or when it is the literal text "null".
        if(mItems.get(position).getTitle2().isEmpty() || mItems.get(position).getTitle2().equals("null")){
            holder.webView.setVisibility(View.GONE);
        }else{
            holder.webView.setVisibility(View.VISIBLE);
            // The HTML is wrapped in a body tag and loaded with the app asset folder as its base
            // URL, so relative references resolve against bundled assets.
            holder.webView.loadDataWithBaseURL("file:///android_asset/", "<body>"+mItems.get(position).getTitle2() + "</body>", "text/html; charset=utf-8", "utf-8", "");
        }
        // The nested list view is always hidden in shipping rows.
        holder.recycler_view.setVisibility(View.GONE);
        holder.txtTitle.setTextSize(16);

    }
}
