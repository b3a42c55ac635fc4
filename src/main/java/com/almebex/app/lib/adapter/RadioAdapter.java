/*
 * Backs a list of Masters items, each drawn as one radio button. getView reuses convertView when
 * it is given and sets the label and checked state from the item. It then attaches a click
 * listener that rewrites the selected flag of every entry, rebinds, closes ProductListActivity's
 * static dialog and asks that activity to load products again.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.ProductListActivity;
import com.almebex.app.lib.model.Masters;

import java.util.ArrayList;

/**
 * Sort options for the product list's bottom sheet, one radio button each. Picking one marks it
 * as the only selected entry of the shared list, closes the sheet and reloads the products.
 */
public class RadioAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Masters> sortList;

    public RadioAdapter(Context mContext, ArrayList<Masters> sortList) {
        this.mContext = mContext;
        this.sortList = sortList;
    }

    @Override
    public int getCount() {
        return sortList.size();
    }

    @Override
    public Masters getItem(int position) {
        return sortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; otherwise the old button is relabelled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_radio, parent, false);
        }
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
        radioButton.setText(sortList.get(position).getName());
        radioButton.setChecked(sortList.get(position).isSelected());
        // A new listener replaces the old one each time, so a reused row always acts on its
        // current position.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < sortList.size(); i++) {
                    // Clears every other entry, so at most one stays selected: with five items and
                    // position 2 tapped, only index 2 ends true.
                    sortList.get(i).setSelected(i == position);
                }
                notifyDataSetChanged();
                ProductListActivity.dialogPlus.dismiss();
                ProductListActivity.getProductsList();
            }
        });
        return convertView;
    }
}
