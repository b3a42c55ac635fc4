/*
 * Describes one home page block as a flat set of settings plus four item lists. Setters store each
 * value as given and getters return it directly, lists included. Fields a block never sets keep
 * their defaults: null, 0, false or an empty list.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * One block of the configurable home page (slideshow, categories, products, gallery, testimonials or banner).
 */
public class HomeElement {
    private String elementName;
    private String heading;
    /**
     * No range is checked here; when never set it reads 0.0.
     */
    private double imageRatio;
    /**
     * elementsInRow, imageStyle and overlayOpacity are plain ints with no bounds check, and read 0
     * when unset.
     */
    private int elementsInRow;
    private boolean vertical;
    private int imageStyle;
    private String imageUrl;
    /**
     * overlayColor and textColor are kept as strings exactly as received; nothing here parses or
     * checks them.
     */
    private String overlayColor;
    private String textColor;
    private int overlayOpacity;
    /**
     * categoryId, productId and pageSlug are set independently of each other, and any of them
     * stays null when not set.
     */
    private String categoryId;
    private String productId;
    private String pageSlug;
    /**
     * sliderList and testimonialList both hold Masters entries; all four lists start empty, not
     * null.
     */
    private ArrayList<Masters> sliderList = new ArrayList<>();
    private ArrayList<Category> categoryList = new ArrayList<>();
    private ArrayList<Product> productList = new ArrayList<>();
    private ArrayList<Masters> testimonialList = new ArrayList<>();

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public double getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(double imageRatio) {
        this.imageRatio = imageRatio;
    }

    public int getElementsInRow() {
        return elementsInRow;
    }

    public void setElementsInRow(int elementsInRow) {
        this.elementsInRow = elementsInRow;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int getImageStyle() {
        return imageStyle;
    }

    public void setImageStyle(int imageStyle) {
        this.imageStyle = imageStyle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(String overlayColor) {
        this.overlayColor = overlayColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getOverlayOpacity() {
        return overlayOpacity;
    }

    public void setOverlayOpacity(int overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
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

    public ArrayList<Masters> getSliderList() {
        return sliderList;
    }

    public void setSliderList(ArrayList<Masters> sliderList) {
        // The list setters keep the given list itself rather than a copy, so later changes to the
        // caller's list show up here, and passing null replaces the empty default.
        this.sliderList = sliderList;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    public ArrayList<Masters> getTestimonialList() {
        return testimonialList;
    }

    public void setTestimonialList(ArrayList<Masters> testimonialList) {
        this.testimonialList = testimonialList;
    }
}
