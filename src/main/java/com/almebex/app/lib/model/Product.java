/*
 * Describes one product for lists and the cart: identity, image, price fields as text, label,
 * rating summary, quantity, a gift-card flag, the chosen variant's id, name, info and value, and
 * the full list of Variant objects. Fields are independent; setting a variant id does not copy
 * that Variant's prices into price or netprice, so callers keep them in step.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A product as shown in lists and the cart: prices, label, rating and its variants.
 */
public class Product {
    private String id;
    private String name;
    private String imgUrl;
    /**
     * price, discount, discountPercent and netprice are separate strings with no arithmetic
     * between them; a price of 500 with discount 100 does not yield netprice 400 unless the caller
     * sets it.
     */
    private String price;
    private String discount;
    private String discountPercent;
    private String netprice;
    private String label;
    /**
     * Rating and review count are text, so sorting or averaging needs parsing first.
     */
    private String avgRating;
    private String totalReviews;
    /**
     * Quantity is a string too; changing it in a cart means parsing it and writing it back through
     * setQty.
     */
    private String qty;
    private boolean giftCard;
    /**
     * These four describe the selected variant only; they are not looked up in variantList.
     */
    private String variantId;
    private String variantName;
    private String variantInfo;
    private String selectedVariantValue;
    private String orderProductId;
    /**
     * Starts empty rather than null; setVariantList stores the given list itself, so the caller
     * and this object share it.
     */
    private ArrayList<Variant> variantList = new ArrayList<>();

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getNetprice() {
        return netprice;
    }

    public void setNetprice(String netprice) {
        this.netprice = netprice;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public String getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(String totalReviews) {
        this.totalReviews = totalReviews;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantInfo() {
        return variantInfo;
    }

    public void setVariantInfo(String variantInfo) {
        this.variantInfo = variantInfo;
    }

    public String getSelectedVariantValue() {
        return selectedVariantValue;
    }

    public void setSelectedVariantValue(String selectedVariantValue) {
        this.selectedVariantValue = selectedVariantValue;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }
}
