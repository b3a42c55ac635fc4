/*
 * Holds one value of a swatch attribute: id, name, description, image links, the product id it
 * points to, and two flags, one for whether a check box is shown and one for whether it is
 * checked. Plain accessors store and return each field without checks.
 */
package com.almebex.app.lib.model;

/**
 * One value of a swatch attribute, tied to the product it adds to the cart.
 */
public class Swatches {
    private String id;
    private String name;
    private String description;
    private String imgUrl;
    private String bigImgUrl;
    /**
     * Kept apart from id: id names the swatch value, productId the product tied to it.
     */
    private String productId;
    private boolean displayCheckbox;
    /**
     * Stored apart from displayCheckbox; setting one never changes the other.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isDisplayCheckbox() {
        return displayCheckbox;
    }

    public void setDisplayCheckbox(boolean displayCheckbox) {
        this.displayCheckbox = displayCheckbox;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
