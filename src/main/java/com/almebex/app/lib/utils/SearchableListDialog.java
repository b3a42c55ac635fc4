/*
 * Builds, in code, an AlertDialog with a search box over a list. newInstance stores a copy of the
 * items in the fragment arguments; setTitle and setOnSearchableItemClickListener are called before
 * showing; onCreateDialog reads the items back, filters the adapter on every keystroke and, on a
 * tap, reports the item with its index in the stored list before dismissing. Only the title goes
 * into the saved state, so after recreation the listener is null until set again and taps just
 * close the dialog.
 */
package com.almebex.app.lib.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled dialog that lists items under a search box. Typing filters the list; tapping an item
 * reports it with its position in the full list given to newInstance, then closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    private static final String ITEMS = "items";
    private static final String TITLE = "title";

    private SearchableItem mSearchableItem;
    private String mTitle;

    /**
     * Receives the tapped item and its position in the unfiltered list.
     */
    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    public static SearchableListDialog newInstance(List<?> items) {
        SearchableListDialog dialog = new SearchableListDialog();
        Bundle args = new Bundle();
        // Copying into an ArrayList hides later changes to the caller's list and gives the Bundle
        // a Serializable value.
        args.putSerializable(ITEMS, new ArrayList<Object>(items));
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        mSearchableItem = searchableItem;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE, mTitle);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which the fragment keeps across recreation, unlike the
        // listener.
        final List<Object> items = (List<Object>) getArguments().getSerializable(ITEMS);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(TITLE);
        }
        // 16 dp in pixels: at density 2.0 that is 32 px on the sides and 16 px on top.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        EditText searchBox = new EditText(getActivity());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(searchBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The adapter works on its own copy, so filtering never changes the caller's list.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, new ArrayList<>(items));
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's built-in filter compares against each item's toString() and runs
                // asynchronously, refreshing the list when it finishes.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position in the filtered view is mapped back to the full list.
            Object item = adapter.getItem(position);
            if (mSearchableItem != null) {
                // indexOf uses equals(), so among equal items the first one's position is
                // reported.
                mSearchableItem.onSearchableItemClicked(item, items.indexOf(item));
            }
            dismiss();
        });

        // The Close button has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(layout)
                .setNegativeButton("Close", null)
                .create();
    }
}
