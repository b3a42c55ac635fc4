/*
 * Shows a list of strings, one text view per row. It inflates list_text for each new holder and
 * sets the string at that position on bind. The strings are shown as they are, with no formatting.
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

import java.util.ArrayList;

/**
 * Plain list of text lines, one per row, such as the "2 x Shirt" item lines of an order.
 */
public class TextAdapter extends RecyclerView.Adapter<TextAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference; after changing it, the caller must notify the adapter.
     */
    private ArrayList<String> itemList;

    public TextAdapter(Context mContext, ArrayList<String> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_text, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Set on every bind, so a reused row never shows a previous string.
        holder.txtName.setText(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
