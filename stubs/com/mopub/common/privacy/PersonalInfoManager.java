// Stand-in for the MoPub SDK: the privacy manager; keeps whether GDPR is forced to apply.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean gdprApplies;

    public void forceGdprApplies() {
        gdprApplies = true;
    }
}
