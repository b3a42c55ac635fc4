/*
 * Binds RewardPoint entries to ledger rows. onCreateViewHolder inflates list_reward_points_ledger,
 * the holder caches its five text views, and onBindViewHolder copies the entry's values into them
 * unchanged. No formatting or arithmetic happens here, so every value shown is whatever the entry
 * holds.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.RewardPoint;

import java.util.List;

/**
 * One reward-point ledger entry per row: date, particulars, points debited and credited, and the
 * running balance after the entry.
 */
public class RewardPointsLedgerAdapter extends RecyclerView.Adapter<RewardPointsLedgerAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Typed as List, so any List implementation works. It is kept as given and read at bind time,
     * so a caller who replaces entries must notify the adapter.
     */
    private List<RewardPoint> rewardPointList;

    public RewardPointsLedgerAdapter(Context mContext, List<RewardPoint> rewardPointList) {
        this.mContext = mContext;
        this.rewardPointList = rewardPointList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate, txtParticulars, txtDebit, txtCredit, txtBalance;

        public MyViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtParticulars = view.findViewById(R.id.txtParticulars);
            txtDebit = view.findViewById(R.id.txtDebit);
            txtCredit = view.findViewById(R.id.txtCredit);
            txtBalance = view.findViewById(R.id.txtBalance);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_reward_points_ledger, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RewardPoint item = rewardPointList.get(position);
        holder.txtDate.setText(item.getDate());
        holder.txtParticulars.setText(item.getParticulars());
        holder.txtDebit.setText(item.getDebit());
        holder.txtCredit.setText(item.getCredit());
        // The balance comes from the entry itself. The adapter does not add up debits and credits,
        // so row order has no effect on it.
        holder.txtBalance.setText(item.getBalance());
    }

    @Override
    public int getItemCount() {
        return rewardPointList.size();
    }
}
