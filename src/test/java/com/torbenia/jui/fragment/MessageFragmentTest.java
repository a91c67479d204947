/*
 * Tests the conversations screen against the backend. The conversation helper, also used by the
 * profile tests, stores a conversation with its first message. One test builds two conversations
 * for Max, opens the list and checks a row's content, opening a chat, deleting, reloading on a
 * type 3 push, a tap during a reload, the errors without network and deleting with no push target;
 * the other checks the dialog shown when there is no conversation. Because ListView rows are not
 * laid out here, rows are built straight from the adapter.
 */
package com.torbenia.jui.fragment;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.Network;
import com.parse.ParseException;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.NoDataDialog;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.messenger.MessengerActivity;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * Saves the conversation first, so the message saved after it refers to a stored conversation;
     * the ad's text and the message text are copied onto the conversation for the list to show.
     */
    static Conversation conversation(User from, User to, Ads ad, String text) throws ParseException {
        Conversation conversation = new Conversation();
        conversation.setUserFrom(from);
        conversation.setUserTo(to);
        conversation.setAds(ad);
        conversation.setTextAds(ad.getAdsText());
        conversation.setLastMessage(text);
        conversation.save();
        Message message = new Message();
        message.setFrom(from);
        message.setTo(to);
        message.setText(text);
        message.setColAds(ad);
        message.setConv(conversation);
        message.save();
        return conversation;
    }

    private static MainActivity openConversations() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsFragmentTest.shownAds(main);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_messages);
        return main;
    }

    /**
     * Waits for the adapter to hold count rows, then maps each row's shown name to its position,
     * so tests can find rows whatever order the list uses.
     */
    private static Map<String, Integer> rowsByName(final ListView list, final int count) throws Exception {
        Wait.until(count + " conversations", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        Map<String, Integer> rows = new HashMap<>();
        for (int i = 0; i < count; i++) {
            rows.put(((TextView) row(list, i).findViewById(R.id.username)).getText().toString(), i);
        }
        return rows;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsOpensDeletesAndReloadsConversations() throws Exception {
        Backend.phoneAt(Backend.randomPlace());
        User bella = Backend.signUp("Bella", 28, 1);
        Ads bellasAd = Backend.ad("bella's ad", Backend.randomPlace(), 0, 4, 1);
        User carl = Backend.signUp("Carl", 35, 0);
        carl.remove(User.USER_INSTALLATION); // signed up on no phone: no push reaches him
        carl.save();
        User max = Backend.signUp("Max", 33, 0);
        Ads maxsAd = Backend.ad("max's ad", Backend.randomPlace(), 1, 4, 1);
        final Conversation toBella = conversation(max, bella, bellasAd, "hi bella");
        conversation(carl, max, maxsAd, "hi max");

        MainActivity main = openConversations();
        final ListView list = Wait.fragment(main, MessageFragment.class).getView().findViewById(R.id.message_list);
        // Max takes part in both conversations, and each row is named after the other side: Bella
        // and Carl.
        Map<String, Integer> rows = rowsByName(list, 2);
        View carlsRow = row(list, rows.get("Carl"));
        assertEquals("max's ad", ((TextView) carlsRow.findViewById(R.id.ads_text)).getText().toString());
        assertEquals("hi max", ((TextView) carlsRow.findViewById(R.id.message_txt)).getText().toString());
        assertTrue(rows.containsKey("Bella"));

        // Tapping Carl's row opens the chat with Carl and with Max's ad, the ad that conversation
        // belongs to.
        list.performItemClick(carlsRow, rows.get("Carl"), rows.get("Carl"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carl.getObjectId(), chat.getStringExtra(MessengerActivity.EXTRA_USER_TO_ID));
        assertEquals(maxsAd.getObjectId(), chat.getStringExtra(MessengerActivity.EXTRA_AD_ID));

        // The delete button asks for confirmation before anything is removed.
        row(list, rows.get("Bella")).findViewById(R.id.dc).performClick();
        PrettyDialog confirm = Dialogs.await(PrettyDialog.class);
        assertTrue(Dialogs.text(confirm).contains(main.getString(R.string.delete_m)));
        Dialogs.click(confirm, "Ok");
        // Only Carl's conversation remains in the list.
        rows = rowsByName(list, 1);
        assertTrue(rows.containsKey("Carl"));
        // Deleting removes the conversation and every message pointing to it from the backend.
        Wait.until("the conversation and its messages to go", new Wait.Condition() {
            public boolean met() throws Exception {
                return Conversation.getParseConversation().whereEqualTo("objectId", toBella.getObjectId()).count() == 0
                        && Message.getParseMessageQuery().whereEqualTo(Message.COL_CONVERSATION, toBella).count() == 0;
            }
        });

        // A type 3 push (the other side deleted a conversation) reloads the list.
        conversation(bella, max, maxsAd, "me again");
        // A push intent carrying type 3 and Bella's id; sending it makes the list reload and pick
        // up the new conversation.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(main.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"gone\",\"type\":\"3\",\"userId\":\"" + bella.getObjectId() + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        rows = rowsByName(list, 2);
        // A row tapped while the list reloads opens its chat.
        View first = row(list, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.performItemClick(first, 0, 0);
        assertEquals(MessengerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Without network, reloading and deleting show the error.
        Network.off();
        // Offline, the reload fails and shows the error; deleting a row fails the same way.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Dialogs.await(ErrorDialog.class);
        row(list, 0).findViewById(R.id.dc).performClick();
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        Dialogs.await(ErrorDialog.class);
        Network.on();

        // Carl has no installation: the conversation goes without the notice.
        row(list, rows.get("Carl")).findViewById(R.id.dc).performClick();
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        // Carl's conversation is gone and only Bella's is left.
        assertTrue(rowsByName(list, 1).containsKey("Bella"));
    }

    @Test
    public void noConversationShowsTheDialog() throws Exception {
        Backend.signUp("Lonely", 40, 0);
        MainActivity main = openConversations();
        // A user with no conversation gets the no-data dialog with the no_messagez text.
        NoDataDialog dialog = Dialogs.await(NoDataDialog.class);
        assertEquals(main.getString(R.string.no_messagez), ((TextView) dialog.findViewById(R.id.errorText)).getText().toString());
    }
}
