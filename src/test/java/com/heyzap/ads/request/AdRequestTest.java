/*
 * Robolectric tests of AdRequest's expected behaviour: equality by unit and request tag, a
 * shrinking time limit that can be cut to zero, and delivery of a bound AdResult's events,
 * availability and dispatched events on the executor given to the request.
 */
package com.heyzap.ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.heyzap.common.events.AdError;
import com.heyzap.common.events.AdResult;
import com.heyzap.common.events.EventDispatcher;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    /**
     * setup() moves the activity through create, start and resume, so requests get a live
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void requestIsKeyedByUnitAndTag() {
        AdRequest untagged = new AdRequest(AdUnit.VIDEO, null, activity);
        AdRequest renew = new AdRequest(AdUnit.VIDEO, Constants.RENEW_TAG, null);
        // Neither setTag after construction nor a null activity may affect equality: renew must
        // still equal untagged, whose null tag reads as RENEW_TAG.
        renew.setTag("other");
        assertEquals(Constants.RENEW_TAG, untagged.getRequestTag());
        assertEquals(AdUnit.VIDEO, untagged.getAdUnit());
        assertEquals("", untagged.getPlacement());
        assertEquals(untagged, renew);
        assertEquals(untagged.hashCode(), renew.hashCode());
        assertNotEquals(untagged, new AdRequest(AdUnit.INCENTIVIZED, null, activity));
        assertNotEquals(untagged, new AdRequest(AdUnit.VIDEO, "menu", activity));
    }

    @Test
    public void requestTimesOutAfterItsLimit() throws Exception {
        AdRequest request = new AdRequest(AdUnit.VIDEO, null, activity);
        assertTrue(request.isStarted());
        assertFalse(request.isTimedOut());
        long remaining = request.getRemainingTimeMs();
        // The bound is this test's expectation of the default limit: a fresh request has more than
        // 0 and at most 1500 ms left.
        assertTrue(remaining > 0 && remaining <= 1500);
        Thread.sleep(20);
        assertTrue(request.getRemainingTimeMs() < remaining);
        // A zero limit is expected to expire at once and to clamp the remaining time at 0 rather
        // than let it go negative.
        request.setTimeoutMs(0);
        assertTrue(request.isTimedOut());
        assertEquals(0, request.getRemainingTimeMs());
    }

    @Test
    public void boundResultReachesListenersOnTheRequestsExecutor() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Captures the single worker thread so the event listener can tell where it ran.
        final Thread executorThread = executor.submit(new Callable<Thread>() {
            @Override
            public Thread call() {
                return Thread.currentThread();
            }
        }).get();
        AdRequest request = new AdRequest(AdUnit.INCENTIVIZED, null, activity, executor);
        AdResult result = new AdResult();
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Sent before binding and before any listener exists, so it can only arrive by replay.
        result.events.sendEvent(new AdError("started"));
        request.bindResult(result);
        request.addEventListener(new EventDispatcher.EventListener<AdError>() {
            @Override
            public void onEvent(AdError event) {
                seen.add(event + (Thread.currentThread() == executorThread ? "" : " off the executor"));
            }
        });
        request.addAvailabilityListener(new EventDispatcher.EventListener<Boolean>() {
            @Override
            public void onEvent(Boolean available) {
                seen.add("available " + available);
            }
        });
        result.events.sendEvent(AdError.SHOW_FAILED);
        result.availabilityEvents.sendEvent(true);
        request.dispatchEvent("clicked");
        Set<String> arrived = new HashSet<>();
        // Four polls with a timeout: a missing event adds null, and a delivery off the executor
        // gets a suffix, either of which fails the set comparison; a set is used because the two
        // dispatchers' events may interleave.
        for (int i = 0; i < 4; i++) {
            arrived.add(seen.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<>(Arrays.asList("started", "show_failed", "available true", "clicked")), arrived);
        executor.shutdown();
    }
}
