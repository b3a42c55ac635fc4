/*
 * Shows each vendor as a button labelled with its company name and branch code, styled by the
 * selection flag in the vendor model. No click handling is set here, so a button's look changes
 * only when the list is rebound after the model changes.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Vendor;

import java.util.List;

public class VendorAdapter extends RecyclerView.Adapter<VendorAdapter.MyViewHolder> {

    private Context mContext;
    private List<Vendor> vendorList;

    public VendorAdapter(Context mContext,  List<Vendor> vendorList) {
        this.vendorList = vendorList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_vendors, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Vendor item = vendorList.get(position);
        // Label is name, dash, then code in parentheses, for example "North Store - (NS1)".
        holder.btnVendor.setText(item.getCompanyName()+" - ("+item.getBranchNameCode()+")");
        // Both branches set text colour and background, so a recycled button never keeps the style
        // of the vendor it showed before.
        if (item.isSelected()) {
            holder.btnVendor.setTextColor(Color.WHITE);
            holder.btnVendor.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_rounded_green));
        } else {
            holder.btnVendor.setTextColor(Color.BLACK);
            holder.btnVendor.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_rounded_stroke_grey));
        }
    }
    @Override
    public int getItemCount() {
        return vendorList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatButton btnVendor;

        public MyViewHolder(View view) {
            super(view);
            btnVendor = view.findViewById(R.id.btnVendor);
        }
    }
}
