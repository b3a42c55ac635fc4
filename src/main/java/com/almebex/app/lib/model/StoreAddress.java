/*
 * Stores one store address for pickup: name, street address, city, state, country, zip, phone and
 * map coordinates, plus a default flag. Each value is a plain field set through its setter and
 * read back unchanged.
 */
package com.almebex.app.lib.model;

/**
 * A store address the customer can pick up an order from.
 */
public class StoreAddress {
    private String id;
    private String storeName;
    private String address;
    private String city;
    private String state;
    private String country;
    /**
     * Zip is text, so leading zeros such as 01234 are kept.
     */
    private String zip;
    private String phone;
    /**
     * Latitude and longitude are strings; placing a map marker needs Double.parseDouble or
     * similar, which throws NumberFormatException on text that is not a number.
     */
    private String latitude;
    private String longitude;
    /**
     * Written through setDefault, whose name differs from the field's.
     */
    private boolean defaultAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDefault(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
