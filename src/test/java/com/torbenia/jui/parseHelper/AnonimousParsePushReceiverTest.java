/*
 * Checks how the app turns Parse push broadcasts into notifications and chat updates under
 * Robolectric. push() sends the broadcast Parse uses, with the payload as JSON text. It then runs
 * the main looper so the receiver handles it, and reads what the notification manager holds. The
 * message tests reuse MessengerActivityTest's helpers. One has Max send a chat message and replays
 * the recorded payload on Olga's side. The other saves a message directly and pushes its notice
 * into a chat that is already open.
 */
package com.torbenia.jui.parseHelper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.parse.PushRecorder;
import com.torbenia.jui.Backend;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.messenger.MessengerActivity;
import com.torbenia.jui.messenger.MessengerActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnonimousParsePushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Sends Parse's push broadcast and returns the notification then shown, or null. */
    private Notification push(String data) {
        // setPackage limits the broadcast to this app's package.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // The receiver runs on the main looper; idling it lets the notification be posted before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNotification(0) returns the notification posted under id 0, so one posted only under
        // another id would give null here.
        return notifications.getAllNotifications().isEmpty() ? null : notifications.getNotification(0);
    }

    @Test
    public void aMessageNotificationOpensTheChatWithTheSenderAboutItsAd() throws Exception {
        Backend.phoneAt(Backend.randomPlace());
        User olga = Backend.signUp("Olga", 30, 1);
        Ads ad = Backend.ad("tea?", Backend.randomPlace(), 0, 4, 1);
        User max = Backend.signUp("Max", 33, 0);
        // The list of payloads sent so far; its size before Max's send lets the wait spot the new
        // one.
        final List<JSONObject> sent = PushRecorder.sent();
        final int before = sent.size();
        MessengerActivityTest.send(MessengerActivityTest.open(MessengerActivityTest.chatWith(olga, ad)), "hi Olga");
        Wait.until("Max's push", new Wait.Condition() {
            public boolean met() {
                return sent.size() > before;
            }
        });

        // Olga's phone gets the push that Max's chat sent.
        Backend.logIn(olga);
        Notification message = push(sent.get(sent.size() - 1).toString());
        // The title is the fixed name Anonimous, not the sender's nickname.
        assertEquals("Anonimous", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi Olga", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.background_dialog_icon, message.getSmallIcon().getResId());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        assertTrue((message.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intent is what the PendingIntent would start on a tap.
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        // For Olga, the other user of the chat is the sender, Max, about the message's ad.
        assertEquals(max.getObjectId(), tap.getStringExtra(MessengerActivity.EXTRA_USER_TO_ID));
        assertEquals(ad.getObjectId(), tap.getStringExtra(MessengerActivity.EXTRA_AD_ID));
        final ListView list = MessengerActivityTest.open(tap).findViewById(R.id.message_list);
        Wait.until("Max's message", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("hi Olga", ((Message) list.getAdapter().getItem(0)).getText());
    }

    @Test
    public void otherTypesOpenTheirScreen() {
        // Type 3 posts a notification with no contentIntent, so tapping it opens nothing; type 2,
        // and type 0 without a userId, open MainActivity.
        assertNull(push("{\"alert\":\"deleted\",\"type\":\"3\",\"userId\":\"u1\"}").contentIntent);
        for (String other : new String[]{"{\"alert\":\"approved\",\"type\":\"2\",\"userId\":\"u1\"}", "{\"alert\":\"hi\",\"type\":\"0\"}"}) {
            Intent main = shadowOf(push(other).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
    }

    @Test
    public void aBrokenPayloadPostsNothing() {
        // Text that is not JSON leaves no notification at all.
        assertNull(push("not json"));
    }

    @Test
    public void aMessagePushReloadsTheOpenChat() throws Exception {
        Backend.phoneAt(Backend.randomPlace());
        User olga = Backend.signUp("Olga", 30, 1);
        Ads ad = Backend.ad("tea?", Backend.randomPlace(), 0, 4, 1);
        User max = Backend.signUp("Max", 33, 0);
        // The chat with Olga is open before her message exists, so only a reload can show it.
        MessengerActivity chat = MessengerActivityTest.open(MessengerActivityTest.chatWith(olga, ad));
        Message message = new Message();
        message.setFrom(olga);
        message.setTo(max);
        message.setText("sent meanwhile");
        message.setColAds(ad);
        message.save();

        // A type 0 push naming Olga as the sender makes the open chat reload, and the saved
        // message appears without reopening.
        push("{\"alert\":\"sent meanwhile\",\"type\":\"0\",\"userId\":\"" + olga.getObjectId() + "\"}");
        final ListView list = chat.findViewById(R.id.message_list);
        Wait.until("the new message", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("sent meanwhile", ((Message) list.getAdapter().getItem(0)).getText());
    }
}
