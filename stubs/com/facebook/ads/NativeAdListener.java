// Stand-in for the Audience Network ad listener: told when a native ad has loaded.
package com.facebook.ads;

public interface NativeAdListener {
    void onAdLoaded(NativeAd ad);
}
