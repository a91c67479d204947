/*
 * Builds and sends Message objects for one conversation between two users about one ad, with the
 * participants, ad and conversation fixed when it is built. Each SendMessage overload sets the
 * sender, recipient, text, unread flag and conversation, starts a background save, and then, if
 * the recipient has an installation, sends a push to that one installation on the global channel.
 * The overloads differ in whether the ad and an image are attached, which callback hears the save
 * result, and whether the push is plain text or a JSON payload. SendMessageDel sends only a push.
 */
package com.torbenia.jui.messenger;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.torbenia.jui.Const;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.AnonimousParsePushReceiver;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMessenger {

    /**
     * Set once by the constructor; the overloads read userTo's installation and the ad's id
     * without null checks.
     */
    private User userTo;
    private User userFrom;
    private Ads ads;
    private Conversation conversation;

    public ParseMessenger(User userTo, User userFrom, Ads ads, Conversation conversation) {
        this.userTo = userTo;
        this.userFrom = userFrom;
        this.ads = ads;
        this.conversation = conversation;
    }

    /**
     * No ad is attached, so messages from this overload do not match the ad-filtered query in
     * MessengerActivity. If the recipient has no installation, no push is sent.
     */
    public Message SendMessage(String text){
        Message message = new Message();
        message.setFrom(userFrom);
        message.setTo(userTo);
        message.setText(text);
        message.setRead(false);
        message.setConv(conversation);
        message.saveInBackground(new SaveMessageCallback());
        // The save has already started by this point, so a missing installation drops only the
        // push.
        if(userTo.getInstallation() == null) return message;
        // Matching on the installation's objectId sends the push to exactly one device.
        ParseQuery pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("objectId", userTo.getInstallation().getObjectId());
        ParsePush push = new ParsePush();
        push.setChannel(Const.GLOBAL_PUSH_CHANNEL);
        push.setQuery(pushQuery);
        push.setMessage(text);
        push.sendInBackground();
        return message;
    }

    /**
     * True when the message's sender id equals the current sender's id; it needs the sender to
     * have an object id.
     */
    public boolean isMessageFrom(Message message){
        return getUserFromId().equals(message.getUserFromId());
    }

    public String getUserToId(){
        return userTo.getObjectId();
    }

    public String getUserFromId(){
        return userFrom.getObjectId();
    }

    /**
     * Logs failures only, so callers of the overloads that use it are never told whether the save
     * failed.
     */
    private class SaveMessageCallback implements SaveCallback {

        @Override
        public void done(ParseException e) {
            if (e != null) {
                Log.d("myapp", e.toString());
            }
        }
    }


    /**
     * Attaches the ad, so these messages match MessengerActivity's query; save errors are only
     * logged, and only the push result reaches sendPush.
     */
    public void SendMessage(String text, SendCallback sendPush) {
        Message message = new Message();
        message.setFrom(userFrom);
        message.setTo(userTo);
        message.setText(text);
        message.setRead(false);
        message.setColAds(ads);
        message.setConv(conversation);
        message.saveInBackground(new SaveMessageCallback());
        if(userTo.getInstallation() == null) return;
        ParseQuery pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("objectId", userTo.getInstallation().getObjectId());
        ParsePush push = new ParsePush();
        push.setChannel(Const.GLOBAL_PUSH_CHANNEL);
        push.setQuery(pushQuery);
        push.setMessage(text);
        push.sendInBackground(sendPush);

    }

    /**
     * The message is saved with the caller's callback. The push carries a JSON payload of type "0",
     * the sender's id and the ad's id in place of a plain alert. A JSON error, or a recipient with
     * no installation, skips the push, but the save has already started.
     */
    public Message SendMessage(String text, SaveCallback saveMessageCallback, SendCallback sendPush) {
        Message message = new Message();
        message.setFrom(userFrom);
        message.setTo(userTo);
        message.setText(text);
        message.setRead(false);
        message.setColAds(ads);
        message.setConv(conversation);
        message.saveInBackground(saveMessageCallback);
        if(userTo.getInstallation() == null) return message;
        ParseQuery pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("objectId", userTo.getInstallation().getObjectId());
        ParsePush push = new ParsePush();
        try {
            // "alert" carries the text for the notification, while type, userId and the ad id let
            // the receiving side tell which chat to refresh.
            JSONObject pushJson = new JSONObject();
            pushJson.put("alert", text);
            pushJson.put("type", String.valueOf(AnonimousParsePushReceiver.PUSH_TYPE_MESSAGE));
            pushJson.put("userId", userFrom.getObjectId());
            pushJson.put(AnonimousParsePushReceiver.AD_ID_KEY, ads.getObjectId());
            push.setData(pushJson);
            push.setChannel(Const.GLOBAL_PUSH_CHANNEL);
            push.setQuery(pushQuery);
            push.sendInBackground(sendPush);
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println(e.getLocalizedMessage());
        }
        return message;
    }
    // SEND IMAGE pushType
    public Message SendMessage(String text, ParseFile image,SaveCallback uploadFile, SendCallback sendPush) {

        Message message = new Message();
        message.setFrom(userFrom);
        message.setTo(userTo);
        message.setText(text);
        // The file is attached to the message as it is, so the background save here is what stores
        // it with the message.
        if(image != null) {
                message.setImage(image);
        }
        message.setRead(false);
        message.setColAds(ads);
        message.setConv(conversation);
        message.saveInBackground(uploadFile);
        if(userTo.getInstallation() == null) return message;
        ParseQuery pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("objectId", userTo.getInstallation().getObjectId());
        ParsePush push = new ParsePush();
        try {
            JSONObject pushJson = new JSONObject();
            pushJson.put("alert", text);
            pushJson.put("type", String.valueOf(AnonimousParsePushReceiver.PUSH_TYPE_MESSAGE));
            pushJson.put("userId", userFrom.getObjectId());
            pushJson.put(AnonimousParsePushReceiver.AD_ID_KEY, ads.getObjectId());
            push.setData(pushJson);
            push.setChannel(Const.GLOBAL_PUSH_CHANNEL);
            push.setQuery(pushQuery);
            push.sendInBackground(sendPush);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
    // Sends only a push of type 3; the returned message is not saved. A recipient with no
    // installation gets none, and sendPush hears at once that there is nothing to send.
    public Message SendMessageDel(String text, SaveCallback saveMessageCallback, SendCallback sendPush) {
        // This message is never filled in or saved; it is returned only so the signature matches
        // the send overloads.
        Message message = new Message();
        if (userTo.getInstallation() == null) {
            sendPush.done(null);
            return message;
        }
        ParseQuery pushQuery = ParseInstallation.getQuery();
        pushQuery.whereEqualTo("objectId", userTo.getInstallation().getObjectId());
        ParsePush push = new ParsePush();
        try {
            JSONObject pushJson = new JSONObject();
            pushJson.put("alert", text);
            // Uses PUSH_TYPE_SEEING rather than PUSH_TYPE_MESSAGE, so the receiver can handle it
            // apart from chat messages.
            pushJson.put("type", String.valueOf(AnonimousParsePushReceiver.PUSH_TYPE_SEEING));
            pushJson.put("userId", userFrom.getObjectId());
            pushJson.put(AnonimousParsePushReceiver.AD_ID_KEY, ads.getObjectId());
            push.setData(pushJson);
            push.setChannel(Const.GLOBAL_PUSH_CHANNEL);
            push.setQuery(pushQuery);
            push.sendInBackground(sendPush);
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println(e.getLocalizedMessage());
        }
        return message;
    }
}
