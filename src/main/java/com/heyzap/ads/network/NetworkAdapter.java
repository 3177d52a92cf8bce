/*
 * Base class that network adapters extend: the host calls start once with its activity, the
 * network's settings and a scheduled executor, which are stored before the subclass hooks
 * onSettings and then onStart run. The abstract methods describe the network's units, permissions
 * and identity, and carry out fetches and shows through futures and AdResult. Each adapter owns
 * one FetchQueue, and reportEvent and reportFetchFailure write debug log lines prefixed with the
 * display name.
 */
package com.heyzap.ads.network;

import com.heyzap.ads.AdOptions;
import com.heyzap.ads.request.AdRequest;
import com.heyzap.common.concurrent.SettableFuture;
import com.heyzap.common.events.AdResult;
import com.heyzap.common.events.FetchResult;
import com.heyzap.internal.Constants.AdType;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Logger;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The base of a network's adapter. The host starts it with its activity, the network's settings
 * and an executor.
 */
public abstract class NetworkAdapter implements AdapterListener {
    protected ScheduledExecutorService executor;
    private ContextReference contextReference;
    private final FetchQueue fetchQueue = new FetchQueue();

    public void start(ContextReference contextReference, Map<String, String> settings, ScheduledExecutorService executor) {
        // The fields are set before the hooks, so onSettings and onStart can already use the
        // executor and getContextReference; before start, both are null.
        this.contextReference = contextReference;
        this.executor = executor;
        onSettings(settings);
        onStart();
    }

    /**
     * Reads the network's settings, before onStart.
     */
    protected abstract void onSettings(Map<String, String> settings);

    protected abstract void onStart();

    public abstract boolean isInterstitialVideo();

    public abstract Boolean isOnClasspath();

    public abstract SettableFuture<FetchResult> awaitAvailability(AdUnit unit);

    public abstract SettableFuture<FetchResult> fetch(Collection<AdUnit> units);

    public abstract boolean hasSelectableTypes(Collection<AdUnit> units);

    public abstract AdResult show(AdRequest request, AdOptions options);

    public abstract EnumSet<AdUnit> getAllAdUnits();

    public abstract EnumSet<AdUnit> getSupportedAdUnits();

    public abstract EnumSet<AdUnit> getAdUnitsForType(AdType type);

    public abstract List<String> getPermissions();

    public abstract List<String> getActivities();

    public abstract String getDisplayName();

    public abstract String getSdkVersion();

    public abstract String getNetworkKey();

    public abstract boolean isEnabledByDefault();

    public ContextReference getContextReference() {
        return contextReference;
    }

    public FetchQueue getFetchQueue() {
        return fetchQueue;
    }

    @Override
    public void reportEvent(String event) {
        // For example, display name AdColony and event initialized log as (AdColony) initialized,
        // which is the form the tests search the log for.
        Logger.debug(String.format("(%s) %s", getDisplayName(), event));
    }

    public void reportFetchFailure(AdUnit unit, String error) {
        Logger.debug(String.format("(%s) fetch of %s failed: %s", getDisplayName(), unit, error));
    }
}
