package com.torbenia.jui.settings;

/**
 * Switches shared by the screens that implement it.
 */
public interface Settings {
    /**
     * True: the ads list shows only ads within 100 km of the phone.
     */
    boolean LOCATION = true;
}
