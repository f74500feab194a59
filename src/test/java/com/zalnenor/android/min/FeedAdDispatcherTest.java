/*
 * Feeds a FeedAdDispatcher an out-of-order series of calls for one placement and checks which of
 * them reach a listener added to its listeners list. The dispatcher lets through one load and one
 * closing call per cycle, and reset() starts a new cycle.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedAdDispatcherTest {

    @Test
    public void deliversOneLoadAndOneTerminalCallPerCycle() {
        // Each delivered callback is recorded as text, so both the order and the count of
        // deliveries are checked by the single assertion at the end.
        List<String> calls = new ArrayList<>();
        FeedAdDispatcher dispatcher = new FeedAdDispatcher();
        dispatcher.listeners.add(new FeedAdListener() {
            @Override
            public void onAdLoaded(String placementId) {
                calls.add("loaded " + placementId);
            }

            @Override
            public void onError(String placementId, FeedAdError error) {
                calls.add("error " + error.getErrorMessage());
            }

            @Override
            public void onOpened(String placementId) {
                calls.add("opened");
            }

            @Override
            public void onPlacementComplete(String placementId) {
                calls.add("complete");
            }
        });

        // Expected result, traced: this early onOpened is dropped. The first onAdLoaded passes and
        // the second is dropped. onOpened and the first onPlacementComplete pass. The late error
        // and the second completion are dropped. After reset() the error passes and the load that
        // follows it is dropped.
        dispatcher.onOpened("p");
        dispatcher.onAdLoaded("p");
        dispatcher.onAdLoaded("p");
        dispatcher.onOpened("p");
        dispatcher.onPlacementComplete("p");
        dispatcher.onError("p", new FeedAdError("late", null));
        dispatcher.onPlacementComplete("p");
        dispatcher.reset();
        dispatcher.onError("p", new FeedAdError("no fill", null));
        dispatcher.onAdLoaded("p");

        assertEquals(Arrays.asList("loaded p", "opened", "complete", "error no fill"), calls);
    }
}
