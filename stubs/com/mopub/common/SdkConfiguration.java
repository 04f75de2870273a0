// Stand-in for the MoPub SDK: the ad unit and ad networks to initialise.
package com.mopub.common;

import java.util.List;

public class SdkConfiguration {
    final String adUnitId;
    final List<String> networksToInit;

    private SdkConfiguration(String adUnitId, List<String> networksToInit) {
        this.adUnitId = adUnitId;
        this.networksToInit = networksToInit;
    }

    public static class Builder {
        private final String adUnitId;
        private List<String> networksToInit;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withNetworksToInit(List<String> networksToInit) {
            this.networksToInit = networksToInit;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, networksToInit);
        }
    }
}
