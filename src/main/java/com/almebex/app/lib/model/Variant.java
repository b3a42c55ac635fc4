/*
 * Holds one variant's id, name, price, discount, discount percent and net price as strings, plus a
 * main flag. The prices are only stored; none is derived from another, so a price of 200 with
 * discount percent 10 does not give a net price of 180 unless that is set.
 */
package com.almebex.app.lib.model;

/**
 * A variant of a product with its own prices; main marks the one shown first.
 */
public class Variant {
    private String id;
    private String name;
    private String price;
    private String discount;
    private String discountPercent;
    private String netprice;
    /**
     * main defaults to false; nothing here stops several variants in one list from being main at
     * once.
     */
    private boolean main;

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

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
