/*
 * Tests the profile screen and the screens reached from it against the backend. openProfile, also
 * used by the approve tests, waits for the first ads page and switches the bottom navigation to
 * the profile. The tests edit and save the profile, with invalid ages and an offline save refused,
 * then log out to the start form. They also list and delete the user's own ads with their
 * conversations, and check that the review entry shows only for the moderator.
 */
package com.torbenia.jui.fragment;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.parse.Network;
import com.parse.ParseUser;
import com.pixplicity.easyprefs.library.Prefs;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.StartActivity;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.SexDialog;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    static ProfileFragment openProfile(MainActivity main) throws Exception {
        AdsFragmentTest.shownAds(main);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        return Wait.fragment(main, ProfileFragment.class);
    }

    /**
     * Polls until a dialog holding the given text shows, since saves answer asynchronously.
     */
    private static void awaitDialogWith(final String text) throws Exception {
        Wait.until(text, new Wait.Condition() {
            public boolean met() throws Exception {
                return Dialogs.text(Dialogs.await(PrettyDialog.class)).contains(text);
            }
        });
    }

    @Test
    public void editTheProfileAndLogOut() throws Exception {
        User anna = Backend.signUp("Anna", 25, 1);
        // Stores the session token in Prefs under "Token" before the activity is built.
        Prefs.putString("Token", anna.getSessionToken()); // as StartActivity leaves it
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = openProfile(main);
        assertEquals("Welcome, Anna", profile.name.getText().toString());
        // The review entry stays hidden for a user who is not the moderator.
        assertEquals(View.GONE, profile.review.getVisibility());

        profile.edit_btn.performClick();
        UserFragment edit = Wait.fragment(main, UserFragment.class);
        assertEquals("25", edit.ageText.getText().toString());
        assertEquals(main.getString(R.string.female), edit.sexText.getText().toString());
        // With no known city the editor shows "Not found".
        assertEquals("Not found", edit.cityText.getText().toString());

        // An empty age saves nothing.
        edit.nameView.setText("Ann");
        // An empty age and an age too large for an int (above 2147483647) each bring the Ups
        // dialog; the nickname check confirms neither attempt changed the stored user.
        edit.ageText.setText("");
        edit.updateU.performClick();
        awaitDialogWith("Ups");
        // So does an age beyond the numbers an age can hold.
        edit.ageText.setText("99999999999");
        edit.updateU.performClick();
        awaitDialogWith("Ups");
        assertEquals("Anna", User.getUserQuery().get(anna.getObjectId()).getUserNickname());

        edit.ageText.setText("27");
        edit.sexBtn.performClick();
        // Choosing male is stored as sex code 0, as the check on the stored user shows.
        Dialogs.await(SexDialog.class).male.performClick();
        // Without network the save fails and says so.
        Network.off();
        edit.updateU.performClick();
        awaitDialogWith("i/o failure");
        Network.on();
        edit.updateU.performClick();
        awaitDialogWith(main.getString(R.string.ch_sawed));
        User stored = User.getUserQuery().get(anna.getObjectId());
        assertEquals("Ann", stored.getUserNickname());
        assertEquals(27, (int) stored.getAge());
        assertEquals(0, (int) stored.getSex());
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");

        // Logging out finishes the main screen and starts StartActivity.
        Wait.fragment(main, ProfileFragment.class).logout.performClick();
        assertTrue(main.isFinishing());
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The form shows at once, whether or not the background log-out has ended.
        StartActivity form = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.start_name));
        // The log-out ends in the background, so the current user is polled until it is gone.
        Wait.until("the log out", new Wait.Condition() {
            public boolean met() {
                return ParseUser.getCurrentUser() == null;
            }
        });
    }

    @Test
    public void myAdsListsOwnAdsAndDeletesOneWithItsConversations() throws Exception {
        User other = Backend.signUp("Other", 30, 0);
        // Another user's ad, which must not appear among Anna's ads.
        Backend.ad("not mine", Backend.randomPlace(), 1, 0, 1);
        User anna = Backend.signUp("Anna", 25, 1);
        Backend.ad("first", Backend.randomPlace(), 0, 4, 1);
        // A waiting ad is still listed among the user's own ads, and it has a conversation
        // attached.
        final Ads second = Backend.ad("second", Backend.randomPlace(), 0, 4, 0);
        final Conversation conversation = MessageFragmentTest.conversation(other, anna, second, "hello");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openProfile(main).my_ads.performClick();
        final MyAdsFragment mine = Wait.fragment(main, MyAdsFragment.class);
        final RecyclerView list = mine.getView().findViewById(R.id.show_ads);
        // Polls until both ads are in the list and the first row is bound, so it can be tapped.
        Wait.until("my ads", new Wait.Condition() {
            public boolean met() {
                return mine.adsList.size() == 2 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The newer ad comes first.
        assertEquals(Arrays.asList("second", "first"), Arrays.asList(
                mine.adsList.get(0).getAdsText(), mine.adsList.get(1).getAdsText()));

        // Without network nothing is deleted and the error shows.
        Network.off();
        // Offline, the confirmed delete fails with the error and the ad stays.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        Dialogs.await(ErrorDialog.class);
        Network.on();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PrettyDialog confirm = Dialogs.await(PrettyDialog.class);
        assertTrue(Dialogs.text(confirm).contains(main.getString(R.string.Delete_Ads)));
        Dialogs.click(confirm, "Ok");
        // Deleting an ad removes it, its conversation and every message pointing to it from the
        // backend.
        Wait.until("the ad, its conversation and messages to go", new Wait.Condition() {
            public boolean met() throws Exception {
                return mine.adsList.size() == 1
                        && Ads.getAdsQuery().whereEqualTo("objectId", second.getObjectId()).count() == 0
                        && Conversation.getParseConversation().whereEqualTo("objectId", conversation.getObjectId()).count() == 0
                        && Message.getParseMessageQuery().whereEqualTo(Message.COL_ADS, second).count() == 0;
            }
        });
        assertEquals("first", mine.adsList.get(0).getAdsText());
    }

    @Test
    public void reviewShowsForTheModeratorOnly() throws Exception {
        // The moderator sees the review entry, and tapping it opens the review list.
        Backend.logInModerator();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = openProfile(main);
        assertEquals(View.VISIBLE, profile.review.getVisibility());
        profile.review.performClick();
        Wait.fragment(main, ApproveFragment.class);
    }
}
