/*
 * Tests the add-ad flow from the main screen against the backend. setUp places the phone at a
 * random point, signs up Anna, waits for the first ads page, then taps the add menu item and the
 * filter dialog's add button, which leaves the user-data dialog for each test to answer. Answering
 * yes leads to the add form and no leads to the profile editor first. The checks read back from
 * the backend what the screens saved: the ad's fields and location, the moderator's notice, or the
 * edited profile.
 */
package com.torbenia.jui.fragment;

import android.widget.TextView;

import com.parse.Network;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.FilterDialog;
import com.torbenia.jui.dialogz.ForDialog;
import com.torbenia.jui.dialogz.LookDialog;
import com.torbenia.jui.dialogz.RulezDialog;
import com.torbenia.jui.dialogz.UserDataDialog;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.ParsePushStore;
import com.torbenia.jui.parseHelper.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAdsFragmentTest {
    /**
     * Where the phone reports itself; the saved ad's location must lie within 0.01 km of it.
     */
    private ParseGeoPoint here;
    private User user;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        here = Backend.randomPlace();
        Backend.phoneAt(here);
        // Name, age and sex code given here come back on the saved ad as its user name, age 25 and
        // sex 1.
        user = Backend.signUp("Anna", 25, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ads list must have finished its first load before the menu is used.
        AdsFragmentTest.shownAds(main);
        shadowOf(main).clickMenuItem(R.id.action_addAds);
        Dialogs.await(FilterDialog.class).add.performClick();
    }

    /**
     * Filters by this test's user pointer, so ads left by other runs or tests are not counted.
     */
    private List<Ads> myAds() throws Exception {
        return Ads.getAdsQuery().whereEqualTo(Ads.ADS_USER, user).find();
    }

    @Test
    public void publishSavesTheAdAndNotifiesTheModerator() throws Exception {
        Dialogs.await(UserDataDialog.class).yes.performClick();
        AddAdsFragment add = Wait.fragment(main, AddAdsFragment.class);
        // Before any choice the form shows "both" for looking and "all" for purpose.
        assertEquals(main.getString(R.string.both), add.looking_a.getText().toString());
        assertEquals(main.getString(R.string.all), add.forz.getText().toString());

        add.looking_a.performClick();
        // Female and chat are stored as looking code 1 and purpose code 4, as the asserts on the
        // saved ad check.
        Dialogs.await(LookDialog.class).female_l.performClick();
        add.forz.performClick();
        Dialogs.await(ForDialog.class).for_chat.performClick();
        assertEquals(main.getString(R.string.female), add.looking_a.getText().toString());
        assertEquals(main.getString(R.string.chat), add.forz.getText().toString());

        add.rules.performClick();
        RulezDialog rules = Dialogs.await(RulezDialog.class);
        assertEquals(main.getString(R.string.rules), ((TextView) rules.findViewById(R.id.errorText)).getText().toString());
        rules.findViewById(R.id.btn_ook).performClick();
        assertFalse(rules.isShowing());

        // Empty text saves nothing.
        add.publish.performClick();
        // An empty text only brings the where_text dialog; the query right after confirms nothing
        // reached the backend.
        assertTrue(Dialogs.text(Dialogs.await(PrettyDialog.class)).contains(main.getString(R.string.where_text)));
        assertTrue(myAds().isEmpty());
        // Without network the ad isn't saved: the error shows.
        add.textViewz.setText("offline");
        // The network stays off only for this publish, and is back on before the real one.
        Network.off();
        add.publish.performClick();
        Dialogs.await(ErrorDialog.class);
        Network.on();

        // The nano-time suffix makes the text unique, so the notice query below matches only this
        // run's notice.
        String text = "ad " + System.nanoTime();
        add.textViewz.setText(text);
        add.publish.performClick();
        // Publishing answers asynchronously, so this polls until a dialog with the submitted text
        // appears.
        Wait.until("the submitted dialog", new Wait.Condition() {
            public boolean met() throws Exception {
                PrettyDialog d = Dialogs.await(PrettyDialog.class);
                return Dialogs.text(d).contains(main.getString(R.string.submited));
            }
        });
        List<Ads> saved = myAds();
        assertEquals(1, saved.size());
        Ads ad = saved.get(0);
        assertEquals(text, ad.getAdsText());
        assertEquals(1, (int) ad.getAdsLooking());
        assertEquals(4, (int) ad.getAdsFor());
        // A newly published ad is stored with approval 0, waiting for the moderator.
        assertEquals(0, ad.getAdsApprove());
        assertEquals("Anna", ad.getAdsUserName());
        assertEquals(1, (int) ad.getAdsUserSex());
        assertEquals(25, (int) ad.getAdsUserAge());
        // The distance tolerance is 0.01 km, so the stored point must equal the phone's point in
        // all but rounding.
        assertEquals(0, ad.getAdsLocation().distanceInKilometersTo(here), 0.01);

        // Dismissing the submitted dialog returns to the ads list, which the next line waits for.
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        Wait.fragment(main, AdsFragment.class);
        // Matches the notice by its fixed sender id and by this run's unique ad text.
        final ParseQuery<ParsePushStore> notice = ParsePushStore.getPushStoreQuery()
                .whereEqualTo(ParsePushStore.PUSH_STORE_FROM_USER, ParseObject.createWithoutData(User.class, "Bfd1HnZ00G"))
                .whereEqualTo(ParsePushStore.PUSH_STORE_ADS_TEXT, text);
        // The notice is written after the ad, so its count is polled rather than read once.
        Wait.until("the moderator's notice", new Wait.Condition() {
            public boolean met() throws Exception {
                return notice.count() == 1;
            }
        });
        assertEquals(main.getString(R.string.adnin_push), notice.getFirst().getPushStoreText());
        // Off the moderator's list again, which shows at most a page of waiting ads.
        ad.delete();
    }

    @Test
    public void leavingBeforeTheAdIsSavedKeepsIt() throws Exception {
        // Publishing and pressing back at once checks that the save goes on after the form has
        // gone.
        Dialogs.await(UserDataDialog.class).yes.performClick();
        AddAdsFragment add = Wait.fragment(main, AddAdsFragment.class);
        add.textViewz.setText("left at once");
        add.publish.performClick();
        main.onBackPressed();
        Wait.until("the saved ad", new Wait.Condition() {
            public boolean met() throws Exception {
                return myAds().size() == 1;
            }
        });
        // The pause and idle let any callbacks left from the save run before the ad is deleted.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        myAds().get(0).delete();
    }

    @Test
    public void noGoesThroughTheProfileFirst() throws Exception {
        // No opens the profile editor filled with the current user's data.
        Dialogs.await(UserDataDialog.class).no.performClick();
        UserFragment profile = Wait.fragment(main, UserFragment.class);
        assertEquals("Anna", profile.nameView.getText().toString());
        profile.nameView.setText("Anya");
        profile.ageText.setText("26");
        profile.updateU.performClick();
        Wait.until("the saved dialog", new Wait.Condition() {
            public boolean met() throws Exception {
                return Dialogs.text(Dialogs.await(PrettyDialog.class)).contains(main.getString(R.string.ch_sawed));
            }
        });
        // Reads the user back from the backend, not from the local object, to prove the save
        // reached it.
        User stored = User.getUserQuery().get(user.getObjectId());
        assertEquals("Anya", stored.getUserNickname());
        assertEquals(26, (int) stored.getAge());
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        // After Ok the flow continues to the add form.
        Wait.fragment(main, AddAdsFragment.class);
    }
}
