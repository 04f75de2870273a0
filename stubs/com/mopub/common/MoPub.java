// Stand-in for the MoPub SDK: initialisation (logged, then reported on the main looper) and the
// privacy manager.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static void initializeSdk(Context context, SdkConfiguration configuration,
            final SdkInitializationListener listener) {
        Log.i("MoPub", "init " + configuration.adUnitId + " networks " + configuration.networksToInit);
        // This stub reports initialisation as finished without starting any ad network, unlike the
        // MoPub SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
