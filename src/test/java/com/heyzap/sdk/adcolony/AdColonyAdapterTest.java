/*
 * Starts a fresh AdColonyAdapter before each test with three settings and a two-thread scheduled
 * pool, then checks its start-up log lines, fetch completion, shows with their event names, a
 * refetch after a show, and its unit descriptions. show binds an AdResult to a request and
 * collects event names, and log runs pending main-looper work first.
 */
package com.heyzap.sdk.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.heyzap.ads.AdOptions;
import com.heyzap.ads.network.ContextReference;
import com.heyzap.ads.request.AdRequest;
import com.heyzap.common.concurrent.SettableFuture;
import com.heyzap.common.events.AdError;
import com.heyzap.common.events.EventDispatcher;
import com.heyzap.common.events.FetchResult;
import com.heyzap.internal.Constants.AdType;
import com.heyzap.internal.Constants.AdUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The adapter started as a host starts it, on the SDK's stand-in and the adapter's own delays.
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {
    /**
     * Two threads for the adapter's scheduled work; shutdownNow after each test cancels waits that
     * are still pending.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final AdColonyAdapter adapter = new AdColonyAdapter();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> settings = new HashMap<>();
        settings.put("app_id", "app");
        settings.put("video_zone_id", "video-zone");
        settings.put("v4vc_zone_id", "v4vc-zone");
        // start stores the context and executor and then runs onSettings and onStart, so the
        // adapter is configured before any test body runs.
        adapter.start(new ContextReference(activity), settings, executor);
    }

    @After
    public void stop() {
        executor.shutdownNow();
    }

    private void fetchBoth() throws Exception {
        // Both units are fetched together; the 30-second bound makes a hung fetch fail the test
        // with a timeout.
        adapter.fetch(Arrays.asList(AdUnit.INCENTIVIZED, AdUnit.INTERSTITIAL)).get(30, TimeUnit.SECONDS);
    }

    private List<String> show(AdUnit unit) {
        AdRequest request = new AdRequest(unit, null, activity);
        final List<String> events = new ArrayList<>();
        // The listener is added after binding, so events the show sends before that reach it only
        // if they are replayed, as AdRequestTest expects.
        request.bindResult(adapter.show(request, new AdOptions()));
        request.addEventListener(new EventDispatcher.EventListener<AdError>() {
            @Override
            public void onEvent(AdError event) {
                events.add(event.toString());
            }
        });
        return events;
    }

    private String log() {
        // Running the main looper's queue first delivers availability callbacks posted there, such
        // as those the stub posts from configure.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogs().toString();
    }

    @Test
    public void startConfiguresTheZonesAndReportsEachAsItsUnit() {
        // The expected lines follow reportEvent's format: display name in parentheses, then the
        // event.
        assertTrue(log().contains("(AdColony) initialized"));
        assertTrue(log().contains("(AdColony) available: INCENTIVIZED"));
        assertTrue(log().contains("(AdColony) available: VIDEO"));
    }

    @Test
    public void fetchResolvesOnceEveryUnitIsReady() throws Exception {
        fetchBoth();
        assertTrue(adapter.awaitAvailability(AdUnit.INCENTIVIZED).get().success);
        assertTrue(adapter.awaitAvailability(AdUnit.INTERSTITIAL).get().success);
    }

    @Test
    public void showPlaysTheAdsAndRewardsTheIncentivizedOne() throws Exception {
        // Before any fetch, a show is expected to fail at once with the single show_failed event.
        assertEquals(Arrays.asList("show_failed"), show(AdUnit.INCENTIVIZED));
        fetchBoth();
        assertEquals(Arrays.asList("started", "completed", "reward_granted"), show(AdUnit.INCENTIVIZED));
        assertEquals(Arrays.asList("started", "completed"), show(AdUnit.INTERSTITIAL));
    }

    @Test
    public void awaitAvailabilityFetchesAgainAfterAShow() throws Exception {
        fetchBoth();
        show(AdUnit.INTERSTITIAL);
        SettableFuture<FetchResult> refetch = adapter.awaitAvailability(AdUnit.INTERSTITIAL);
        // After a show, the future is expected to be pending, then to succeed within 30 seconds,
        // after which VIDEO can show.
        assertFalse(refetch.isDone());
        assertTrue(refetch.get(30, TimeUnit.SECONDS).success);
        assertEquals(Arrays.asList("started", "completed"), show(AdUnit.VIDEO));
    }

    @Test
    public void describesItsUnitsAndSkipsUnsupportedOnes() {
        assertEquals(EnumSet.of(AdUnit.INTERSTITIAL, AdUnit.VIDEO), adapter.getAdUnitsForType(AdType.VIDEO));
        assertTrue(adapter.getAdUnitsForType(AdType.BANNER).isEmpty());
        assertTrue(adapter.isInterstitialVideo());
        assertTrue(adapter.isOnClasspath());
        // BANNER has no units for its type, and its fetch is expected to be complete immediately.
        assertTrue(adapter.fetch(Arrays.asList(AdUnit.BANNER)).isDone());
    }
}
