package com.parse;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import bolts.Task;

/**
 * Parse Server refuses the app's pushes (they need the master key), so a test reads here what the
 * app sends: each push's data is recorded, then the push goes on to the server as before.
 */
public final class PushRecorder extends ParsePushController {
    /**
     * Shared by all tests and never cleared. Compare sizes before and after a step.
     */
    private static final List<JSONObject> SENT = new CopyOnWriteArrayList<>();
    private final ParsePushController sender;

    private PushRecorder(ParsePushController sender) {
        // Only sendInBackground is overridden, and it passes to the wrapped controller, so the
        // null here is not reached through it.
        super(null);
        this.sender = sender;
    }

    /** Records the pushes sent from now on; returns the data of those recorded so far. */
    @SuppressWarnings("unchecked")
    public static synchronized List<JSONObject> sent() throws Exception {
        ParsePushController current = ParseCorePlugins.getInstance().getPushController();
        // Installed once. Later calls see the recorder and return the same list.
        if (!(current instanceof PushRecorder)) {
            // The field is private, so reflection sets it. The name must match the library's
            // field.
            Field field = ParseCorePlugins.class.getDeclaredField("pushController");
            field.setAccessible(true);
            ((AtomicReference<ParsePushController>) field.get(ParseCorePlugins.getInstance())).set(new PushRecorder(current));
        }
        return SENT;
    }

    @Override
    public Task<Void> sendInBackground(ParsePush.State state, String sessionToken) {
        // Recorded before sending, so a push the server refuses still appears here.
        SENT.add(state.data());
        return sender.sendInBackground(state, sessionToken);
    }
}
