// Stand-in for the AdColony SDK 2.3.4, which no registry serves: only what the adapter calls.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {
    private static final Set<String> configuredZones = Collections.synchronizedSet(new HashSet<String>());
    private static final List<AdColonyV4VCListener> v4vcListeners = new CopyOnWriteArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new CopyOnWriteArrayList<>();

    /**
     * Records the zones, then tells the availability listeners, from the main looper, that they
     * are available.
     */
    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        // This stub ignores the activity, options and app id, and posts true for every configured
        // zone, unlike AdColony, which reports a zone available only after loading an ad.
        configuredZones.addAll(Arrays.asList(zoneIds));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : zoneIds) {
                    for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
                        listener.onAdColonyAdAvailabilityChange(true, zoneId);
                    }
                }
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    static boolean isConfigured(String zoneId) {
        return configuredZones.contains(zoneId);
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : v4vcListeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
