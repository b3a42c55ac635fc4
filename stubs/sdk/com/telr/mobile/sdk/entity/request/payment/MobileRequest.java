// Stand-in for the Telr mobile SDK's payment request, which can't be had here; see WebviewActivity.
package com.telr.mobile.sdk.entity.request.payment;

import java.io.Serializable;

public class MobileRequest implements Serializable {

    private String store;
    private String key;
    private App app;
    private Tran tran;
    private Billing billing;

    public void setStore(String store) {
        this.store = store;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Tran getTran() {
        return tran;
    }

    public void setTran(Tran tran) {
        this.tran = tran;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }
}
