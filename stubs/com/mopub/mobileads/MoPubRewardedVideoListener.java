// Stand-in for the MoPub rewarded video listener: load success and completed videos.
package com.mopub.mobileads;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds);
}
