// Stand-in for Firebase JobDispatcher: the app schedules no jobs here, so cancelling finds none.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    public FirebaseJobDispatcher(Driver driver) {
    }

    /** Returns 0, the success result. */
    public int cancelAll() {
        return 0;
    }
}
