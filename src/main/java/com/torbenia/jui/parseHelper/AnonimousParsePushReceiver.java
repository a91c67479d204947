/*
 * Receives Parse pushes, parses the JSON under the com.parse.Data extra, and builds and posts its
 * own notification. It then forwards the same JSON to a single static listener, if one is set.
 * What a tap opens depends on the push's type and userId. The listener field is static and so is
 * shared by every receiver instance: whoever set it last receives every push until it is replaced
 * or set to null.
 */
package com.torbenia.jui.parseHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.messenger.MessengerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonimousParsePushReceiver extends ParsePushBroadcastReceiver {

    /**
     * Values of the type field; getType returns PUSH_TYPE_DEFAULT when the field is missing or not
     * an integer.
     */
    public static final int PUSH_TYPE_MESSAGE = 0;
    public static final int PUSH_TYPE_MATCH = 1;
    public static final int PUSH_TYPE_DEFAULT = 2;
    public static final int PUSH_TYPE_SEEING = 3;
    public static final String USER_ID_KEY = "userId";
    public static final String AD_ID_KEY = "adId";
    public static final String TYPE_KEY = "type"; //0 - message, 1- new like(match)
    public static final String MESSAGE_KEY = "alert";
    public static final String PARSE_DATA_KEY = "com.parse.Data";
    /**
     * Static, so it outlives each receiver instance and keeps its reference until replaced by
     * another listener or by null.
     */
    private static AnonimousOnPushReceiveListener onPushReceiveListener;

    public static void setOnPushReceiveListener(AnonimousOnPushReceiveListener onPushReceiveListener) {
        AnonimousParsePushReceiver.onPushReceiveListener = onPushReceiveListener;
    }

    /**
     * Returns null when the extra is not valid JSON, and onPushReceive then skips both the
     * notification and the listener call.
     */
    private JSONObject getDataFromIntent(Intent intent) {
        JSONObject json = null;
        try {
            json = new JSONObject(intent.getExtras().getString(PARSE_DATA_KEY));
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * A missing or non-integer type gives PUSH_TYPE_DEFAULT, which sends the push down the
     * MainActivity branch.
     */
    private Integer getType(JSONObject jsonObject){
        Integer type;
        try {
            type = jsonObject.getInt(TYPE_KEY);
        } catch (JSONException e) {
            type = PUSH_TYPE_DEFAULT;
            Log.d("myapp:jsonParse", "error: " + e.toString());
        }

        return type;
    }

    /**
     * Returns null for a missing userId, which routes the push to the MainActivity branch whatever
     * its type is.
     */
    private String getUserId(JSONObject jsonObject) {
        String id;
        try {
            id = jsonObject.getString(USER_ID_KEY);
        } catch (JSONException pE) {
            id = null;
            pE.printStackTrace();
        }
        return id;
    }

    /**
     * A missing alert leaves the message null, so the notification shows the title with no content
     * text.
     */
    private String getMessage(JSONObject jsonObject) {
        String message;
        try {
            message = jsonObject.getString(MESSAGE_KEY);
        } catch (JSONException pE) {
            message = null;
            pE.printStackTrace();
        }
        return message;
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject json = getDataFromIntent(intent);
        if (json != null) {
            Log.d("myapp", "onPushReceive: pushObject");
            String message = getMessage(json);

            // Because the id is always 0, each new push replaces any notification still showing
            // instead of adding another one.
            int notificationId = 0;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("Anonimous");
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.background_dialog_icon);
            String userId = getUserId(json);
            Integer type = getType(json);
           // A message push with a sender id opens the chat with that user about the push's ad;
           // any other type, or a missing id, falls through to MainActivity.
           if(userId != null && type == PUSH_TYPE_MESSAGE) {
                Intent intent1 = new Intent(context, MessengerActivity.class);
                intent1.putExtra(MessengerActivity.EXTRA_USER_TO_ID, userId);
                intent1.putExtra(MessengerActivity.EXTRA_AD_ID, json.optString(AD_ID_KEY, null));
                // With request code 0 and FLAG_UPDATE_CURRENT there is one PendingIntent per
                // target activity, and its extras are overwritten with the user and ad of the
                // latest push.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            } else if(userId != null && type == PUSH_TYPE_SEEING) {
                   // seeing pushes get no content intent
           } else {
                builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT));
                Log.d("myapp:onPushReceive", "normal push");
            }
            // Dismisses the notification once it is tapped.
            builder.setAutoCancel(true);
            notificationManager.notify(notificationId, builder.build());
        }

        // The listener is called after the notification is posted, for every push that parsed,
        // including seeing pushes.
        if (onPushReceiveListener != null && json != null){
            Log.d("myapp", "onPushReceiveCall");
            onPushReceiveListener.onPushReceive(json);
        }
    }

    /**
     * Returns no builder; notifications are built and posted in onPushReceive instead.
     */
    @Override
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        return null;
    }
}
