/*
 * The constructor sets every field, and only the name, the key and the values can be read back. It
 * is Serializable so it can travel inside FilterData, together with its FilterValue list.
 */
package com.almebex.app.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product filter group; its key is the request parameter its selected values are sent under.
 */
public class FilterGroup implements Serializable {
    private String name;
    private String key;
    private String selectedCount;
    private String inputType;
    private boolean hexCode;
    private ArrayList<FilterValue> filterValues;

    public FilterGroup(String name, String key, String selectedCount, String inputType, boolean hexCode, ArrayList<FilterValue> filterValues) {
        this.name = name;
        this.key = key;
        this.selectedCount = selectedCount;
        this.inputType = inputType;
        this.hexCode = hexCode;
        // The list is stored as given, so selecting a value changes the FilterValue inside this
        // group.
        this.filterValues = filterValues;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public ArrayList<FilterValue> getFilterValues() {
        return filterValues;
    }
}
