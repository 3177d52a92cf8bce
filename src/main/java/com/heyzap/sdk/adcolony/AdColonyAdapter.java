/*
 * Connects the AdColony SDK to the network adapter framework, serving interstitial requests from
 * the video zone. onSettings reads the app and zone ids and builds the unit mapping, and onStart
 * configures the SDK with whichever zones exist and registers the reward and availability
 * callbacks. fetch maps and filters the requested units, queues a delayed fetch for each and
 * completes once every per-unit future is done. Per-unit state (ad objects, shown flag, fetch
 * future) lives in a StateMap keyed by the mapped unit. show runs on the UI thread and reports
 * through the returned AdResult, and rewards reach that result through pendingResult.
 */
package com.heyzap.sdk.adcolony;

import com.google.common.base.Supplier;
import com.heyzap.ads.AdOptions;
import com.heyzap.ads.network.AdapterListener;
import com.heyzap.ads.network.NetworkAdapter;
import com.heyzap.ads.request.AdRequest;
import com.heyzap.ads.util.StateMap;
import com.heyzap.ads.util.TypeMapper;
import com.heyzap.ads.util.TypeSelector;
import com.heyzap.common.concurrent.Futures;
import com.heyzap.common.concurrent.SettableFuture;
import com.heyzap.common.events.AdError;
import com.heyzap.common.events.AdResult;
import com.heyzap.common.events.FetchResult;
import com.heyzap.internal.Constants.AdType;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.DelayedTask;
import com.heyzap.internal.Logger;
import com.heyzap.internal.SdkUtils;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AdColonyAdapter extends NetworkAdapter {
    /**
     * Set by an incentivized show so V4VCCallback can send the reward outcome to that show's
     * result.
     */
    AdResult pendingResult;
    private String appId;
    private String videoZone;
    private String v4vcZone;
    private String appVersion;
    private TypeMapper typeMapper;
    /**
     * Zone id to unit, used only to label availability messages.
     */
    private HashMap<String, AdUnit> zoneTypes;
    private final EnumSet<AdUnit> supportedTypes = EnumSet.of(AdUnit.INTERSTITIAL, AdUnit.INCENTIVIZED, AdUnit.VIDEO);
    private final TypeSelector typeSelector = new TypeSelector();
    /**
     * The supplier builds each AdColonyAdState. Because fetchFuture is final, a refetch has to
     * replace the state instead of reusing it, which is why reset and put are used below.
     */
    private final StateMap<AdColonyAdState> adStates = new StateMap<>(new Supplier<AdColonyAdState>() {
        @Override
        public AdColonyAdState get() {
            return new AdColonyAdState();
        }
    });

    @Override
    public boolean isInterstitialVideo() {
        // Depends on onSettings having built the mapper, which maps INTERSTITIAL to VIDEO.
        return typeMapper.map(AdUnit.INTERSTITIAL) == AdUnit.VIDEO;
    }

    @Override
    public Boolean isOnClasspath() {
        return SdkUtils.classExists("com.jirbo.adcolony.AdColony");
    }

    @Override
    protected void onSettings(Map<String, String> settings) {
        appId = settings.get("app_id");
        appVersion = settings.get("app_version");
        videoZone = settings.get("video_zone_id");
        v4vcZone = settings.get("v4vc_zone_id");
        // Every later lookup goes through this mapper, so interstitial requests share the video
        // zone's state and ads.
        typeMapper = new TypeMapper(Collections.singletonMap(AdUnit.INTERSTITIAL, AdUnit.VIDEO));
        zoneTypes = new HashMap<>();
        // A zone missing from settings gets no entry, and availability changes for it are labelled
        // null.
        if (videoZone != null) {
            zoneTypes.put(videoZone, AdUnit.VIDEO);
        }
        if (v4vcZone != null) {
            zoneTypes.put(v4vcZone, AdUnit.INCENTIVIZED);
        }
    }

    @Override
    protected void onStart() {
        // Picks the configure overload by which zones are present. With neither, configure is
        // skipped but the callbacks are still registered.
        if (videoZone != null && v4vcZone != null) {
            AdColony.configure(getContextReference().getActivity(), appVersion, appId, videoZone, v4vcZone);
        } else if (videoZone != null) {
            AdColony.configure(getContextReference().getActivity(), appVersion, appId, videoZone);
        } else if (v4vcZone != null) {
            AdColony.configure(getContextReference().getActivity(), appVersion, appId, v4vcZone);
        }
        AdColony.addV4VCListener(new V4VCCallback(this));
        AdColony.addAdAvailabilityListener(new AvailabilityCallback(zoneTypes, this));
        reportEvent("initialized");
    }

    @Override
    public SettableFuture<FetchResult> awaitAvailability(AdUnit requestedType) {
        AdUnit type = typeMapper.map(requestedType);
        AdColonyAdState state = adStates.get(type);
        // Only a completed, successful fetch is rechecked; pending or failed futures are returned
        // as they are.
        if (state.fetchFuture.isDone() && Futures.getOrDefault(state.fetchFuture, FetchResult.DEFAULT_RESULT).success) {
            // a successful fetch whose ad is no longer ready is fetched again
            if ((state.v4vcAd != null && !state.v4vcAd.isReady()) || (state.videoAd != null && !state.videoAd.isReady())) {
                Logger.debug("(AdColony) awaitAvailability - fetch failure detected, retrying");
                // The caller receives the future of this newly put state rather than the stale
                // successful one.
                state = new AdColonyAdState();
                adStates.put(type, state);
                startFetch(type);
            }
        }

        return state.fetchFuture;
    }

    @Override
    public SettableFuture<FetchResult> fetch(Collection<AdUnit> requestedTypes) {
        final SettableFuture<FetchResult> future = SettableFuture.create();
        // Maps units first, then selects and drops unsupported ones; a request for INTERSTITIAL
        // becomes VIDEO here.
        Set<AdUnit> types = typeSelector.select(typeMapper.mapAll(requestedTypes));
        types.retainAll(supportedTypes);
        if (types.isEmpty()) {
            // Nothing fetchable: the future completes at once with a plain FetchResult.
            future.set(new FetchResult());
        } else {
            List<SettableFuture<FetchResult>> futures = new ArrayList<>(types.size());
            for (AdUnit type : types) {
                startFetch(type);
                futures.add(awaitAvailability(type));
            }
            // The outer future gets a new FetchResult once all per-unit futures finish, so
            // per-unit outcomes are not copied into it; callers read them through
            // awaitAvailability.
            Futures.allOf(futures, executor).addListener(new Runnable() {
                @Override
                public void run() {
                    future.set(new FetchResult());
                }
            }, executor);
        }
        return future;
    }

    @Override
    public boolean hasSelectableTypes(Collection<AdUnit> requestedTypes) {
        return typeSelector.canSelect(typeMapper.mapAll(requestedTypes));
    }

    public void startFetch(final AdUnit requestedType) {
        // Queued under typeMapper.keyFor, so the fetch queue orders fetches by that key and not by
        // the raw unit.
        getFetchQueue().enqueue(typeMapper.keyFor(requestedType), new Runnable() {
            @Override
            public void run() {
                // After the first delay, the outer task rebuilds the state and creates the SDK ad
                // object.
                new DelayedTask(new DelayedTask.Task() {
                    @Override
                    public void run() {
                        // Reset before get, so the new ad objects land on a fresh state with a
                        // pending future.
                        adStates.reset(requestedType);
                        final AdColonyAdState state = adStates.get(requestedType);

                        // Only INCENTIVIZED and VIDEO create ad objects; any other mapped unit
                        // leaves both null, so the readiness check below never completes the
                        // future.
                        switch (typeMapper.map(requestedType)) {
                            case INCENTIVIZED:
                                state.v4vcAd = new AdColonyV4VCAd(v4vcZone);
                                break;
                            case VIDEO:
                                state.videoAd = new AdColonyVideoAd(videoZone);
                                break;
                        }

                        // The inner task polls readiness. A ready ad completes the future and
                        // reports "available"; otherwise the task is asked to retry.
                        new DelayedTask(new DelayedTask.Task() {
                            @Override
                            public void run() {
                                switch (typeMapper.map(requestedType)) {
                                    case INCENTIVIZED:
                                        if (state.v4vcAd != null && state.v4vcAd.isReady()) {
                                            state.fetchFuture.set(new FetchResult());
                                            reportEvent("available");
                                        }
                                        break;
                                    case VIDEO:
                                        if (state.videoAd != null && state.videoAd.isReady()) {
                                            state.fetchFuture.set(new FetchResult());
                                            reportEvent("available");
                                        }
                                        break;
                                }
                                if (!state.fetchFuture.isDone()) {
                                    retry();
                                }
                            }
                        },
                                new DelayedTask.Delay(1.5, 4, TimeUnit.SECONDS),
                                executor).start();


                        // Acts only when the result read from the future is unsuccessful. It
                        // reports the failure, swaps in a fresh state and retries the outer task,
                        // which builds new ads.
                        state.fetchFuture.addListener(new Runnable() {
                            @Override
                            public void run() {
                                FetchResult result = Futures.getOrDefault(state.fetchFuture, FetchResult.DEFAULT_RESULT);
                                if (!result.success) {
                                    reportEvent("fetch_failed");
                                    reportFetchFailure(requestedType, result.error);
                                    adStates.put(requestedType, new AdColonyAdState());
                                    retry();
                                }
                            }
                        }, executor);
                    }
                },
                        new DelayedTask.Delay(2.0, 4, TimeUnit.SECONDS),
                        executor)
                        .start();
            }
        }, executor);

    }

    @Override
    public AdResult show(final AdRequest adRequest, AdOptions adOptions) {
        final AdResult result = new AdResult();
        // The work runs later on the UI thread, so the result is returned before any event fires
        // and callers must listen on it.
        adRequest.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdUnit requestedType = adRequest.getAdUnit();
                // Looked up by the mapped unit, so an interstitial show uses the video state.
                AdColonyAdState state = adStates.get(typeMapper.map(requestedType));
                switch (typeMapper.map(requestedType)) {
                    case INCENTIVIZED:
                        Logger.debug("(AdColony) - incentivized show");

                        if (state.v4vcAd != null && state.v4vcAd.isReady()) {
                            Logger.debug("(AdColony) - ad is ready, showing");
                            // Only incentivized shows set the shown flag and pendingResult.
                            state.shown = true;
                            pendingResult = result;
                            state.v4vcAd.withListener(new ShowListener(result, AdColonyAdapter.this)).show();
                        } else {
                            Logger.debug("(AdColony) - not ready, skipping");
                            // An ad not yet loaded or not ready fails the show instead of waiting
                            // for a fetch.
                            result.events.sendEvent(AdError.SHOW_FAILED);
                        }
                        break;
                    case VIDEO:
                    case INTERSTITIAL:
                        if (state.videoAd != null && state.videoAd.isReady()) {
                            state.videoAd.withListener(new ShowListener(result, AdColonyAdapter.this)).show();
                        } else {
                            result.events.sendEvent(AdError.SHOW_FAILED);
                        }
                        break;
                    default:
                        // Units with no AdColony ad, such as banners, fail straight away.
                        result.events.sendEvent(AdError.SHOW_FAILED);
                        break;
                }
            }
        });
        return result;
    }

    @Override
    public EnumSet<AdUnit> getAllAdUnits() {
        // Same members as supportedTypes, but a new set on each call, whereas getSupportedAdUnits
        // hands out the shared field.
        return EnumSet.of(AdUnit.INTERSTITIAL, AdUnit.INCENTIVIZED, AdUnit.VIDEO);
    }

    @Override
    public EnumSet<AdUnit> getSupportedAdUnits() {
        return supportedTypes;
    }

    @Override
    public EnumSet<AdUnit> getAdUnitsForType(AdType type) {
        // The VIDEO ad type covers interstitial and video units; types not listed get an empty
        // set.
        switch (type) {
            case VIDEO:
                return EnumSet.of(AdUnit.INTERSTITIAL, AdUnit.VIDEO);
            case INCENTIVIZED:
                return EnumSet.of(AdUnit.INCENTIVIZED);
        }
        return EnumSet.noneOf(AdUnit.class);
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.jirbo.adcolony.AdColonyOverlay", "com.jirbo.adcolony.AdColonyFullscreen", "com.jirbo.adcolony.AdColonyBrowser");
    }

    @Override
    public String getDisplayName() {
        return "AdColony";
    }

    @Override
    public String getSdkVersion() {
        return "2.3.4";
    }

    @Override
    public String getNetworkKey() {
        return "adcolony";
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    /**
     * One unit's fetch state; a new instance replaces the old one on each refetch or failure.
     */
    private static class AdColonyAdState extends AdResult {
        public AdColonyVideoAd videoAd;
        public AdColonyV4VCAd v4vcAd;
        public boolean shown;
        public final SettableFuture<FetchResult> fetchFuture = SettableFuture.create();
    }

    private class AvailabilityCallback implements AdColonyAdAvailabilityListener {
        private final Map<String, AdUnit> zoneTypeMap;
        private final AdapterListener adapter;

        AvailabilityCallback(Map<String, AdUnit> zoneTypeMap, AdapterListener adapter) {
            this.zoneTypeMap = zoneTypeMap;
            this.adapter = adapter;
        }

        @Override
        public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
            // The zone's unit comes from the map; an unknown zone yields "null" in the message.
            adapter.reportEvent((available ? "available: " : "unavailable: ") + zoneTypeMap.get(zoneId));
        }
    }

    private class V4VCCallback implements AdColonyV4VCListener {
        private final AdapterListener adapter;

        V4VCCallback(AdapterListener adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            // The reward's success flag picks between reward_granted and reward_denied.
            AdError outcome = new AdError(reward.success() ? "reward_granted" : "reward_denied");
            // The SDK rewards every listener, those of adapters without a show in progress too.
            if (pendingResult != null) {
                pendingResult.events.sendEvent(outcome);
            }
            // The event is reported to the adapter even when no show result is pending.
            adapter.reportEvent(outcome.toString());
        }
    }

    private static class ShowListener implements AdColonyAdListener {
        private final AdResult result;
        private final AdapterListener adapter;

        ShowListener(AdResult result, AdapterListener adapter) {
            this.result = result;
            this.adapter = adapter;
        }

        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            send(new AdError("started"));
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            // ad.shown() separates a finished view ("completed") from an attempt that never played
            // (SHOW_FAILED).
            send(ad.shown() ? new AdError("completed") : AdError.SHOW_FAILED);
        }

        /**
         * Each outcome goes both to the show's result and to the adapter's event reporting.
         */
        private void send(AdError outcome) {
            result.events.sendEvent(outcome);
            adapter.reportEvent(outcome.toString());
        }
    }
}
