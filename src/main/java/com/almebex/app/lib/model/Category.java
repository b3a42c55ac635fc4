/*
 * Holds one category in getters and setters, nesting further Category objects for sub-categories
 * and Product objects for its listed products.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A store category: its name and image, its sub-categories and, on the home page, some of its products.
 */
public class Category {
    private String id;
    private String name;
    private String imgUrl;
    private String mobileMenuImageUrl;
    private boolean hasChild;
    /**
     * Both lists start empty rather than null, so callers can loop over or add to them without a
     * null check until a setter stores null.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    private ArrayList<Product> productsList = new ArrayList<>();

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMobileMenuImageUrl() {
        return mobileMenuImageUrl;
    }

    /**
     * hasChild is set on its own, apart from categoryList, so it can be true while the list is
     * still empty.
     */
    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    /**
     * The setters keep the caller's list itself, not a copy, so later changes to that list show
     * through here.
     */
    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<Product> getProductsList() {
        return productsList;
    }

    public void setProductsList(ArrayList<Product> productsList) {
        this.productsList = productsList;
    }
}
