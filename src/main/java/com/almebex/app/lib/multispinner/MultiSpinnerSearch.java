/*
 * Lets the user tick several items: setItems stores the caller's list and listener, and each tap
 * builds a dialog with a search box over a check-box list of that same list. Ticking flips the
 * selected flag on the shared KeyPairBoolData objects at once, so there is no pending state to
 * commit or cancel. Any dismissal calls onSelectionDone, which rebuilds the spinner's one-entry
 * adapter with the ticked names and passes the full list to the listener. setItems must run before
 * a dialog closes, since onSelectionDone calls the listener directly.
 */
package com.almebex.app.lib.multispinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner for picking several items. Tapping it opens a dialog with a search box over a list of
 * check boxes; typing narrows the list by name. When the dialog closes the spinner shows the
 * ticked names, comma separated, and the listener gets the whole list.
 */
public class MultiSpinnerSearch extends AppCompatSpinner {

    private static final String HINT = "Select";

    /**
     * Initialized empty so showSelectedText works before setItems; after setItems it is the
     * caller's own list, not a copy.
     */
    private List<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context) {
        super(context);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the choices. A position other than -1 ticks that item and reports the list at once.
     */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        // -1 means no preselection; any other value must be a valid index or get throws
        // IndexOutOfBoundsException. Items already ticked stay ticked, so position 1 on a list
        // whose item 0 is ticked shows both names.
        if (position != -1) {
            items.get(position).setSelected(true);
            onSelectionDone();
        } else {
            // Only the text is refreshed; the listener is not called on this path.
            showSelectedText();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean performClick() {
        // 16 dp in pixels for this screen, e.g. 32 px at density 2.0; the top gets half of that
        // and the bottom none.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        EditText searchBox = new EditText(getContext());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(searchBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Built on each tap, so its filtered copy starts from all current items and an earlier
        // search is not kept.
        final CheckListAdapter adapter = new CheckListAdapter();
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        // position indexes the filtered list, so getItem maps it back to the right object even
        // while a search is active.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            KeyPairBoolData item = adapter.getItem(position);
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // With a null click listener the OK button just dismisses the dialog, which reaches the
        // dismiss listener just as back or an outside tap does.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> onSelectionDone());
        dialog.show();
        return true;
    }

    private void onSelectionDone() {
        showSelectedText();
        // The listener gets every item, ticked or not, and must read the selected flags itself.
        listener.onItemsSelected(items);
    }

    /**
     * Shows the ticked names, or the hint when none is ticked.
     */
    private void showSelectedText() {
        // With A ticked, B not and C ticked this builds "A, C"; a separator goes before every name
        // but the first.
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(item.getName());
            }
        }
        String shown = text.length() > 0 ? text.toString() : HINT;
        // A new one-entry adapter replaces the old one each time, so the spinner shows this text
        // as its only item.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{shown}));
    }

    /**
     * The items whose names contain the search text (ignoring case), each with a check box.
     */
    private class CheckListAdapter extends BaseAdapter {
        private final List<KeyPairBoolData> shown = new ArrayList<>(items);

        void filter(String query) {
            shown.clear();
            for (KeyPairBoolData item : items) {
                // Case is ignored on both sides, so "app" matches "Apple"; an empty query matches
                // every item, since every string contains "".
                if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                    shown.add(item);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public KeyPairBoolData getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shown.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so text and checked state must be set on every
            // bind, as below.
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            KeyPairBoolData item = shown.get(position);
            view.setText(item.getName());
            view.setChecked(item.isSelected());
            return view;
        }
    }
}
