/*
 * Holds one delivery city as id strings for the city, its store and its store address, the city's
 * name, and child entries of the same type.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A city the store delivers to, served from one of its store addresses.
 */
public class DeliveryCityDetails {
    private String id;
    private String storeId;
    private String storeAddressId;
    private String cityId;
    private String cityName;
    /**
     * Starts empty and has no setter; callers fill it through getChildList, which returns this
     * same list.
     */
    private List<DeliveryCityDetails> childList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreAddressId() {
        return storeAddressId;
    }

    public void setStoreAddressId(String storeAddressId) {
        this.storeAddressId = storeAddressId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<DeliveryCityDetails> getChildList() {
        return childList;
    }
}
