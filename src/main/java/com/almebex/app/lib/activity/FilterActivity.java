/*
 * Builds a screen of tick boxes from the filter groups passed in and hands the edited groups back.
 * onCreate adds one bold heading per group, then one box per value. It keeps the boxes in
 * checkBoxList in the same group-then-value order in which applyFilters later walks the values.
 * Matching is purely by position, so building and reading must visit groups and values in the same
 * order.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.FilterData;
import com.almebex.app.lib.model.FilterGroup;
import com.almebex.app.lib.model.FilterValue;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Shows the filter groups of the "filterData" extra with a tick box per value. Apply returns
 * RESULT_OK with the groups, their values' selected state set from the boxes, as the
 * "filterData" extra; Back returns RESULT_CANCELED and changes nothing.
 */
public class FilterActivity extends AppCompatActivity {

    public Context mContext;
    public Toolbar mToolbar;
    public LinearLayout filterLayout;
    public Button btnClear, btnApply;
    /**
     * Taken from the extra's FilterData. applyFilters writes into these same value objects before
     * returning them.
     */
    private ArrayList<FilterGroup> filterGroupList;
    /** One box per value, in group order then value order. */
    private ArrayList<CheckBox> checkBoxList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Filter");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must supply this extra. Without it, filterData is null and the next line
        // throws.
        FilterData filterData = (FilterData) getIntent().getSerializableExtra("filterData");
        filterGroupList = filterData.getFilterGroupList();

        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        // The nested loops fix the box order. For example, groups [Size: S, M] and [Color: Red]
        // give boxes 0=S, 1=M, 2=Red.
        for (FilterGroup filterGroup : filterGroupList) {
            TextView txtGroupName = new TextView(mContext);
            txtGroupName.setText(filterGroup.getName());
            txtGroupName.setTypeface(Typeface.DEFAULT_BOLD);
            txtGroupName.setTextColor(Color.parseColor("#212121"));
            // At a density of 2.0 this is 24 px above the heading and 8 px below it.
            txtGroupName.setPadding(0, dpToPx(12), 0, dpToPx(4));
            filterLayout.addView(txtGroupName);
            for (FilterValue filterValue : filterGroup.getFilterValues()) {
                CheckBox checkBox = new CheckBox(mContext);
                checkBox.setText(filterValue.getName());
                // Each box starts from its value's current selected flag.
                checkBox.setChecked(filterValue.isSelected());
                filterLayout.addView(checkBox);
                checkBoxList.add(checkBox);
            }
        }

        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only unticks the boxes. The values stay unchanged until Apply, so leaving
                // with Back after Clear keeps the old selection.
                for (CheckBox checkBox : checkBoxList) {
                    checkBox.setChecked(false);
                }
            }
        });

        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });
    }

    /**
     * Copies the boxes into the values and returns the groups. The list handed back is a new one,
     * because the caller clears its own list before reading the result.
     */
    private void applyFilters() {
        // The index advances once per value, in the same order onCreate used, so box 2 in the
        // example above goes to Red.
        int index = 0;
        for (FilterGroup filterGroup : filterGroupList) {
            for (FilterValue filterValue : filterGroup.getFilterValues()) {
                filterValue.setSelected(checkBoxList.get(index).isChecked());
                index++;
            }
        }
        Intent data = new Intent();
        // The groups are put in a fresh list, and the extra is serialized into the result intent.
        data.putExtra("filterData", new FilterData(new ArrayList<>(filterGroupList)));
        setResult(RESULT_OK, data);
        finish();
        // Called right after finish so that this screen leaves with the slide-down animation.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it shares Back's RESULT_CANCELED and its
            // animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 4 dp at a density of 2.625 is 10.5, which becomes 11
        // px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
