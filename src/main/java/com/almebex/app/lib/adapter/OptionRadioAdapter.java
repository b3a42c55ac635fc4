/*
 * Base for a single-choice list in which each row carries a radio button and the adapter keeps the
 * selected index. A bind checks only the row at that index. A click on a row or its radio stores
 * that row's position and rebinds every row, so the previously checked row is redrawn unchecked.
 * The class is abstract, and its own bind sets nothing but the radio state.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

import java.util.List;

public abstract class OptionRadioAdapter<T> extends RecyclerView.Adapter<OptionRadioAdapter<T>.ViewHolder> {
    /**
     * Starts at 0, so the first row shows as checked before any click. It is public, but writing
     * it from outside does not redraw any row unless a notify call follows.
     */
    public int mSelectedItem = 0;
    public List<T> mItems;
    private Context mContext;

    public OptionRadioAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Exactly one row is checked while mSelectedItem is within 0 to size-1. An index outside
        // that range leaves every row unchecked.
        holder.mRadio.setChecked(position == mSelectedItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_shipping_options, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public WebView webView;
        public RadioButton mRadio;
        public RecyclerView recycler_view;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            webView = itemView.findViewById(R.id.txtTitle2);
            mRadio = itemView.findViewById(R.id.radio);

            // react to clicks on the whole item row or the radio button
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Can be NO_POSITION (-1) while a layout is pending; such a click is
                    // ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mSelectedItem = position;
                    // The whole range is rebound because the previously checked position is not
                    // stored separately. The work for each click therefore grows with the number
                    // of items.
                    notifyItemRangeChanged(0, mItems.size());
                }
            };
            itemView.setOnClickListener(listener);
            mRadio.setOnClickListener(listener);

            // The horizontal nested list gets its layout manager and animator once per holder, not
            // on each bind.
            recycler_view = itemView.findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            recycler_view.setLayoutManager(linearLayoutManager);
            recycler_view.setItemAnimator(new DefaultItemAnimator());
        }
    }

}
