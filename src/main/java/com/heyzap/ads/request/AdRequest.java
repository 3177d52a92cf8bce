/*
 * Holds one ad request: its RequestType key (ad unit plus tag), a timeout window counted from
 * construction, the activity, executor and listeners. A network's AdResult is attached through
 * bindResult, which forwards its error events, availability events and two readiness futures into
 * this request's own dispatchers and futures, so listeners registered here hear them on the
 * request's executor. Equality and hashing use only the RequestType, so requests for the same unit
 * and tag are equal even with different activities, timeouts or listeners.
 */
package com.heyzap.ads.request;

import android.app.Activity;

import com.heyzap.common.concurrent.Futures;
import com.heyzap.common.concurrent.SettableFuture;
import com.heyzap.common.events.AdError;
import com.heyzap.common.events.AdResult;
import com.heyzap.common.events.EventDispatcher;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.SdkUtils;
import com.heyzap.sdk.ads.AdListeners;
import com.heyzap.sdk.ads.AdStatusListeners;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class AdRequest {
    /**
     * Value key for a request. getTag substitutes RENEW_TAG for a null tag, but equals and
     * hashCode compare the raw field, so a null-tag key and a RENEW_TAG key return the same getTag
     * yet are unequal.
     */
    public static class RequestType {
        public final AdUnit adUnit;
        public final String tag;

        @Override
        public String toString() {
            return String.format("RequestType<adUnit: %s,tag: %s>", adUnit, tag);
        }

        public RequestType(AdUnit adUnit, String tag) {
            this.adUnit = adUnit;
            this.tag = tag;
        }

        public String getTag() {
            return tag == null ? Constants.RENEW_TAG : tag;
        }

        public AdUnit getAdUnit() {
            return adUnit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RequestType that = (RequestType) o;

            if (adUnit != that.adUnit) return false;
            return tag != null ? tag.equals(that.tag) : that.tag == null;

        }

        @Override
        public int hashCode() {
            // A null unit or tag counts as 0, and the unit hash is multiplied by 31 before the tag
            // hash is added.
            int result = adUnit != null ? adUnit.hashCode() : 0;
            result = 31 * result + (tag != null ? tag.hashCode() : 0);
            return result;
        }
    }

    /**
     * Separate from the RequestType tag: getTag returns this field, while getRequestTag returns
     * the key's tag.
     */
    private String tag;
    private final Integer defaultTimeoutMs = 1500;
    /**
     * Starts at 1500 ms until setTimeoutMs replaces it.
     */
    private Integer timeoutMs = defaultTimeoutMs;
    private long startTimeMillis = 0;
    private Activity activity;
    private final EventDispatcher<AdError> events = EventDispatcher.create();
    private final EventDispatcher<Boolean> availabilityEvents = EventDispatcher.create();
    private final SettableFuture<Boolean> interstitialReady = SettableFuture.create();
    private final SettableFuture<Boolean> incentivizedReady = SettableFuture.create();

    private RequestType requestType;
    private String placement;
    private ExecutorService executor;

    private AdListeners.FetchListener fetchListener;

    private AdStatusListeners.StatusListener showListener;

    public AdRequest(RequestType requestType, Activity activity, ExecutorService executorService) {
        this.requestType = requestType;
        this.activity = activity;
        this.executor = executorService;
        // The clock starts at construction, so isStarted is true from here on and
        // getRemainingTimeMs counts down from now.
        this.startTimeMillis = System.currentTimeMillis();
        this.placement = "";
    }

    public AdRequest(AdUnit adUnit, String tag, Activity activity, ExecutorService executorService) {
        // A null tag becomes RENEW_TAG before the key is built, so keys made here never hold a
        // null tag.
        this(new RequestType(adUnit, tag == null ? Constants.RENEW_TAG : tag), activity, executorService);
    }

    public AdRequest(AdUnit adUnit, String tag, Activity activity) {
        // Leaves the executor null. addEventListener, addAvailabilityListener and bindResult pass
        // whatever executor is set when they are called, so setExecutor must come before them.
        this(adUnit, tag, activity, null);
    }

    public AdUnit getAdUnit() {
        return getRequestType().getAdUnit();
    }

    public String getPlacement() {
        return placement;
    }

    public String getRequestTag() {
        return getRequestType().getTag();
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setTimeoutMs(int max) {
        this.timeoutMs = max;
    }

    public Boolean isTimedOut() {
        if (isStarted()) {
            // Decided by SdkUtils.isExpired from the start time and the current timeout; an
            // unstarted request is never timed out.
            return SdkUtils.isExpired(startTimeMillis, timeoutMs);
        }
        return false;
    }

    public Boolean isStarted() {
        return startTimeMillis > 0;
    }

    public long getRemainingTimeMs() {
        long passed = System.currentTimeMillis() - startTimeMillis;
        // Example: with timeout 1500 and 400 ms passed this gives 1100; after 2000 ms it gives
        // max(0, -500) = 0.
        return Math.max(0, timeoutMs - passed);
    }

    public void bindResult(AdResult result) {
        // Ties the network's result to this request, so listeners added here get the network's
        // events on this request's executor.
        EventDispatcher.pipe(result.events, this.events, this.executor);
        EventDispatcher.pipe(result.availabilityEvents, this.availabilityEvents, this.executor);
        Futures.forward(result.interstitialReady, this.interstitialReady, this.executor);
        Futures.forward(result.incentivizedReady, this.incentivizedReady, this.executor);
    }

    public void dispatchEvent(String event) {
        // Wraps the string in an AdError and sends it through the same dispatcher the bound result
        // feeds.
        this.events.sendEvent(new AdError(event));
    }

    public void addEventListener(EventDispatcher.EventListener<AdError> listener) {
        this.events.addListener(listener, this.executor);
    }

    public void addAvailabilityListener(EventDispatcher.EventListener<Boolean> listener) {
        this.availabilityEvents.addListener(listener, this.executor);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdRequest that = (AdRequest) o;
        return Objects.equals(that.getRequestType(), getRequestType());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only the request type.
        return getRequestType().hashCode();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public AdListeners.FetchListener getFetchListener() {
        return fetchListener;
    }

    public void setFetchListener(AdListeners.FetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    public AdStatusListeners.StatusListener getShowListener() {
        return showListener;
    }

    public void setShowListener(AdStatusListeners.StatusListener showListener) {
        this.showListener = showListener;
    }
}
