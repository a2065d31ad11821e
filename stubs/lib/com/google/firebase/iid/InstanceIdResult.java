/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid, not served as a jar
 * by any registry): only the member the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
