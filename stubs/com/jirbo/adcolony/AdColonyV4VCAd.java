// Stand-in for the AdColony SDK 2.3.4, which no registry serves: only what the adapter calls.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    /**
     * A rewarded ad that was shown through rewards the viewer.
     */
    @Override
    public void show() {
        super.show();
        if (shown()) {
            AdColony.reward(new AdColonyV4VCReward(true));
        }
    }
}
