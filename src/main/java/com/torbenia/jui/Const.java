package com.torbenia.jui;

/**
 * Values shared across the app.
 */
public class Const {
    /**
     * The push channel every installation subscribes to; ParseMessenger sends on it.
     */
    public static final String GLOBAL_PUSH_CHANNEL = "global";
}
