// Stand-in for the Audience Network native ad: no network; loading calls the listener back on the
// main looper with the advertiser name and body text given at construction, and a click on the
// registered view is logged.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class NativeAd {
    private final String advertiserName;
    private final String bodyText;
    private NativeAdListener listener;

    public NativeAd(Context context, String advertiserName, String bodyText) {
        this.advertiserName = advertiserName;
        this.bodyText = bodyText;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("NativeAd", "click " + advertiserName);
            }
        });
    }
}
