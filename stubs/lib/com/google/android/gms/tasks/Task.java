/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks, not served
 * as a jar by any registry): only the member the app calls.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
