// Stand-in for Google Play services' Task, which can't be had here: a result that is already known,
// handed to completion listeners on the main thread after the caller returns.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws when the task failed. */
    public abstract TResult getResult();

    /** The failure, or null when the task succeeded. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
