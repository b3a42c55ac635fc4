/*
 * Stores the big, medium and thumbnail image links of one product image for sharing, plus a flag
 * marking colour variant images. Setters keep values as given; the flag's setter is named
 * setIsColorVariantImage and its getter isColorVariantImage.
 */
package com.almebex.app.lib.model;

/**
 * The sizes of a product image for sharing on WhatsApp; colour variant images are marked.
 */
public class WhatsappShareImageDetails {
    private String bigImageURL;
    private String mediumImageURL;
    private String thumbImageURL;
    private boolean colorVariantImage;

    public void setBIGImageURL(String bigImageURL) {
        this.bigImageURL = bigImageURL;
    }

    public String getMediumImageURL() {
        return mediumImageURL;
    }

    public void setMediumImageURL(String mediumImageURL) {
        this.mediumImageURL = mediumImageURL;
    }

    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
    }

    public boolean isColorVariantImage() {
        return colorVariantImage;
    }

    public void setIsColorVariantImage(boolean colorVariantImage) {
        this.colorVariantImage = colorVariantImage;
    }
}
