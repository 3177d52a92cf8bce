// Stand-in for the AdColony SDK 2.3.4, which no registry serves: only what the adapter calls.
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;
    private boolean shown;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Ready while the zone is configured and the ad has not been shown.
     */
    public boolean isReady() {
        return AdColony.isConfigured(zoneId) && !shown;
    }

    public boolean shown() {
        return shown;
    }

    public AdColonyAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Plays the ad if it is ready; the attempt finishes either way.
     */
    public void show() {
        if (isReady()) {
            shown = true;
            listener.onAdColonyAdStarted(this);
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}
