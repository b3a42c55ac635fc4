// Stand-in for the Telr mobile SDK's payment status, which can't be had here; see WebviewActivity.
package com.telr.mobile.sdk.entity.response.status;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusResponse implements Parcelable {

    private String trace;
    private Auth auth;

    public StatusResponse() {
    }

    private StatusResponse(Parcel in) {
        trace = in.readString();
        if (in.readInt() == 1) {
            auth = new Auth(in);
        }
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    /** The card authorisation result; null when there is none. */
    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trace);
        dest.writeInt(auth == null ? 0 : 1);
        if (auth != null) {
            auth.writeTo(dest);
        }
    }

    public static final Creator<StatusResponse> CREATOR = new Creator<StatusResponse>() {
        @Override
        public StatusResponse createFromParcel(Parcel in) {
            return new StatusResponse(in);
        }

        @Override
        public StatusResponse[] newArray(int size) {
            return new StatusResponse[size];
        }
    };
}
