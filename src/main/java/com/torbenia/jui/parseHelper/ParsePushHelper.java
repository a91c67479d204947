/*
 * Sends a notice to a user in two independent background steps. The first saves a PushStore
 * record, and the second looks up the user and pushes to their installation. The save is not
 * waited on, so the push can go out even if the record fails to save.
 */
package com.torbenia.jui.parseHelper;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;

public class ParsePushHelper {

    /**
     * Stores the notice as a ParsePushStore for that user, which SystemNotifyFragment lists, and
     * sends the message as a push to the user's installation.
     */
    public void sendPushToUser(String pUserId, final String pMessage, String pAdsText) {
        ParsePushStore store = new ParsePushStore();
        store.setPushUser(ParseObject.createWithoutData(User.class, pUserId));
        store.setPushText(pMessage);
        store.setPushStoreAdsText(pAdsText);
        store.saveInBackground();
        // The push is sent only when the lookup succeeds and the user has an installation;
        // otherwise nothing is sent and no error is reported.
        User.getUserQuery().getInBackground(pUserId, new GetCallback<User>() {
            @Override
            public void done(User user, ParseException e) {
                if (e == null && user.getInstallation() != null) {
                    ParsePush push = new ParsePush();
                    push.setQuery(ParseInstallation.getQuery().whereEqualTo("objectId", user.getInstallation().getObjectId()));
                    push.setMessage(pMessage);
                    push.sendInBackground();
                }
            }
        });
    }
}
