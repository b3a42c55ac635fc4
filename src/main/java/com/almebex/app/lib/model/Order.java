/*
 * Carries one order's summary for a history list: identifiers, date, amount and status as text, a
 * numeric cancellation flag and a list of item strings. Values are only stored and returned, with
 * no checks.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A past order as listed in the order history.
 */
public class Order {
    private String id;
    private String orderNo;
    private String orderDate;
    /**
     * Amount is text, so sums or comparisons need parsing first.
     */
    private String amount;
    private String status;
    /**
     * Held as an int, not a boolean, and its accessors carry an Is prefix; no meaning is given to
     * particular values in this class.
     */
    private int cancellationAllowed;
    private ArrayList<String> itemList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIsCancellationAllowed() {
        return cancellationAllowed;
    }

    public void setIsCancellationAllowed(int cancellationAllowed) {
        this.cancellationAllowed = cancellationAllowed;
    }

    public ArrayList<String> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<String> itemList) {
        this.itemList = itemList;
    }
}
