/*
 * Callback that AnonimousParsePushReceiver hands each parsed push payload to.
 */
package com.torbenia.jui.parseHelper;

import org.json.JSONObject;

public interface AnonimousOnPushReceiveListener{
    void onPushReceive(JSONObject pushData);
}
