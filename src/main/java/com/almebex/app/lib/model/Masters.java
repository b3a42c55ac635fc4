/*
 * Holds one generic id-and-name record whose other fields are filled only as a given kind of entry
 * needs, with mutable UI flags and a list of nested entries of the same class, so entries can form
 * a tree. All state is plain fields set through setters; no method checks or derives anything, so
 * which fields mean something is up to the caller.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A general id/name item: images and videos, banners, colours, pages, sort options, variant options and countries/states/cities.
 */
public class Masters {
    private String id;
    private String name;
    /**
     * type is free text; nothing here restricts its values or ties it to which other fields are
     * set.
     */
    private String type;
    private String imgUrl;
    private String videoCode;
    private String colorCode;
    private String description;
    private String categoryId;
    private String productId;
    private String pageSlug;
    private String linkUrl;
    private boolean autoplay;
    private boolean custom;
    /**
     * hasChild is stored apart from childList; neither setter updates the other, so this can read
     * true while the list is empty, or the reverse.
     */
    private boolean hasChild;
    private boolean selected;
    /**
     * Starts as an empty list so getChildList returns a list, not null, until setChildList
     * replaces it.
     */
    private ArrayList<Masters> childList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPageSlug() {
        return pageSlug;
    }

    public void setPageSlug(String pageSlug) {
        this.pageSlug = pageSlug;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<Masters> getChildList() {
        return childList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show through
     * getChildList; passing null makes getChildList return null.
     */
    public void setChildList(ArrayList<Masters> childList) {
        this.childList = childList;
    }
}
