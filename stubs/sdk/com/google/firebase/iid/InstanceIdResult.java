// Stand-in for Firebase InstanceId's result, which can't be had here; see FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
