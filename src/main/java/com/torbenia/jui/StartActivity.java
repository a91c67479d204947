/*
 * Decides at launch between going straight to MainActivity and showing the log-in form. A sign-in
 * first tries to log in; if the server reports OBJECT_NOT_FOUND, it signs the name up instead. It
 * then asks for nickname, age and sex in three non-cancelable dialogs, each opened by the previous
 * one's button. Every successful path ends in saveInstallation, which stores this phone's
 * installation on the user, writes the Token preference and opens the main screen. Any failure
 * shows an ErrorDialog and leaves the form in place.
 */
package com.torbenia.jui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.torbenia.jui.dialogz.AgeDialog;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.NameDialog;
import com.torbenia.jui.dialogz.SexDialog;
import com.torbenia.jui.parseHelper.User;

/**
 * The launcher. A signed-in user (a current user and the "Token" preference, which the log-out
 * removes at once) goes straight on to MainActivity. Otherwise a name and a password log in; a
 * name the server does not know signs up a new user, who then gives a nickname, an age and a sex.
 */
public class StartActivity extends AppCompatActivity {

    EditText name, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both conditions must hold; StartActivityTest checks that a current user whose Token is
        // missing gets the form.
        if (User.getCurrentUser() != null && Prefs.contains("Token")) {
            openMain();
            // Returning skips the layout, since openMain has already finished this activity.
            return;
        }
        setContentView(R.layout.activity_start);
        name = findViewById(R.id.start_name);
        password = findViewById(R.id.start_password);
        findViewById(R.id.start_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed, so spaces in the password count as typed.
                signIn(name.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(final String userName, final String pass) {
        // Both fields must be non-empty before any request goes out; otherwise only the error
        // dialog shows.
        if (userName.isEmpty() || pass.isEmpty()) {
            showError(getString(R.string.empty_field));
            return;
        }
        ParseUser.logInInBackground(userName, pass, new LogInCallback() {
            @Override
            public void done(ParseUser user, final ParseException e) {
                if (e == null) {
                    // A successful log-in skips the profile dialogs and goes straight to storing
                    // the installation.
                    saveInstallation((User) user);
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    // The server answers an unknown name and a wrong password alike: try the name
                    // as a new user, and keep the log-in error if the name is taken.
                    final User newUser = new User();
                    newUser.setUsername(userName);
                    newUser.setPassword(pass);
                    newUser.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e2) {
                            if (e2 == null) {
                                // The dialogs set the new user's nickname, age and sex only
                                // locally; they reach the server in saveInstallation's user save.
                                askNickname(newUser);
                            } else {
                                // Example: the name moderator with a wrong password fails the
                                // log-in with OBJECT_NOT_FOUND, the sign-up then fails with
                                // USERNAME_TAKEN, and the log-in message is shown.
                                showError(e2.getCode() == ParseException.USERNAME_TAKEN ? e.getMessage() : e2.getMessage());
                            }
                        }
                    });
                } else {
                    showError(e.getMessage());
                }
            }
        });
    }

    private void askNickname(final User user) {
        final NameDialog dialog = new NameDialog(this);
        // The dialog can't be cancelled, so it is left only through the ok button, and an empty
        // nickname keeps it open.
        dialog.setCancelable(false);
        dialog.show();
        dialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = dialog.e.getText().toString().trim();
                if (!nickname.isEmpty()) {
                    user.setUserNickname(nickname);
                    dialog.dismiss();
                    askAge(user);
                }
            }
        });
    }

    private void askAge(final User user) {
        final AgeDialog dialog = new AgeDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        dialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String age = dialog.e.getText().toString().trim();
                if (!age.isEmpty()) {
                    // Integer.parseInt needs the text to be a whole number within int range.
                    user.setAge(Integer.parseInt(age));
                    dialog.dismiss();
                    askSex(user);
                }
            }
        });
    }

    private void askSex(final User user) {
        final SexDialog dialog = new SexDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes as everywhere in the app: 0 male, 1 female.
                user.setSex(v == dialog.male ? 0 : 1);
                dialog.dismiss();
                // Choosing a sex is the last step, and both buttons share this listener.
                saveInstallation(user);
            }
        };
        dialog.male.setOnClickListener(choose);
        dialog.female.setOnClickListener(choose);
    }

    /**
     * Stores this phone's installation on the user, which ParseMessenger pushes to, then opens the
     * main screen.
     */
    private void saveInstallation(final User user) {
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved first; only after that succeeds is it set on the user and the
        // user saved.
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    showError(e.getMessage());
                    return;
                }
                user.setInstallation(installation);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The Token is written only after the user save succeeds, so a failed
                            // save leaves the next start on the form.
                            Prefs.putString("Token", user.getSessionToken());
                            openMain();
                        } else {
                            showError(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void showError(String message) {
        new ErrorDialog(this, message).show();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the launcher off the back stack, so Back from the main screen does not
        // return to the form.
        finish();
    }
}
