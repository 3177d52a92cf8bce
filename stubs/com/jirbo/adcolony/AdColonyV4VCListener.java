// Stand-in for the AdColony SDK 2.3.4, which no registry serves: only what the adapter calls.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
