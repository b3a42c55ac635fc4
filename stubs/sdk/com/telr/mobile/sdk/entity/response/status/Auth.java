// Stand-in for the Telr mobile SDK's card authorisation result, which can't be had here; see
// WebviewActivity. Only status and message are ever filled; the card fields stay null.
package com.telr.mobile.sdk.entity.response.status;

import android.os.Parcel;

public class Auth {

    private String status;
    private String code;
    private String message;
    private String tranref;
    private String cvv;
    private String avs;
    private String cardcode;
    private String cardlast4;
    private String cardfirst6;
    private String ca_valid;

    public Auth() {
    }

    /** Reads the fields in the order writeTo wrote them. */
    Auth(Parcel in) {
        status = in.readString();
        code = in.readString();
        message = in.readString();
        tranref = in.readString();
        cvv = in.readString();
        avs = in.readString();
        cardcode = in.readString();
        cardlast4 = in.readString();
        cardfirst6 = in.readString();
        ca_valid = in.readString();
    }

    void writeTo(Parcel dest) {
        dest.writeString(status);
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(tranref);
        dest.writeString(cvv);
        dest.writeString(avs);
        dest.writeString(cardcode);
        dest.writeString(cardlast4);
        dest.writeString(cardfirst6);
        dest.writeString(ca_valid);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTranref() {
        return tranref;
    }

    public String getCvv() {
        return cvv;
    }

    public String getAvs() {
        return avs;
    }

    public String getCardcode() {
        return cardcode;
    }

    public String getCardlast4() {
        return cardlast4;
    }

    public String getCardfirst6() {
        return cardfirst6;
    }

    public String getCa_valid() {
        return ca_valid;
    }
}
