/*
 * Holds one unpaid bill line: its voucher number, bill and due dates, the days past due, and the
 * billed and still-pending amounts. Every value is a string stored as given, so dates and amounts
 * are neither parsed nor checked here.
 */
package com.almebex.app.lib.model;

/**
 * One unpaid bill of a ledger.
 */
public class Outstanding {
    private String vchNo;
    private String date;
    private String dueDate;
    /**
     * Overdue days are text and not tied to date or dueDate, so changing either date does not
     * recompute this value.
     */
    private String overDueDay;
    private String billAmount;
    private String pendingAmount;

    public String getVchNo() {
        return vchNo;
    }

    public void setVchNo(String vchNo) {
        this.vchNo = vchNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getOverDueDay() {
        return overDueDay;
    }

    public void setOverDueDay(String overDueDay) {
        this.overDueDay = overDueDay;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(String pendingAmount) {
        this.pendingAmount = pendingAmount;
    }
}
