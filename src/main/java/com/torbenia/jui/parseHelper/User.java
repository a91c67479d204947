/*
 * Typed accessors over the _User class, keyed by the static field names. Number getters return 0
 * for absent values, and string getters return fixed placeholder text, so none of these give null;
 * the geo point and installation can still be null. Equality and hashing use objectId, so
 * separately fetched copies of a user compare equal when their ids match.
 */
package com.torbenia.jui.parseHelper;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("_User")
public class User extends ParseUser {
	public static final String USER_OBJECTID = "objectId";
	public static final String USER_NICKNAME = "nickname";
	public static final String USER_NAME = "username";
	public static final String USER_CITY = "city";
	public static final String USER_AGE = "age";
	public static final String USER_SEX = "sex";
	public static final String USER_POSITION = "position";
	public static final String USER_LOOKING = "looking";
	public static final String USER_LOOKING_FOR = "lookingFor";
	public static final String USER_INSTALLATION = "installation";

	public boolean equals(Object o) {
		// TextUtils.equals treats two null ids as equal, so two unsaved users compare equal.
		if (TextUtils.equals(this.getObjectId(), ((User) o).getObjectId())) {
			return true;
		}
		return false;
	}
	
	public int hashCode(){
		// Matches equals: users with the same objectId get the same hash.
		return this.getObjectId().hashCode();
	}

	/**
	 * Overrides ParseUser.getUsername to read the username column directly and return
	 * "<undefined>" instead of null.
	 */
	public String getUsername() {
		String name = this.getString(USER_NAME);
		return (name != null) ? name : "<undefined>";
	}

	public void setUserName(String name) {
		this.put(USER_NAME, name);
	}

	public void setUserNickname(String nickname) {
		this.put(USER_NICKNAME, nickname);
	}

	public String getUserNickname() {
		String name = this.getString(USER_NICKNAME);
		return (name != null) ? name : "<anonimouse>";
	}

	public void setUserCity(String city) {
		this.put(USER_CITY, city);
	}

	public String getUserCity() {
		String city = this.getString(USER_CITY);
		return (city != null) ? city : "Not found";
	}

	/**
	 * getNumber tells an absent age from a stored one, but an unset age and a stored 0 both read
	 * as 0.
	 */
	public Integer getAge() {
		if(this.getNumber(USER_AGE)==null){
			return 0;
		}
		return this.getInt(USER_AGE);
	}

	public void setAge(int age) {
		this.put(USER_AGE, age);
	}

	public Integer getSex() {
		if(this.getNumber(USER_SEX)==null){
			return 0;
		}
		return this.getInt(USER_SEX);
	}

	public void setSex(int sex) {
		this.put(USER_SEX, sex);
	}

	public Integer getLooking() {
		if(this.getNumber(USER_LOOKING)==null){
			return 0;
		}
		return this.getInt(USER_LOOKING);
	}

	public void setLooking(int looking) {
		this.put(USER_LOOKING, looking);
	}
	public Integer getLookingFor() {
		if(this.getNumber(USER_LOOKING_FOR)==null){
			return 0;
		}
		return this.getInt(USER_LOOKING_FOR);
	}

	public void setLookingFor(int looking) {
		this.put(USER_LOOKING_FOR, looking);
	}
	public void setGeoPoint(ParseGeoPoint geo) {
		this.put(USER_POSITION, geo);
	}

	public ParseGeoPoint getGeoPoint() {
		// An absent position column returns null.
		return (ParseGeoPoint) this.get(USER_POSITION);
	}

	public void setInstallation(ParseInstallation in) {
		this.put(USER_INSTALLATION, in);
	}

	public ParseInstallation getInstallation() {
		// Returns the pointer as stored; its objectId is set, and ParsePushHelper uses only that
		// id to target the push.
		return (ParseInstallation) this.get(USER_INSTALLATION);
	}

	/**
	 * Typed query that ParsePushHelper uses to look up the recipient by id.
	 */
	public static ParseQuery<User> getUserQuery() {
		return ParseQuery.getQuery(User.class);
	}
}
