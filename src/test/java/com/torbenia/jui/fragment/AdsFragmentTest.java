/*
 * Tests the ads list against the backend. setUp places the phone at a random point and signs up a
 * viewer; each test signs up other users, posts ads at set distances north of that point, logs the
 * viewer back in and builds MainActivity. shownAds, also used by the other fragment tests, polls
 * until AdsFragment's loading indicator is gone and returns the fragment. Because Robolectric lays
 * out nothing itself, the tests measure and lay out the RecyclerView by hand before reaching rows.
 * The checks cover which ads show and in what order, a row's text and distance, opening a chat,
 * filtering, paging and the errors without network.
 */
package com.torbenia.jui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.parse.Network;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.FilterDialog;
import com.torbenia.jui.dialogz.LookDialog;
import com.torbenia.jui.dialogz.NoDataDialog;
import com.torbenia.jui.messenger.MessengerActivity;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {
    private ParseGeoPoint here;
    private User viewer;

    @Before
    public void setUp() throws Exception {
        here = Backend.randomPlace();
        Backend.phoneAt(here);
        viewer = Backend.signUp("Viewer", 30, 0);
    }

    /**
     * Moves p north by km kilometres at about 111 km per degree of latitude, keeping the
     * longitude: 5 km adds 5 / 111 ≈ 0.045 degrees.
     */
    private static ParseGeoPoint near(ParseGeoPoint p, double km) {
        return new ParseGeoPoint(p.getLatitude() + km / 111.0, p.getLongitude());
    }

    /** Waits until the first page has come, with its empty-list dialog if it found nothing. */
    static AdsFragment shownAds(MainActivity main) throws Exception {
        // A one-element array, so the anonymous condition can hand the fragment it found back to
        // this method.
        final AdsFragment[] ads = new AdsFragment[1];
        Wait.until("the ads", new Wait.Condition() {
            public boolean met() {
                Object f = main.getSupportFragmentManager().findFragmentById(R.id.content);
                ads[0] = f instanceof AdsFragment ? (AdsFragment) f : null;
                // Met only once the content is an AdsFragment and its loading indicator is no
                // longer visible, which holds both after a page and after an empty answer.
                return ads[0] != null && ads[0].squareLoading.getVisibility() != View.VISIBLE;
            }
        });
        return ads[0];
    }

    /**
     * Collects the ad texts in list order, so order and content can be compared in one assert.
     */
    private static List<String> texts(AdsFragment fragment) {
        List<String> texts = new ArrayList<>();
        for (Ads ad : fragment.adsList) {
            texts.add(ad.getAdsText());
        }
        return texts;
    }

    @Test
    public void showsApprovedNearAdsNewestFirstAndOpensChat() throws Exception {
        User anna = Backend.signUp("Anna", 25, 1);
        Backend.ad("anna near", near(here, 5), 0, 4, 1);
        // An unapproved ad (last argument 0); it must not appear in the list.
        Ads waiting = Backend.ad("anna waiting", near(here, 5), 0, 4, 0);
        // 300 km away, it is out of the list's range and must not appear.
        Backend.ad("anna far", near(here, 300), 0, 4, 1);
        User bob = Backend.signUp("Bob", 40, 0);
        Backend.ad("bob near", near(here, 2), 1, 2, 1);
        // "mine" is posted after the viewer logs back in, so it is the viewer's own ad.
        Backend.logIn(viewer);
        // The newest ad is not the nearest: the list follows the app's newest-first order.
        Backend.ad("mine", near(here, 8), 2, 0, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsFragment fragment = shownAds(main);
        // The ads were made anna near, bob near, mine; the list shows them in reverse, so "mine"
        // at 8 km leads and "anna near" at 5 km comes after "bob near" at 2 km.
        assertEquals(java.util.Arrays.asList("mine", "bob near", "anna near"), texts(fragment));
        // Left waiting, it would stand in the moderator's review list on every later run.
        waiting.delete();

        RecyclerView list = fragment.getView().findViewById(R.id.show_ads);
        // Measuring and laying out 480 by 2000 px gives the list room to bind rows, so view
        // holders exist for the first positions.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Bob's codes, sex 0, looking 1 and purpose 2, are rendered as male, female and
        // relationship.
        assertEquals("Bob, male, 40 y.o., find female for relationship",
                ((TextView) row.findViewById(R.id.text_who)).getText().toString());
        // The distance is expected in miles with two decimals, computed the same way from the ad's
        // point.
        assertEquals(String.format("%.2f mi", near(here, 2).distanceInMilesTo(here)),
                ((TextView) row.findViewById(R.id.text_d)).getText().toString());

        row.performClick();
        final MainActivity activity = main;
        // The chat starts only after an asynchronous step, so this polls for a started activity.
        Wait.until("the chat", new Wait.Condition() {
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getObjectId(), chat.getStringExtra(MessengerActivity.EXTRA_USER_TO_ID));
        // The chat intent carries the ad owner's id and the tapped ad's id.
        assertEquals(fragment.adsList.get(1).getObjectId(), chat.getStringExtra(MessengerActivity.EXTRA_AD_ID));

        // Position 0 is the viewer's own ad: tapping it shows the ups dialog instead of a chat.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Dialogs.text(Dialogs.await(PrettyDialog.class)).contains(main.getString(R.string.ups)));

        // Without network the ad's owner can't be fetched: the error shows.
        Network.off();
        // The owner's fetch fails offline, so the tap shows the error instead of a chat.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialogs.await(ErrorDialog.class);
    }

    @Test
    public void filterNarrowsTheListAndNoMatchShowsTheDialog() throws Exception {
        // Anna 25 with a chat ad, Olga 60 with a chat ad and Bob 40 with a relationship ad: only
        // Anna fits ages 20 to 50 and the chat tab.
        Backend.signUp("Anna", 25, 1);
        Backend.ad("anna chat", near(here, 5), 0, 4, 1);
        Backend.signUp("Olga", 60, 1);
        Backend.ad("olga chat", near(here, 5), 0, 4, 1);
        Backend.signUp("Bob", 40, 0);
        Backend.ad("bob relationship", near(here, 5), 1, 2, 1);
        Backend.logIn(viewer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownAds(main);
        FilterFragment filter = openFilter(main);
        // Ages 20 to 50 on the bar, the chat tab, women looking for men.
        View bar = filter.rangeSeekbar;
        // Gives the seek bar a width of 820 px, so touches at set x positions map to ages.
        bar.layout(0, 0, 820, 20);
        // The x for an age is 10 + 800 × (age − 18) / 81, spreading 18 to 99 over 800 px; age 50
        // lands at 10 + 800 × 32 / 81 ≈ 326 px. The three touches end with 20 and 50 as the shown
        // range.
        touch(bar, 10 + 800f * (70 - 18) / 81);
        touch(bar, 10 + 800f * (50 - 18) / 81);
        touch(bar, 10 + 800f * (20 - 18) / 81);
        assertEquals("20", filter.text_min.getText().toString());
        assertEquals("50", filter.text_max.getText().toString());
        ((android.view.ViewGroup) filter.switchMultiButton).getChildAt(4).performClick();
        filter.btn_sex.performClick();
        ((LookDialog) ShadowDialog.getLatestDialog()).male_l.performClick();
        filter.im_btn.performClick();
        ((LookDialog) ShadowDialog.getLatestDialog()).female_l.performClick();
        filter.find.performClick();
        // Only Anna's chat ad is left after the filter.
        assertEquals(Collections.singletonList("anna chat"), texts(shownAds(main)));

        // Relationships, from men looking for men: nothing.
        filter = openFilter(main);
        ((android.view.ViewGroup) filter.switchMultiButton).getChildAt(2).performClick();
        filter.btn_sex.performClick();
        ((LookDialog) ShadowDialog.getLatestDialog()).male_l.performClick();
        filter.im_btn.performClick();
        ((LookDialog) ShadowDialog.getLatestDialog()).male_l.performClick();
        filter.find.performClick();
        // No ad fits, so the list is empty and the last dialog shown is the no-data dialog.
        assertTrue(texts(shownAds(main)).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoDataDialog);
        assertEquals(main.getString(R.string.no_data),
                ((TextView) dialog.findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextTen() throws Exception {
        Backend.signUp("Anna", 25, 1);
        // Eleven approved ads at 1 to 11 km, one more than a page.
        for (int i = 1; i <= 11; i++) {
            Backend.ad("ad " + i, near(here, i), 0, 4, 1);
        }
        Backend.logIn(viewer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AdsFragment fragment = shownAds(main);
        // The first page holds ten ads.
        assertEquals(10, fragment.adsList.size());

        RecyclerView list = fragment.getView().findViewById(R.id.show_ads);
        // Scrolls to the last row of the first page and lets the main looper settle before the
        // fling.
        list.scrollToPosition(9);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A fling stopped at once: two scroll states before the page comes, one request.
        list.fling(0, 5000);
        list.stopScroll();
        Wait.until("the next page", new Wait.Condition() {
            public boolean met() {
                // Counting distinct texts means the eleventh ad must really be new, not a repeat
                // of one shown.
                return new java.util.HashSet<>(texts(fragment)).size() == 11;
            }
        });
        // After a pause and idle the size must still be 11: a second page request would have added
        // more rows.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(11, fragment.adsList.size());

        // Back from the filter screen, the list shows the first page again.
        openFilter(main);
        // Popping the filter screen brings back the ads list, which reloads and again shows only
        // the first page of ten.
        main.getSupportFragmentManager().popBackStackImmediate();
        list = shownAds(main).getView().findViewById(R.id.show_ads);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Opens the filter screen through the add menu and the filter dialog, then idles so the
     * fragment swap is done before it is read.
     */
    private static FilterFragment openFilter(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_addAds);
        ((FilterDialog) ShadowDialog.getLatestDialog()).filter.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (FilterFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Sends a single down event at x and a y of 10, inside the bar's 20 px height.
     */
    private static void touch(View view, float x) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }
}
