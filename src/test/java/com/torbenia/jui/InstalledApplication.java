package com.torbenia.jui;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a phone runs it: Android grants the normal permissions of the manifest at install,
 * before the app starts (Parse's eventually queue checks ACCESS_NETWORK_STATE when Parse starts);
 * Robolectric grants none by itself. robolectric.properties names this class. Each test starts with
 * the network on.
 */
public class InstalledApplication extends AnonimousApplication {
    @Override
    public void onCreate() {
        // Granted before super.onCreate, where Parse starts and checks them.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
        // Network's static state outlives a test, so this undoes an earlier off().
        com.parse.Network.on();
    }
}
