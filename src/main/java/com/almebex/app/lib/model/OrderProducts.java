/*
 * Stores one ordered item: the keys linking it to an order, a store product and a customer,
 * display fields, quantity and rate as text, and a flag for whether a return can be requested.
 * Each field is set and read through a plain accessor with no checks.
 */
package com.almebex.app.lib.model;

/**
 * One product line of an order, with what a return request for it needs.
 */
public class OrderProducts {
    private String id;
    private String orderId;
    private String storeProductId;
    private String customerId;
    private String webUrl;
    private String productName;
    private String imgUrl;
    /**
     * qty and rate are strings; a line total, such as qty 2 at rate 150.00 giving 300.00, needs
     * parsing by the caller.
     */
    private String qty;
    private String rate;
    private String sku;
    /**
     * Variant is a single text value here, unlike Product, which keeps a list of Variant objects.
     */
    private String variant;
    /**
     * Defaults to false and reads false until setReturnAvailable(true) is called.
     */
    private boolean returnAvailable;

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public boolean isReturnAvailable() {
        return returnAvailable;
    }

    public void setReturnAvailable(boolean returnAvailable) {
        this.returnAvailable = returnAvailable;
    }
}
