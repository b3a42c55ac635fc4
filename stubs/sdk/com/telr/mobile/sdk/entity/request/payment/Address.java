// Stand-in for the Telr mobile SDK's billing address, which can't be had here.
package com.telr.mobile.sdk.entity.request.payment;

import java.io.Serializable;

public class Address implements Serializable {

    private String city;
    private String country;
    private String region;
    private String line1;

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }
}
