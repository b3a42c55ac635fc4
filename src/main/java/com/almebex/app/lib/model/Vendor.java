/*
 * Holds one ledger choice: company name, branch name or code, ledger name and a selected flag. The
 * flag starts false and changes only through setSelected; no method here clears it on other Vendor
 * objects, so keeping a single pick is up to the code holding the list.
 */
package com.almebex.app.lib.model;

/**
 * A ledger (company and branch) the customer can pick.
 */
public class Vendor {
    private String id;
    private String companyName;
    private String branchNameCode;
    private String ledgerName;
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBranchNameCode() {
        return branchNameCode;
    }

    public void setBranchNameCode(String branchNameCode) {
        this.branchNameCode = branchNameCode;
    }

    public String getLedgerName() {
        return ledgerName;
    }

    public void setLedgerName(String ledgerName) {
        this.ledgerName = ledgerName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
