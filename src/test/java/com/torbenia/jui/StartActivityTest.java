/*
 * Drives StartActivity under Robolectric against the local Parse Server: it types in the form,
 * answers the profile dialogs and waits for the screen that gets started. The tests cover sign-up
 * with a new name, log-in with an existing name using first a wrong and then a right password, the
 * form shown to a current user without the Token, and the empty-field error.
 */
package com.torbenia.jui;

import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseUser;
import com.torbenia.jui.dialogz.AgeDialog;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.NameDialog;
import com.torbenia.jui.dialogz.SexDialog;
import com.torbenia.jui.parseHelper.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void signOut() {
        // Each test starts with no current user, so a user signed in by an earlier test cannot
        // send StartActivity straight on.
        ParseUser.logOut();
    }

    /**
     * Sign-in ends in background Parse callbacks, so the test polls for the started intent until
     * it appears.
     */
    private static Intent awaitStart(final StartActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        Wait.until("the next screen", new Wait.Condition() {
            public boolean met() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void newNameSignsUpAsksProfileAndOpensMain() throws Exception {
        // A fresh name makes the log-in fail with OBJECT_NOT_FOUND and takes the sign-up path.
        String name = "new" + System.nanoTime();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.start_name)).setText(name);
        ((TextView) start.findViewById(R.id.start_password)).setText("secret");
        start.findViewById(R.id.start_sign_in).performClick();

        NameDialog nameDialog = Dialogs.await(NameDialog.class);
        nameDialog.e.setText("Anna");
        nameDialog.ok.performClick();
        AgeDialog ageDialog = Dialogs.await(AgeDialog.class);
        ageDialog.e.setText("25");
        ageDialog.ok.performClick();
        Dialogs.await(SexDialog.class).female.performClick();

        assertEquals(MainActivity.class.getName(), awaitStart(start).getComponent().getClassName());
        // The user is read back from the server, to check what the final save stored rather than
        // the local copy.
        User stored = User.getUserQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(name, stored.getUsername());
        assertEquals("Anna", stored.getUserNickname());
        assertEquals(25, (int) stored.getAge());
        // 1 is the code the female button sets.
        assertEquals(1, (int) stored.getSex());
        assertNotNull(stored.getInstallation());

        // A second start with the signed-in user goes straight on.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitStart(again).getComponent().getClassName());
        // openMain finished the activity after starting the main screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCurrentUserWithoutTheTokenSeesTheForm() throws Exception {
        // As right after Log out, before the background log-out has ended.
        Backend.signUp("Anna", 25, 1);
        // Backend.signUp creates a current user but writes no Token, so the form must stay.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(start.isFinishing());
        assertNotNull(start.findViewById(R.id.start_name));
    }

    @Test
    public void knownNameLogsInAndWrongPasswordShowsTheError() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.start_name)).setText("moderator");
        ((TextView) start.findViewById(R.id.start_password)).setText("wrong");
        start.findViewById(R.id.start_sign_in).performClick();
        ErrorDialog error = Dialogs.await(ErrorDialog.class);
        // The wrong password fails the log-in, the sign-up then fails because the name is taken,
        // and the log-in error is the one shown.
        assertTrue(((TextView) error.findViewById(R.id.errorText)).getText().toString().contains("Invalid"));

        ((TextView) start.findViewById(R.id.start_password)).setText("moderator");
        start.findViewById(R.id.start_sign_in).performClick();
        assertEquals(MainActivity.class.getName(), awaitStart(start).getComponent().getClassName());
        // The current user must be the existing account, checked by its fixed object id.
        assertEquals("Bfd1HnZ00G", ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void emptyFieldShowsErrorDialog() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.start_name)).setText("someone");
        // The password stays empty, so the check runs before any request.
        start.findViewById(R.id.start_sign_in).performClick();
        ErrorDialog error = Dialogs.await(ErrorDialog.class);
        assertEquals(start.getString(R.string.empty_field),
                ((TextView) error.findViewById(R.id.errorText)).getText().toString());
    }
}
