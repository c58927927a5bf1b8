/*
 * Exercises the static Switch registry directly, with no broker: a waiter registered by on() must
 * receive the value passed to off(), and off() must fail when nobody is waiting.
 */
package com.meldavo.jms.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;

class SwitchTest {

    @Test
    void offDeliversToTheWaiterAndGetDataHandsItOutOnce() throws Exception {
        new Thread(() -> {
            // off returns false until on has registered the id, so the thread retries every 10 ms.
            while (!Switch.off("id", "result")) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
            }
        }).start();

        assertTrue(Switch.on("id", 10, TimeUnit.SECONDS));
        assertEquals("result", Switch.getData("id"));
        // The second read is null: getData hands a result out only once.
        assertNull(Switch.getData("id"));
    }

    @Test
    void nobodyWaitingOrTimedOutMakesOffAndOnFail() throws Exception {
        assertFalse(Switch.off("unknown", "result"));
        // With no off call, on gives up after 50 ms and returns false.
        assertFalse(Switch.on("late", 50, TimeUnit.MILLISECONDS));
        // After that timeout, the id no longer has a waiter.
        assertFalse(Switch.off("late", "result"));
        assertNull(Switch.getData("late"));
    }
}
