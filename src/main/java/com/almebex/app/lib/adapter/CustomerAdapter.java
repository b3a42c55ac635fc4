/*
 * Binds a list of customers to rows that show each customer's name and company name, one row per
 * list entry. Rows come from list_customer and are recycled, so each bind overwrites both text
 * fields.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Customer;

import java.text.DecimalFormat;
import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {

    private List<Customer> saleList;
    private Context mContext;
    DecimalFormat formatter = new DecimalFormat("#,##,###.00");


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtCompanyName;

        public MyViewHolder(View view) {
            super(view);

            txtName = (TextView) view.findViewById(R.id.txtName);
            txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
        }
    }

    public CustomerAdapter(Context mContext, List<Customer> saleList) {
        this.saleList = saleList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_customer, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The entry is read directly by position, so the list must not shrink without a notify
        // call or get() throws.
        Customer sale = saleList.get(position);

        holder.txtName.setText(sale.getName());
        holder.txtCompanyName.setText(sale.getCompanyName());

    }

    @Override
    public int getItemCount() {
        return saleList.size();
    }

}
