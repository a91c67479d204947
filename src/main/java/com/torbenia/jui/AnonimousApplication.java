/*
 * Sets up the app once per process, before any screen opens. It registers the Parse subclasses,
 * connects Parse to the app id and server taken from the string resources, prepares the preference
 * store and subscribes to the shared push channel.
 */
package com.torbenia.jui;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.pixplicity.easyprefs.library.Prefs;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.ParsePushStore;
import com.torbenia.jui.parseHelper.User;

/**
 * Registers the app's Parse classes, connects Parse to the server named in the settings and
 * subscribes this installation to the app's push channel.
 */
public class AnonimousApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The subclasses are registered before Parse.initialize, as the Parse SDK expects, so
        // queries return Ads, User and the others rather than plain ParseObjects.
        ParseObject.registerSubclass(Ads.class);
        ParseObject.registerSubclass(Conversation.class);
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(ParsePushStore.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        Prefs.initPrefs(this);
        ParsePush.subscribeInBackground(Const.GLOBAL_PUSH_CHANNEL);
    }
}
