/*
 * Checks that an operation that times out and then finishes late does not make the dispatcher drop
 * operations queued after it. Three Effects operations are queued. The first never completes, the
 * test completes the second late, and the third counts its runs.
 */
package com.melsazo.here.model.ble;

import android.os.Looper;

import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Task;
import bolts.TaskCompletionSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HereBlePayloadDispatcherTest {
    @Test
    public void anOperationEndingAfterItsTimeoutDropsNoOther() {
        AppRunner.launch(SplashActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        HereBlePayloadDispatcher dispatcher = new HereBlePayloadDispatcher();
        TaskCompletionSource<Void> stuck = new TaskCompletionSource<>();
        TaskCompletionSource<Void> slow = new TaskCompletionSource<>();
        AtomicInteger ran = new AtomicInteger();
        // types whose queued operations are all kept
        dispatcher.queueOperation(new Operation(OperationType.Effects, stuck::getTask));
        dispatcher.queueOperation(new Operation(OperationType.Effects, slow::getTask));
        dispatcher.queueOperation(new Operation(OperationType.Effects, () -> {
            ran.incrementAndGet();
            return Task.forResult(null);
        }));
        // 11 s of main-looper time lets the first operation's timeout fire so the dispatcher moves
        // on to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // the first timed out; the second ends after that, and the third still runs
        slow.setResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The third operation must have run exactly once after the late completion.
        assertEquals(1, ran.get());
    }
}
