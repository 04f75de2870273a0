// Stand-in for the MoPub AdColony adapter: only its class name is used, to name the network.
package com.mopub.mobileads;

public class AdColonyRewardedVideo {
}
