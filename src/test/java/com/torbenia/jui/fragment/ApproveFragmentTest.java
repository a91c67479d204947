/*
 * Tests moderation from both sides against the backend. A user posts two waiting ads; the
 * moderator opens the review list from the profile, sees both choices fail offline, then approves
 * one ad and rejects the other. The backend must then hold the approved ad with approval 1, no
 * rejected ad, and two notices for the owner with the matching texts. Last, the owner opens the
 * notices screen, sees clearing fail offline, and clears both notices online.
 */
package com.torbenia.jui.fragment;

import android.support.v7.widget.RecyclerView;

import com.parse.Network;
import com.parse.ParseQuery;
import com.torbenia.jui.Backend;
import com.torbenia.jui.Dialogs;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.Wait;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.ParsePushStore;
import com.torbenia.jui.parseHelper.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApproveFragmentTest {

    /** Taps the waiting ad with that text; other tests' waiting ads may stand in the list too. */
    private static void tap(final ApproveFragment review, final String text) throws Exception {
        // The RecyclerView binds only rows near the visible part, so the condition scrolls to the
        // matching position and waits until its view holder exists.
        final RecyclerView list = review.getView().findViewById(R.id.show_ads);
        // A one-element array, so the position found inside the condition is still there for the
        // click after the wait.
        final int[] position = {-1};
        Wait.until(text, new Wait.Condition() {
            public boolean met() {
                for (int i = 0; i < review.adsList.size(); i++) {
                    if (review.adsList.get(i).getAdsText().equals(text)) {
                        position[0] = i;
                        list.scrollToPosition(i);
                        return list.findViewHolderForAdapterPosition(i) != null;
                    }
                }
                // Not met while the ad with that text has not yet reached the list.
                return false;
            }
        });
        list.findViewHolderForAdapterPosition(position[0]).itemView.performClick();
    }

    @Test
    public void approveRejectAndReadTheNotices() throws Exception {
        final User owner = Backend.signUp("Anna", 25, 1);
        // Nano-time suffixes keep both texts unique among waiting ads left by other runs.
        final String good = "good " + System.nanoTime();
        final String bad = "bad " + System.nanoTime();
        final Ads goodAd = Backend.ad(good, Backend.randomPlace(), 0, 4, 0);
        final Ads badAd = Backend.ad(bad, Backend.randomPlace(), 0, 4, 0);

        Backend.logInModerator();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragmentTest.openProfile(main).review.performClick();
        final ApproveFragment review = Wait.fragment(main, ApproveFragment.class);
        // Without network, approving and rejecting show the error.
        Network.off();
        // Both choices are tried offline, each ending in the error dialog, so neither ad is
        // changed before the online steps.
        for (int choice : new int[]{R.string.approve, R.string.not}) {
            tap(review, good);
            Dialogs.click(Dialogs.await(PrettyDialog.class), main.getString(choice));
            Dialogs.await(ErrorDialog.class);
        }
        Network.on();
        tap(review, good);
        Dialogs.click(Dialogs.await(PrettyDialog.class), main.getString(R.string.approve));
        // The approved ad leaves the review list once the approval has been saved.
        Wait.until("the list without the approved ad", new Wait.Condition() {
            public boolean met() {
                for (Ads ad : review.adsList) {
                    if (ad.getAdsText().equals(good)) {
                        return false;
                    }
                }
                return true;
            }
        });
        tap(review, bad);
        Dialogs.click(Dialogs.await(PrettyDialog.class), main.getString(R.string.not));
        Wait.until("the approval and the rejection", new Wait.Condition() {
            public boolean met() throws Exception {
                // Met when the approved ad has approval 1 and the rejected ad no longer exists.
                return Ads.getAdsQuery().get(goodAd.getObjectId()).getAdsApprove() == 1
                        && Ads.getAdsQuery().whereEqualTo("objectId", badAd.getObjectId()).count() == 0;
            }
        });
        // The notices are matched by their owner, so both notices from this test are counted.
        final ParseQuery<ParsePushStore> notices = ParsePushStore.getPushStoreQuery()
                .whereEqualTo(ParsePushStore.PUSH_STORE_FROM_USER, owner);
        Wait.until("the owner's notices", new Wait.Condition() {
            public boolean met() throws Exception {
                return notices.count() == 2;
            }
        });
        // Keys the notices by ad text, since the query gives no set order.
        Map<String, String> byAd = new HashMap<>();
        for (ParsePushStore notice : notices.find()) {
            byAd.put(notice.getPushStoreAdsText(), notice.getPushStoreText());
        }
        assertEquals(main.getString(R.string.push_approved), byAd.get(good));
        assertEquals(main.getString(R.string.not_approved), byAd.get(bad));

        // A new MainActivity is built once the owner is logged in, so the profile shows the
        // owner's notices.
        Backend.logIn(owner);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragmentTest.openProfile(main).noti.performClick();
        final SystemNotifyFragment screen = Wait.fragment(main, SystemNotifyFragment.class);
        Wait.until("both notices", new Wait.Condition() {
            public boolean met() {
                return screen.pushList.size() == 2;
            }
        });
        Network.off();
        // Clearing the notices offline shows the error instead.
        screen.floatingActionButton.performClick();
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        Dialogs.await(ErrorDialog.class);
        Network.on();
        screen.floatingActionButton.performClick();
        Dialogs.click(Dialogs.await(PrettyDialog.class), "Ok");
        Wait.until("no notice", new Wait.Condition() {
            public boolean met() throws Exception {
                // Met only when both the screen's list and the backend hold no notice.
                return screen.pushList.isEmpty() && notices.count() == 0;
            }
        });
    }
}
