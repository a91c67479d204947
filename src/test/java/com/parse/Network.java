package com.parse;

import java.net.URL;

/**
 * The phone without network: while it is off, Parse's requests go to a closed port on this
 * machine and fail as they would with no connection, without the slow retries.
 */
public final class Network {
    private static URL server;

    public static void off() throws Exception {
        // Kept so on() can restore it. Calling off() twice in a row would keep the closed address
        // instead.
        server = ParseRESTCommand.server;
        // Nothing listens on this port here, so each connection fails at once.
        ParseRESTCommand.server = new URL("http://127.0.0.1:9/parse/");
        ParseRequest.setDefaultInitialRetryDelay(1);
    }

    /** Back on; each test starts with it on. */
    public static void on() {
        // Before any off(), server is null and this changes nothing.
        if (server != null) {
            ParseRESTCommand.server = server;
            ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
            // Tells the eventually queue the network is back.
            Parse.getEventuallyQueue().setConnected(true);
        }
    }
}
