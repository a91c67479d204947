/*
 * Maps a Parse "Ads" row to typed accessors. Each setter puts a value under one of the static key
 * strings and each getter reads it back, so these keys must match the server's column names. Some
 * getters turn absent values into defaults: the text becomes "<not>", and looking and lookingFor
 * become 0. getAdsQuery starts queries typed to this class.
 */
package com.torbenia.jui.parseHelper;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * The class name given here must match the server-side class, or reads and writes go to a
 * different table.
 */
@ParseClassName("Ads")
public class Ads extends ParseObject {
	public static String ADS_TEXT = "textMessage";
	public static String ADS_USER_SEX = "user_sex";
	public static String ADS_USER_AGE = "user_age";
	public static String ADS_USER_NAME = "user_name";
	public static String ADS_LOCATION = "location";
	public static String ADS_LOOKING = "looking";
	public static String ADS_FOR = "lookingFor";
	public static String ADS_USER = "user";
	public static String ADS_APPROVE = "approve";
	
	
	public void setAdsText(String text) {
		this.put(ADS_TEXT, text);
	}

	public String getAdsText() {
		String text = this.getString(ADS_TEXT);
		return (text != null) ? text : "<not>";
	}

	
	public void setAdsUserSex(int sex){
		this.put(ADS_USER_SEX, sex);
	}
	
	/**
	 * ParseObject.getInt yields 0 when the field is absent, so an unset sex reads the same as a
	 * stored 0.
	 */
	public Integer getAdsUserSex(){
		return this.getInt(ADS_USER_SEX);
	}
	
	public void setAdsUserAge(int age){
		this.put(ADS_USER_AGE, age);
	}
	
	public Integer getAdsUserAge(){
		return this.getInt(ADS_USER_AGE);
	}
	
	public void setAdsUserName(String text) {
		this.put(ADS_USER_NAME, text);
	}

	public String getAdsUserName() {
		return this.getString(ADS_USER_NAME);
	}
	
	public void setAdsLocation(ParseGeoPoint geo) {
		this.put(ADS_LOCATION, geo);
	}

	public ParseGeoPoint getAdsLocation() {
		return this.getParseGeoPoint(ADS_LOCATION);
	}
	
	public void setAdsLooking(int looking) {
		this.put(ADS_LOOKING, looking);
	}

	public Integer getAdsLooking() {
		// getNumber is checked before getInt to tell a missing value from a stored one, although
		// both paths end up returning 0 for a missing field.
		if(this.getNumber(ADS_LOOKING) == null){
			return 0;
		}
		return this.getInt(ADS_LOOKING);
	}
	
	public void setAdsFor(int lookingFor){
		this.put(ADS_FOR, lookingFor);
	}
	
	public Integer getAdsFor(){
		if(this.getNumber(ADS_FOR) == null){
			return 0;
		}
		return this.getInt(ADS_FOR);
	}
	
	public void setAdsUser(User user){
		this.put(ADS_USER, user);
	}
	
	public ParseUser getAdsUser(){
		return (ADS_USER != null) ? this.getParseUser(ADS_USER) : null;
	}
	
	public static ParseQuery<Ads> getAdsQuery(){
		return ParseQuery.getQuery(Ads.class);
	}
	
	public void setAdsApprove(int approve){
		this.put(ADS_APPROVE, approve);
	}
	
	/**
	 * Returns a primitive int, unlike the other number getters' Integer; an unset field reads as
	 * 0.
	 */
	public int getAdsApprove(){
		return this.getInt(ADS_APPROVE);
	}
}
