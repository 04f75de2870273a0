// Stand-in for the Facebook SDK: setup; the other stand-ins need no app id, so nothing is set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
