/*
 * Shows Reason items as rows of radio buttons whose label and checked state come from the item on
 * each bind. The adapter attaches no listeners, so which reason is selected lives only in the
 * Reason objects of the shared list. A change there needs a notify call from outside before the
 * radios update.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Reason;

import java.util.ArrayList;

/**
 * Return reasons as a single-choice list. The radio only mirrors Reason.isSelected(); taps are
 * handled by the screen's touch listener, which moves the selection and refreshes the list.
 */
public class ProductReturnAdapter extends RecyclerView.Adapter<ProductReturnAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The same list the caller passed in; rows read it at bind time.
     */
    private ArrayList<Reason> reasonList;

    public ProductReturnAdapter(Context mContext, ArrayList<Reason> reasonList) {
        this.mContext = mContext;
        this.reasonList = reasonList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radio;

        public MyViewHolder(View view) {
            super(view);
            radio = view.findViewById(R.id.radio);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_product_return, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Reason reason = reasonList.get(position);
        holder.radio.setText(reason.getName());
        // Checked is set on every bind, true or false, so a reused holder never keeps the previous
        // row's state.
        holder.radio.setChecked(reason.isSelected());
    }

    @Override
    public int getItemCount() {
        return reasonList.size();
    }
}
