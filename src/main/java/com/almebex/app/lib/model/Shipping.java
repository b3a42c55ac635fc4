package com.almebex.app.lib.model;

/**
 * A shipping option shown as two lines of text.
 */
public class Shipping {
    private String title1;
    private String title2;

    public Shipping(String title1, String title2) {
        this.title1 = title1;
        this.title2 = title2;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }
}
