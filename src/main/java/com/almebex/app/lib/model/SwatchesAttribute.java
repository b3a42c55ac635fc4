/*
 * Groups swatch values under one attribute with a title and description. The list starts empty,
 * not null, and setSwatchesList stores the caller's list itself, so edits made through
 * getSwatchesList, such as ticking a Swatches entry, are seen by every holder of that list.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A swatch attribute of a product and its values.
 */
public class SwatchesAttribute {
    private String id;
    private String title;
    private String description;
    private ArrayList<Swatches> swatchesList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Swatches> getSwatchesList() {
        return swatchesList;
    }

    public void setSwatchesList(ArrayList<Swatches> swatchesList) {
        this.swatchesList = swatchesList;
    }
}
