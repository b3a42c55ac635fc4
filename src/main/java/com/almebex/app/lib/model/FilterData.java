package com.almebex.app.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter groups handed to and back from the filter screen in one Intent extra.
 */
public class FilterData implements Serializable {
    private ArrayList<FilterGroup> filterGroupList;

    public FilterData(ArrayList<FilterGroup> filterGroupList) {
        this.filterGroupList = filterGroupList;
    }

    public ArrayList<FilterGroup> getFilterGroupList() {
        return filterGroupList;
    }
}
