/*
 * Lists vouchers with date, particulars, narration, type, number and formatted debit and credit
 * amounts. Each bind first resets the amount typefaces, then sets text and visibility from the
 * voucher, blanks zero amounts and bolds both amounts for rows without particulars. A download
 * button appears only for vouchers with a URL and opens it with a view intent.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Voucher;

import java.text.DecimalFormat;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.MyViewHolder> {

    /**
     * Java applies the interval after the last grouping separator, so this groups digits by three
     * with two forced decimals: 1234.5 becomes "1,234.50", and with no required integer digit 0.5
     * becomes ".50".
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.00");
    private List<Voucher> voucherList;
    private Context mContext;

    public VoucherAdapter(Context mContext, List<Voucher> voucherList) {
        this.voucherList = voucherList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_voucher, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Holders are reused, so bold left from an earlier row without particulars is cleared here
        // before this row is styled.
        holder.txtDebit.setTypeface(Typeface.create(holder.txtDebit.getTypeface(), Typeface.NORMAL));
        holder.txtCredit.setTypeface(Typeface.create(holder.txtCredit.getTypeface(), Typeface.NORMAL));

        final Voucher voucher = voucherList.get(position);
        holder.txtDate.setText(voucher.getDate());
        holder.txtParticular.setText(voucher.getParticular());
        holder.txtNarration.setText(voucher.getNarration());
        holder.txtVchType.setText(voucher.getVchType());
        holder.txtVchNo.setText(voucher.getVchNo());
        // Debit and credit must be numeric strings; parseDouble throws NumberFormatException for
        // any other text.
        holder.txtDebit.setText(formatter.format(Double.parseDouble(voucher.getDebit())));
        holder.txtCredit.setText(formatter.format(Double.parseDouble(voucher.getCredit())));

        if (voucher.getUrl().isEmpty()) {
            holder.btnDownload.setVisibility(View.GONE);
        } else {
            holder.btnDownload.setVisibility(View.VISIBLE);
            // The listener is attached only when a URL exists; the intent hands the URL to
            // whatever app handles a view of it.
            holder.btnDownload.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(voucher.getUrl()));
                ((Activity) mContext).startActivity(i);
            });
        }
        // Type "Receipt" gets "By ", any other type with particulars gets "To ", and a row with
        // neither gets no prefix.
        if (voucher.getVchType().equals("Receipt")) {
            holder.txtPrefix.setText("By ");
        } else if (!voucher.getParticular().isEmpty()) {
            holder.txtPrefix.setText("To ");
        } else {
            holder.txtPrefix.setText("");
        }
        if (voucher.getNarration().isEmpty()) {
            holder.txtNarration.setVisibility(View.GONE);
        } else {
            holder.txtNarration.setVisibility(View.VISIBLE);
        }
        // The check compares the raw string, so only exactly "0.00" is blanked; a value of "0"
        // keeps the formatter's ".00".
        if (voucher.getCredit().equals("0.00")) {
            holder.txtCredit.setText("");
        }
        if (voucher.getDebit().equals("0.00")) {
            holder.txtDebit.setText("");
        }
        // Runs after the zero checks, so for a row with empty particulars the bold applies to
        // whichever amount text remains.
        if (voucher.getParticular().isEmpty()) {
            holder.txtDebit.setTypeface(holder.txtDebit.getTypeface(), Typeface.BOLD);
            holder.txtCredit.setTypeface(holder.txtCredit.getTypeface(), Typeface.BOLD);
        }

    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDate, txtParticular, txtNarration, txtVchType, txtVchNo, txtDebit, txtCredit, txtPrefix;
        public AppCompatButton btnDownload;

        public MyViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtParticular = view.findViewById(R.id.txtParticular);
            txtNarration = view.findViewById(R.id.txtNarration);
            txtVchType = view.findViewById(R.id.txtVchType);
            txtVchNo = view.findViewById(R.id.txtVchNo);
            txtDebit = view.findViewById(R.id.txtDebit);
            txtCredit = view.findViewById(R.id.txtCredit);
            txtPrefix = view.findViewById(R.id.txtPrefix);
            btnDownload = view.findViewById(R.id.btnDownload);
        }
    }
}
