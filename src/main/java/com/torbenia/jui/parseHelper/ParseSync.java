/*
 * Copies a ParseObject's fields into a plain HashMap so the snapshot can be Java-serialized. Only
 * byte arrays, strings, integers, booleans and nested users are kept; files and other types are
 * left out. When a key is absent, the typed getters return an empty string, 0, false, an empty
 * array or null.
 */
package com.torbenia.jui.parseHelper;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ParseSync implements Serializable{
    private static final long serialVersionUID = 1L;
	private HashMap<String, Object> values = new HashMap<String, Object>();
	
	public ParseSync(ParseObject obj){
		// here will be set up HashMap<String, Object>
		Iterator<String> it = obj.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			Class<?> classValues = obj.get(key).getClass();
			// These are exact class checks: a Long, Double, Date or ParseGeoPoint value matches
			// none of the branches and is not stored.
			if(classValues == byte[].class || classValues == String.class || classValues == Integer.class || classValues == Boolean.class){
					values.put(key, obj.get(key));
			} else if(classValues == ParseFile.class){
				continue;
			} else if(obj.get(key) instanceof ParseUser){
			    // A user, also of the app's User subclass that Parse gives for every user, is
			    // copied recursively into a nested ParseSync.
			    ParseSync s = new ParseSync((ParseObject) obj.get(key));
			    values.put(key, s);
			}
		}
	}
	
	/**
	 * Returns the map itself, so changes made through it alter this snapshot.
	 */
	public HashMap<String, Object> getValues() {
		return values;
	}

	public void setValues(HashMap<String, Object> values) {
		this.values = values;
	}

	public String getString(String key){
		if(has(key)){
			return (String) values.get(key);
		}
		return "";
	}
	
	public int getInt(String key){
		if(has(key)){
			// The cast throws ClassCastException if the key holds a different type, such as a
			// nested ParseSync.
			return (Integer) values.get(key);
		}
		return 0;
	}
	
	public Boolean getBoolean(String key){
		if(has(key)){
			return (Boolean) values.get(key);
		}
		return false;
	}
	
	public byte[] getBytes(String key){
		if(has(key)){
			return (byte[]) values.get(key);
		}
		return new byte[0];
	}
	
	public ParseSync getParseUser(String key){
		if(has(key)){
			return (ParseSync) values.get(key);
		}
		return null;
	}
	
	public Boolean has(String key){
		return values.containsKey(key);
	}
}
