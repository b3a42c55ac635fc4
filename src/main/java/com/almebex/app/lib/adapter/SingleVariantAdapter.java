/*
 * Draws each Masters option value as a text chip whose colors show whether it is selected.
 * onBindViewHolder sets the name and picks one of two color pairs from isSelected. The adapter
 * itself changes no selection, so the caller updates the flags in the list and notifies the
 * adapter to recolor the chips.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;

import java.util.ArrayList;

/**
 * Option values of a product's only variant option as a row of chips; the value marked selected
 * is highlighted. Taps are handled by the screen's touch listener, not here.
 */
public class SingleVariantAdapter extends RecyclerView.Adapter<SingleVariantAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Masters> optionValues;
    private SessionManager session;

    public SingleVariantAdapter(Context mContext, ArrayList<Masters> optionValues, SessionManager session) {
        this.mContext = mContext;
        this.optionValues = optionValues;
        this.session = session;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_single_variant, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Read from the shared list at bind time, so a flag changed elsewhere shows after the next
        // notify.
        Masters optionValue = optionValues.get(position);
        holder.txtName.setText(optionValue.getName());
        // Both states are set every time because holders are reused.
        if (optionValue.isSelected()) {
            // Selected chips invert the scheme: the color used for unselected text becomes the
            // background, and the text turns white.
            holder.txtName.setBackgroundColor(Color.parseColor("#212121"));
            holder.txtName.setTextColor(Color.WHITE);
        } else {
            // These two colors must stay distinct from the selected pair, or a chip's state can no
            // longer be seen.
            holder.txtName.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.txtName.setTextColor(Color.parseColor("#212121"));
        }
    }

    @Override
    public int getItemCount() {
        return optionValues.size();
    }
}
