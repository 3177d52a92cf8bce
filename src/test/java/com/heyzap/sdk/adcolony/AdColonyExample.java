/*
 * Runs the host side once and prints what happens: it starts the adapter with example settings,
 * fetches INCENTIVIZED and INTERSTITIAL, then shows each and prints its availability and every
 * event the show reports. It asserts nothing; a fetch that fails or hangs surfaces only through
 * get.
 */
package com.heyzap.sdk.adcolony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.heyzap.ads.AdOptions;
import com.heyzap.ads.network.ContextReference;
import com.heyzap.ads.request.AdRequest;
import com.heyzap.common.events.AdError;
import com.heyzap.common.events.EventDispatcher;
import com.heyzap.internal.Constants.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part: starts the adapter, fetches its units and shows each. Robolectric is the
 * Android host. Run it with: mvn test -Dtest=AdColonyExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyExample {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured log, including the adapter's reportEvent lines, to standard
        // output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
        Map<String, String> settings = new HashMap<>();
        settings.put("app_id", "example-app");
        settings.put("video_zone_id", "example-video-zone");
        settings.put("v4vc_zone_id", "example-v4vc-zone");
        AdColonyAdapter adapter = new AdColonyAdapter();
        adapter.start(new ContextReference(activity), settings, executor);
        // The host's main looper runs what the SDK posts to it: here, its zones' availability.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits at most 30 seconds for both units; a timeout throws and ends the run.
        adapter.fetch(Arrays.asList(AdUnit.INCENTIVIZED, AdUnit.INTERSTITIAL)).get(30, TimeUnit.SECONDS);
        for (final AdUnit unit : Arrays.asList(AdUnit.INCENTIVIZED, AdUnit.INTERSTITIAL)) {
            System.out.println(unit + " fetched: " + adapter.awaitAvailability(unit).get().success);
            AdRequest request = new AdRequest(unit, null, activity);
            // The listener is attached after binding, so it relies on replay for events the show
            // sent first.
            request.bindResult(adapter.show(request, new AdOptions()));
            request.addEventListener(new EventDispatcher.EventListener<AdError>() {
                @Override
                public void onEvent(AdError event) {
                    System.out.println(unit + " event: " + event);
                }
            });
        }
        // shutdown refuses new tasks but lets already queued ones run.
        executor.shutdown();
    }
}
