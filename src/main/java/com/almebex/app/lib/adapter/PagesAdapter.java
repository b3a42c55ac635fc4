/*
 * Shows a list of Masters items as rows holding only their name. onCreateViewHolder inflates
 * list_pages, the holder looks up its text view once, and onBindViewHolder copies the name of the
 * item at that position. The adapter sets no click listeners of its own.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Masters;

import java.util.ArrayList;

/**
 * Drawer list of the store's pages by name; the host handles taps (each page's slug is its id).
 */
public class PagesAdapter extends RecyclerView.Adapter<PagesAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so a caller who changes this list must notify the adapter
     * itself.
     */
    private ArrayList<Masters> pagesList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPageName;

        public MyViewHolder(View view) {
            super(view);
            // Looked up once per holder; every later bind reuses it.
            txtPageName = (TextView) view.findViewById(R.id.txtPageName);
        }
    }

    public PagesAdapter(Context mContext, ArrayList<Masters> pagesList) {
        this.mContext = mContext;
        this.pagesList = pagesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pages, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtPageName.setText(pagesList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return pagesList.size();
    }
}
