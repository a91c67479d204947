package com.torbenia.jui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parse answers on the main looper, which Robolectric pauses: the tests idle it, with the clock
 * going on as it does (delayed tasks come due), until what they wait for has come, for at most 30
 * seconds.
 */
public final class Wait {
    public interface Condition {
        boolean met() throws Exception;
    }

    public static void until(String what, Condition condition) throws Exception {
        // The deadline is 30 seconds of wall-clock time. Idling the looper moves its own clock,
        // which this deadline does not follow.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks that come due in the next 20 ms of looper time, so posted
            // callbacks land before the check.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            // An exception from the condition is not caught here: it ends the wait and fails the
            // test at once.
            if (condition.met()) {
                return;
            }
            // This is a real sleep, which gives background threads time to finish their network
            // work.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity's content holds a fragment of that type, and returns it. */
    public static <T extends Fragment> T fragment(final FragmentActivity activity, final Class<T> type) throws Exception {
        until(type.getSimpleName(), new Condition() {
            public boolean met() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content));
            }
        });
        // The lookup runs again because the condition keeps no result. The cast holds because the
        // wait has just seen a fragment of this type.
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }
}
