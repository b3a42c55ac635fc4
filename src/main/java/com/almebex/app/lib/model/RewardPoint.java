/*
 * One row of a points statement: date, particulars, debit, credit and running balance, all kept as
 * strings. The balance is stored as given, not worked out from debit and credit, so setting debit
 * 20 and credit 50 leaves it unchanged unless setBalance is also called.
 */
package com.almebex.app.lib.model;

/**
 * One entry of the reward points ledger.
 */
public class RewardPoint {
    private String date;
    private String particulars;
    private String debit;
    private String credit;
    private String balance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
