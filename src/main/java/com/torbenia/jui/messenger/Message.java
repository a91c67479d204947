/*
 * Stores one chat message as a Parse object of class "MessageParse": sender and receiver users,
 * text, an optional image, a read flag, and links to an Ads and a Conversation. Setters put values
 * under column keys, and getters read them back by the same keys. getTimeInfo and getTime format
 * the creation date, falling back to just hour and minute when isToday finds the same day.
 */
package com.torbenia.jui.messenger;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@ParseClassName("MessageParse")
public class Message extends ParseObject {

    /**
     * Setters and getters both use these keys, so changing one changes the column read and
     * written.
     */
    public static String COL_USER_FROM = "fromUserParse";
    public static String COL_USER_TO = "toUserParse";
    public static String COL_IMAGE = "image";
    public static String COL_ADS = "ads";
    public static String COL_CONVERSATION = "conversation";

    public void   setRead(boolean isRead){
        put("read",isRead);
    }
    public static ParseQuery<Message> getParseMessageQuery() {
        return ParseQuery.getQuery(Message.class);
    }
    public void setFrom(User from) {
        put(COL_USER_FROM, from);
    }
    public void setTo(User to) {
        put(COL_USER_TO, to);
    }
    public void setText(String text){
        put("text",text);
    }
    public void   setImage(ParseFile image){
        put(COL_IMAGE,image);
    }

    public void setConv(Conversation conv){
        put(COL_CONVERSATION,conv);
    }
    public void setColAds(Ads ads){
        put(COL_ADS,ads);
    }

    /**
     * A sender must be set, because the pointer is dereferenced directly.
     */
    public String getUserFromId(){
        User user =(User)this.get(COL_USER_FROM);
        return user.getObjectId();
    }
    public String getUserToId(){
        User user =(User)this.get(COL_USER_TO);
        return user.getObjectId();
    }
    public String getText(){
        return this.getString("text");
    }
    public User getUserTo() {
        return (User)(getParseObject(COL_USER_TO));
    }
    public User getUserFrom() {
        return (User)getParseObject(COL_USER_FROM);
    }
    public Ads  getMsgAds() {
        return (Ads)getParseObject(COL_ADS);
    }
    public Conversation getConversation(){
        return (Conversation)getParseObject(COL_CONVERSATION);
    }
    public String getTimeInfo() {
        // getCreatedAt is set by Parse on save, so these time methods are meant for saved
        // messages.
        Date date = getCreatedAt();
        // For example, a message from another day reads like "05-Mar, 14:30", and one from today
        // reads "14:30".
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM, HH:mm");
        if (isToday(date)) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        return timeFormat.format(date);
    }
    public String getMessageImageUrl() {
        // Gives an empty string rather than null when the message has no image.
        String image = "";
        if (getParseFile(COL_IMAGE) != null) {
            image = getParseFile(COL_IMAGE).getUrl();
        }
        return image;
    }
    public String getTime() {
        Date date = getCreatedAt();
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM");
        if (isToday(date)) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        return timeFormat.format(date);
    }
    public boolean isToday(Date date){
        Date today = Calendar.getInstance().getTime();
        // Two dates count as the same day when their day, month and two-digit year match in the
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
        return TextUtils.equals(simpleDateFormat.format(today),simpleDateFormat.format(date));
    }


}
