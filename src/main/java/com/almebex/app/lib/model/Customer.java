package com.almebex.app.lib.model;

/**
 * A customer row: the person's name and their company.
 */
public class Customer {
    private String name;
    private String companyName;

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }
}
