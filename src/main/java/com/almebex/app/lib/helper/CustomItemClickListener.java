package com.almebex.app.lib.helper;

import android.view.View;

/**
 * Callback for a tap on an item of a list or pager.
 */
public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
