/*
 * Push receiver that overrides onReceive without calling the base class, so the base class's push
 * handling and notification do not run. It reads the alert string from the com.parse.Data extra
 * and logs JSON errors.
 */
package com.torbenia.jui.parseHelper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCustomBroadcastReceiver extends ParsePushBroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			String one = json.getString("alert");
			one.equals("change");
		} catch (JSONException e) {
			Log.d("", e.getMessage());
		}
	}
}
