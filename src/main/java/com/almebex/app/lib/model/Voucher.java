/*
 * Holds one statement line: date, particular, voucher type and number, debit and credit amounts, a
 * narration and a link string. Every value is stored as text and returned unchanged.
 */
package com.almebex.app.lib.model;

/**
 * One voucher of a ledger statement.
 */
public class Voucher {
    private String date;
    private String particular;
    private String vchType;
    private String vchNo;
    /**
     * Debit and credit are separate strings; a running total needs both parsed, for example debit
     * 100 and credit 40 giving a net debit of 60.
     */
    private String debit;
    private String credit;
    private String narration;
    /**
     * url is kept as a plain string exactly as set.
     */
    private String url;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getParticular() {
        return particular;
    }

    public void setParticular(String particular) {
        this.particular = particular;
    }

    public String getVchType() {
        return vchType;
    }

    public void setVchType(String vchType) {
        this.vchType = vchType;
    }

    public String getVchNo() {
        return vchNo;
    }

    public void setVchNo(String vchNo) {
        this.vchNo = vchNo;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
