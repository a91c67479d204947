package com.torbenia.jui;

import android.os.Looper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parse answers on the main looper, which Robolectric pauses: the tests idle it until what they
 * wait for has come, for at most 30 seconds.
 */
public final class Wait {
    public interface Condition {
        boolean met() throws Exception;
    }

    public static void until(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
