// Stand-in for the AdColony SDK 2.3.4, which no registry serves: only what the adapter calls.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
