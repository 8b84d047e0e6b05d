/*
 * Checks the qos Timer's restart rules on the main looper's clock: a pause and start half a second
 * before a tick, and a start called while the timer is already running.
 */
package com.garlavo.android.tracker.qos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private final AtomicInteger mTicks = new AtomicInteger();

    private Timer startEvery30Seconds() {
        final Timer timer = new Timer(new Timer.EventsListener() {
            @Override
            public void onTimer() {
                mTicks.incrementAndGet();
            }
        });
        timer.scheduleAtFixedRate(30);
        timer.start();
        ShadowLooper.idleMainLooper();
        return timer;
    }

    @Test
    public void startAfterAPauseJustBeforeATickTicksAgain() {
        final Timer timer = startEvery30Seconds();
        // The pause comes 0.5 s before the 30 s tick; after starting again and running 1 s more,
        // the count must be 2.
        ShadowLooper.idleMainLooper(29500, TimeUnit.MILLISECONDS);
        timer.pause();
        timer.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, mTicks.get());
    }

    @Test
    public void startWhileRunningKeepsThePeriod() {
        final Timer timer = startEvery30Seconds();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // A second start at 10 s must not shift the schedule: at 30 s in all the count is 2, as it
        // would be without that call.
        timer.start();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(2, mTicks.get());
    }
}
