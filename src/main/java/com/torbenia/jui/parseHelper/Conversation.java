/*
 * Maps a Parse Conversation row linking a sending user and a receiving user to an ad. It also
 * keeps the ad's text and the last message as plain strings. Each accessor reads or writes one
 * column named by a static key, and getParseConversation starts a typed query.
 */
package com.torbenia.jui.parseHelper;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Conversation")
public class Conversation extends ParseObject {
	public static String CON_USER_FROM = "user_from";
	public static String CON_USER_TO = "user_to";
	public static String CON_ADS = "ads";
	public static String CON_TEXT_ADS = "text_ads";
	public static String CON_LAST_MESSAGE = "last_message";
	
	public static ParseQuery<Conversation> getParseConversation(){
		return new ParseQuery<Conversation>(Conversation.class);
	}
	
	public void setUserFrom(User user){
		this.put(CON_USER_FROM, user);
	}
	
	public User getUserFrom(){
		return (User) this.getParseUser(CON_USER_FROM);
	}
	
	public void setUserTo(User user){
		this.put(CON_USER_TO, user);
	}
	
	public User getUserTo(){
		return (User) this.getParseUser(CON_USER_TO);
	}
	
	public void setAds(Ads ads){
		this.put(CON_ADS, ads);
	}
	
	/**
	 * Unless the query included the ad or it was fetched, the returned Ads holds only its
	 * objectId.
	 */
	public Ads getAds(){
		return (Ads) this.getParseObject(CON_ADS);
	}
	
	public void setTextAds(String text){
		this.put(CON_TEXT_ADS, text);
	}
	
	public String getTextAds(){
		return this.getString(CON_TEXT_ADS);
	}
	
	public void setLastMessage(String text){
		this.put(CON_LAST_MESSAGE, text);
	}
	
	public String getLastMessage(){
		return this.getString(CON_LAST_MESSAGE);
	}
}
