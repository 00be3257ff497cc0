/*
 * Checks TimerRefresh on the main looper's virtual clock: startTimer runs the callback at once and
 * then every span. A second start while running is ignored, a negative span acts as one second,
 * and stopTimer halts further calls.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimerRefreshTest {
    private final int[] updates = {0};
    private final TimerRefresh timer = new TimerRefresh(() -> updates[0]++);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    private int after(long ms) {
        looper.idleFor(Duration.ofMillis(ms));
        return updates[0];
    }

    @Test
    public void updatesAtOnceThenEverySpanUntilStopped() {
        timer.startTimer(100);
        assertEquals(1, after(0));
        // With a 100 ms span, 250 ms covers the runs at 100 and 200, which added to the first call
        // gives 3.
        assertEquals(3, after(250));
        timer.stopTimer();
        assertEquals(3, after(1000));
    }

    @Test
    public void secondStartIgnoredNegativeSpanIsOneSecond() {
        timer.startTimer(-5);
        // A span of -5 becomes 1000 ms, so 999 ms pass with only the immediate call.
        assertEquals(1, after(999));
        // This start is ignored because the timer is running, so the next call still waits for the
        // 1000 ms span, which after(1) reaches.
        timer.startTimer(10);
        assertEquals(1, after(0));
        assertEquals(2, after(1));
        timer.stopTimer();
        // After a stop, a new 10 ms start calls at once (3) and again 10 ms later (4).
        timer.startTimer(10);
        assertEquals(4, after(10));
    }
}
