/*
 * Drives the chat screen against the Parse server under Robolectric. Each test signs up users,
 * opens MessengerActivity with an intent naming the other user and the ad, acts on its views, and
 * then checks both the screen and the stored Conversation and Message rows. setUp places the
 * phone, signs up the ad owner and makes one ad. conversations() and messages() filter by that ad,
 * so only this test's rows count. The static helpers open, chatWith and send are also used by the
 * push receiver test. send waits for exactly one new list row, so its calls must follow one
 * another.
 */
package com.torbenia.jui.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.Network;
import com.parse.ParseGeoPoint;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.FotoDialog;
import com.torbenia.jui.fragment.AdsFragment;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;
import com.torbenia.jui.viewers.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real pixels to Bitmap.compress and decoding, which the photo test's
 * sizes depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessengerActivityTest {
    /**
     * Set afresh by setUp before each test; ad belongs to owner and lies at here, the phone's own
     * place.
     */
    private ParseGeoPoint here;
    private User owner;
    private Ads ad;

    @Before
    public void setUp() throws Exception {
        here = Backend.randomPlace();
        Backend.phoneAt(here);
        owner = Backend.signUp("Olga", 30, 1);
        ad = Backend.ad("coffee?", here, 0, 4, 1);
    }

    /**
     * setup() runs the activity through create, start and resume; the send button turning enabled
     * is taken as the sign that the chat has loaded.
     */
    public static MessengerActivity open(Intent intent) throws Exception {
        final MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class, intent).setup().get();
        Wait.until("the chat to load", new Wait.Condition() {
            public boolean met() {
                return chat.findViewById(R.id.btn_send_msg).isEnabled();
            }
        });
        return chat;
    }

    /**
     * The user extra carries the other participant's objectId and the ad extra the ad's, both of
     * which must already be saved to have ids.
     */
    public static Intent chatWith(User user, Ads ad) {
        return new Intent(RuntimeEnvironment.getApplication(), MessengerActivity.class)
                .putExtra(MessengerActivity.EXTRA_USER_TO_ID, user.getObjectId())
                .putExtra(MessengerActivity.EXTRA_AD_ID, ad.getObjectId());
    }

    public static void send(final MessengerActivity chat, String text) throws Exception {
        final ListView list = chat.findViewById(R.id.message_list);
        // A list with no adapter yet counts as 0 rows, so the first message of an empty chat waits
        // for a count of 1.
        final int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.txt_msg)).setText(text);
        chat.findViewById(R.id.btn_send_msg).performClick();
        Wait.until("the message in the list", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == before + 1;
            }
        });
    }

    /**
     * Only conversations about this test's ad are returned, so rows left by other tests on the
     * server are not counted.
     */
    private List<Conversation> conversations() throws Exception {
        return Conversation.getParseConversation().whereEqualTo(Conversation.CON_ADS, ad).find();
    }

    private List<Message> messages() throws Exception {
        // Ascending createdAt puts the first message sent at index 0.
        return Message.getParseMessageQuery().whereEqualTo(Message.COL_ADS, ad).orderByAscending("createdAt").find();
    }

    @Test
    public void twoUsersWriteAboutOneAd() throws Exception {
        owner.remove(User.USER_INSTALLATION); // Olga signed up on no phone: no push reaches her
        owner.save();
        // Max signs up after the owner, so the chat below is his, with her as the other user.
        User max = Backend.signUp("Max", 33, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AdsFragment ads = Wait.fragment(main, AdsFragment.class);
        final RecyclerView rows = ads.getView().findViewById(R.id.show_ads);
        Wait.until("the ad's row", new Wait.Condition() {
            public boolean met() {
                return rows.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The test expects position 0 to hold the ad made in setUp and its click to start a chat.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A final copy of main, so the anonymous Condition can read it.
        final Activity from = main;
        Wait.until("the chat to start", new Wait.Condition() {
            public boolean met() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // peek above leaves the intent queued; getNextStartedActivity takes it out and hands it to
        // open.
        MessengerActivity chat = open(shadowOf(main).getNextStartedActivity());
        EditText field = chat.findViewById(R.id.txt_msg);
        send(chat, "hello");
        // A successful send clears the input field.
        assertEquals("", field.getText().toString());
        send(chat, "how are you?");
        // An empty text sends nothing.
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Without network the error shows and the text stays.
        Network.off();
        field.setText("lost?");
        chat.findViewById(R.id.btn_send_msg).performClick();
        Dialogs.await(ErrorDialog.class);
        // The unsent text stays in the field after the error.
        assertEquals("lost?", field.getText().toString());
        // The network is back on before messages() below, which queries the server.
        Network.on();
        // Two rows, hello and how are you?; neither the empty click nor lost? was stored.
        assertEquals(2, messages().size());

        // From here the owner answers: logged in as her, she opens the chat with Max about the
        // same ad.
        Backend.logIn(owner);
        MessengerActivity reply = open(chatWith(max, ad));
        final ListView list = reply.findViewById(R.id.message_list);
        Wait.until("both messages", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Items come in sending order, with Max's oldest message first.
        assertEquals("hello", ((Message) list.getAdapter().getItem(0)).getText());
        assertEquals("how are you?", ((Message) list.getAdapter().getItem(1)).getText());
        send(reply, "fine");
        // Row 0 is Max's message and row 2 the owner's fine; a null convertView makes the adapter
        // build each row anew from its item.
        View theirs = list.getAdapter().getView(0, null, list);
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals(reply.getResources().getColor(R.color.other_message), ((ColorDrawable) theirs.getBackground()).getColor());
        assertEquals(reply.getResources().getColor(R.color.mine_message), ((ColorDrawable) mine.getBackground()).getColor());

        // A one-element array lets the anonymous Condition hand out its last query result; the raw
        // generic array is needed because Java cannot create a List<Conversation>[].
        final List<Conversation>[] found = new List[1];
        Wait.until("the last message", new Wait.Condition() {
            public boolean met() throws Exception {
                found[0] = conversations();
                // Both users' messages share exactly one conversation for the ad, and its last
                // message is the latest one sent.
                return found[0].size() == 1 && "fine".equals(found[0].get(0).getLastMessage());
            }
        });
        List<Message> stored = messages();
        assertEquals(3, stored.size());
        // The first stored message went from Max to the owner.
        assertEquals(max.getObjectId(), stored.get(0).getUserFromId());
        assertEquals(owner.getObjectId(), stored.get(0).getUserToId());
        // The owner's reply points to that same conversation row.
        assertEquals(found[0].get(0).getObjectId(), stored.get(2).getConversation().getObjectId());
    }

    /** Picks a red 2000 x 1000 photo from the gallery, through the picker. */
    private static void pickPhoto(MessengerActivity chat) throws Exception {
        chat.findViewById(R.id.button_attach_image).performClick();
        Dialogs.await(FotoDialog.class).gallery.performClick();
        // The chat starts the picker for a result; toPicker keeps the request so the reply at the
        // end can be delivered under it.
        Intent toPicker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker's class is read from the intent's component, so the test builds whichever
        // activity the chat chose.
        Activity picker = Robolectric.buildActivity(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker).setup().get();

        // The picked photo is twice as wide as it is high; PNG keeps its pixels lossless.
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Reading this uri through the picker's content resolver yields the PNG bytes.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The picker asks the gallery with ACTION_PICK.
        Intent toGallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go back to the chat under its original request.
        shadowOf(chat).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aPickedPhotoArrivesAsAnImageMessageAndOpensInTheViewer() throws Exception {
        // Max signs up after the owner, and the chat names the owner as the other user.
        Backend.signUp("Max", 33, 0);
        final MessengerActivity chat = open(chatWith(owner, ad));
        pickPhoto(chat);
        final ListView list = chat.findViewById(R.id.message_list);
        Wait.until("the image message", new Wait.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        Message message = (Message) list.getAdapter().getItem(0);
        assertNotNull(message.getParseFile(Message.COL_IMAGE));
        String url = message.getMessageImageUrl();
        assertTrue(url.startsWith("http://127.0.0.1:1337/parse/files/"));
        Wait.until("the last message", new Wait.Condition() {
            public boolean met() throws Exception {
                // An image message sets the conversation's last message to the word image.
                return "image".equals(conversations().get(0).getLastMessage());
            }
        });
        // The upload's progress goes to the screen's bar, which is back at 0 once it is done.
        assertSame(chat.findViewById(R.id.progress_bar), chat.progressBar);
        assertEquals(0, chat.progressBar.getProgress());

        // Tapping the image in a freshly built row must start the viewer with that same url.
        list.getAdapter().getView(0, null, list).findViewById(R.id.message_image).performClick();
        Intent toViewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        assertEquals(url, toViewer.getStringExtra(ImageViewerActivity.EXTRA_IMAGE_URL));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, toViewer).setup().get();
        final ImageView image = viewer.findViewById(R.id.image_viewer);
        Wait.until("the image", new Wait.Condition() {
            public boolean met() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The viewer shows 1000 x 500, half of each side of the 2000 x 1000 photo, so the 2:1
        // ratio holds.
        assertEquals(1000, shown.getWidth());
        assertEquals(500, shown.getHeight());
    }

    @Test
    public void anUnusedNewConversationIsGoneAfterLeaving() throws Exception {
        Backend.signUp("Max", 33, 0);
        // The controller is kept so the test can end the lifecycle itself; this is why open() is
        // not used here.
        ActivityController<MessengerActivity> controller = Robolectric.buildActivity(MessengerActivity.class, chatWith(owner, ad)).setup();
        final MessengerActivity chat = controller.get();
        Wait.until("the chat to load", new Wait.Condition() {
            public boolean met() {
                return chat.findViewById(R.id.btn_send_msg).isEnabled();
            }
        });
        // Opening the chat alone already makes one conversation for the ad.
        assertEquals(1, conversations().size());
        // After a visit with no message, destroying the screen removes that conversation; the wait
        // polls the server until none is left.
        controller.pause().stop().destroy();
        Wait.until("the unused conversation to go", new Wait.Condition() {
            public boolean met() throws Exception {
                return conversations().isEmpty();
            }
        });
    }

    @Test
    public void aChatWithNoUserShowsTheErrorAndTakesNoPhoto() throws Exception {
        Backend.signUp("Max", 33, 0);
        Intent intent = chatWith(owner, ad);
        // Only the user extra is dropped; the ad id stays.
        intent.removeExtra(MessengerActivity.EXTRA_USER_TO_ID);
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class, intent).setup().get();
        Dialogs.await(ErrorDialog.class);
        // The whole photo path still runs, but no message is stored for the ad.
        pickPhoto(chat);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void aDeletedAdShowsTheNoMessageDialog() throws Exception {
        Backend.signUp("Max", 33, 0);
        // The ad is deleted before the chat opens, so its id in the intent names no row.
        ad.delete();
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class, chatWith(owner, ad)).setup().get();
        PrettyDialog dialog = Dialogs.await(PrettyDialog.class);
        assertTrue(Dialogs.text(dialog).contains(chat.getString(R.string.no_message)));
        // Confirming the dialog sends the user back to MainActivity.
        Dialogs.click(dialog, "Ok");
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
