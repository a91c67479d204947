package com.torbenia.jui.parseHelper;

public class ParsePushHelper {

    /**
     * The body is empty, so calling this sends nothing.
     */
    public void sendPushToUser(String pMessage, String pUserId, String pChannelName) {
    }
}
