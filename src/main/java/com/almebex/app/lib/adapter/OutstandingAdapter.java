/*
 * Lists outstanding bills, one row per entry, with date, voucher number, due date, bill amount,
 * pending amount and overdue days. Both amounts go through one shared DecimalFormat, and rows
 * whose voucher number is empty show the two amounts in bold.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Outstanding;

import java.text.DecimalFormat;
import java.util.List;

public class OutstandingAdapter extends RecyclerView.Adapter<OutstandingAdapter.MyViewHolder> {

    private List<Outstanding> outstandingList;
    private Context mContext;
    /**
     * DecimalFormat uses the interval after the last grouping separator, so this groups by three:
     * 1234567.5 prints as "1,234,567.50" and 0.5 as ".50", since "#" requires no integer digit.
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.00");

    public OutstandingAdapter(Context context, List<Outstanding> outstandingList) {
        this.outstandingList = outstandingList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_outstanding, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so both amount fields are set back to normal style first;
        // otherwise bold from an earlier empty-voucher row would carry over to this row.
        holder.txtBillAmount.setTypeface(Typeface.create(holder.txtBillAmount.getTypeface(), Typeface.NORMAL));
        holder.txtPendingAmount.setTypeface(Typeface.create(holder.txtPendingAmount.getTypeface(), Typeface.NORMAL));

        final Outstanding outstanding = outstandingList.get(position);
        holder.txtDate.setText(outstanding.getDate());
        holder.txtVchNo.setText(outstanding.getVchNo());
        holder.txtDueDate.setText(outstanding.getDueDate());
        // Amounts arrive as strings and are parsed first; a null one throws NullPointerException,
        // and a blank or non-numeric one throws NumberFormatException.
        holder.txtBillAmount.setText(formatter.format(Double.parseDouble(outstanding.getBillAmount())));
        holder.txtPendingAmount.setText(formatter.format(Double.parseDouble(outstanding.getPendingAmount())));
        holder.txtOverDueDay.setText(outstanding.getOverDueDay());

        // Bold is applied only after the reset above, so it shows only on rows whose voucher
        // number is empty.
        if (outstanding.getVchNo().isEmpty()) {
            holder.txtBillAmount.setTypeface(holder.txtBillAmount.getTypeface(), Typeface.BOLD);
            holder.txtPendingAmount.setTypeface(holder.txtPendingAmount.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public int getItemCount() {
        return outstandingList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView txtDate, txtVchNo, txtDueDate, txtBillAmount, txtPendingAmount, txtOverDueDay;

        public MyViewHolder(View view) {
            super(view);

            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtVchNo = (TextView) view.findViewById(R.id.txtVchNo);
            txtDueDate = (TextView) view.findViewById(R.id.txtDueDate);
            txtBillAmount = (TextView) view.findViewById(R.id.txtBillAmount);
            txtPendingAmount = (TextView) view.findViewById(R.id.txtPendingAmount);
            txtOverDueDay = (TextView) view.findViewById(R.id.txtOverDueDay);

        }
    }

}
