// Stand-in for the MoPub AppLovin adapter: only its class name is used, to name the network.
package com.mopub.mobileads;

public class AppLovinRewardedVideo {
}
