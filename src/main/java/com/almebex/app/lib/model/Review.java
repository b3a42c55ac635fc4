/*
 * Holds one product review: author name, subject, comment, rating and date as text, a verified
 * flag that can be null, and a list of image strings. Values are stored and returned unchanged.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A customer's review of a product.
 */
public class Review {
    private String id;
    private String customerName;
    private String subject;
    private String comment;
    /**
     * Rating is text; drawing stars or averaging needs parsing by the caller.
     */
    private String rating;
    private String date;
    /**
     * A boxed Boolean, so it stays null until set; using isVerified() where a boolean is needed
     * then throws NullPointerException, so test for null first.
     */
    private Boolean verified;
    /**
     * Starts empty, not null; setImageList keeps the given list rather than a copy.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean isVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }
}
