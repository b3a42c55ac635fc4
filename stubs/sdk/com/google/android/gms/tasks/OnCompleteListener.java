// Stand-in for Google Play services' task completion listener, which can't be had here; see Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
