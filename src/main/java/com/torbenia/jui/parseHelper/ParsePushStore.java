/*
 * Maps a Parse PushStore row holding a notice's text, the related ad's text and a user pointer.
 * Each is read and written under the static keys, and getPushStoreQuery starts a typed query.
 */
package com.torbenia.jui.parseHelper;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("PushStore")
public class ParsePushStore extends ParseObject{
	public static String PUSH_STORE_ADS_TEXT = "ads_text";
	public static String PUSH_STORE_FROM_USER = "fron_user";
	public static String PUSH_STORE_TEXT = "text";
	
	public static ParseQuery<ParsePushStore> getPushStoreQuery(){
		return ParseQuery.getQuery(ParsePushStore.class);
	}
	
	public void setPushText(String text){
		this.put(PUSH_STORE_TEXT, text);
	}
	
	public String getPushStoreText(){
		return this.getString(PUSH_STORE_TEXT);
	}
	
	public void setPushUser(User user){
		this.put(PUSH_STORE_FROM_USER, user);
	}
	
	/**
	 * Unless the query included the user, the returned object has only its objectId filled in.
	 */
	public ParseUser getPushUser(){
		return (PUSH_STORE_FROM_USER != null) ?  this.getParseUser(PUSH_STORE_FROM_USER) : null;
	}
	
	public String getPushStoreAdsText(){
		return this.getString(PUSH_STORE_ADS_TEXT);
	}
	
	public void setPushStoreAdsText(String text){
		this.put(PUSH_STORE_ADS_TEXT, text);
	}
}
