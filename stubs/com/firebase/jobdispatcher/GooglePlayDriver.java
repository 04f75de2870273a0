// Stand-in for Firebase JobDispatcher: the Google Play driver; nothing is scheduled here.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    public GooglePlayDriver(Context context) {
    }
}
