/*
 * Builds the form for posting an ad: the user types text, picks who they are looking for and what
 * for through two choice dialogs, and then publishes. The two choices live in the int fields
 * looking and lookingFor; the dialog button listeners overwrite them and the publish listener
 * reads them. The location is read once while the view is created and is reused for every publish
 * from that view. Publishing saves an Ads object through Parse in the background, then, on
 * confirmation, sends a push and swaps in the ads list.
 */
package com.torbenia.jui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.torbenia.jui.Gps.GPS;
import com.torbenia.jui.R;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.ForDialog;
import com.torbenia.jui.dialogz.LookDialog;
import com.torbenia.jui.dialogz.RulezDialog;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.ParsePushHelper;
import com.torbenia.jui.parseHelper.User;
import com.torbenia.jui.settings.Settings;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class AddAdsFragment extends Fragment implements Settings {

    Button publish;
    Button forz;
    Button rules;
    View rootView;
    Button looking_a;
    GPS gps;
    /**
     * Starts at 2 (both) so the stored value matches the label the looking button is given at
     * creation.
     */
    int looking = 2;
    /**
     * Starts at 0 (all), matching the initial label of the for button.
     */
    int lookingFor = 0;
    /**
     * Filled from GPS in onCreateView; the zero defaults hold only until that read.
     */
    public double longitude = 0;
    public double latitude = 0;

    MultiAutoCompleteTextView textViewz;


    /**
     * Both are created anew each time the confirmation's Ok is pressed.
     */
    FragmentTransaction fTrans;
    AdsFragment adsFragment;


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager, which
        // takes the returned view.
        rootView = inflater.inflate(R.layout.fragment_add_ads, container, false);

        /* Ads Text */
        textViewz = rootView.findViewById(R.id.zView);

        /* Looking... */
        looking_a = rootView.findViewById(R.id.lookingBtnz);
        looking_a.setText(R.string.both);

        /* Looking For... */
        forz = rootView.findViewById(R.id.forBtn);
        forz.setText(R.string.all);

        /* Looking... */
        looking_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap. show comes before wiring because the
                // dialog's buttons are only found in its onCreate, which the first show runs;
                // "Both" becomes the third button's label.
                final LookDialog l = new LookDialog(getActivity(), "Both");
                l.show();
                l.male_l.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each choice writes its code to looking, shows the matching label on the
                        // button and closes the dialog; for example, female sets looking to 1 and
                        // the label to female.
                        looking = 0;
                        looking_a.setText(R.string.male);
                        l.dismiss();
                    }
                });
                l.female_l.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        looking = 1;
                        looking_a.setText(R.string.female);
                        l.dismiss();
                    }
                });
                l.both_l.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        looking = 2;
                        looking_a.setText(R.string.both);
                        l.dismiss();
                    }
                });
            }
        });


        /* for... */
        forz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the looking dialog: show first so the five buttons exist, then
                // bind each to a code. For example, friendship sets lookingFor to 3 and the button
                // label to friendship.
                final ForDialog d = new ForDialog(getActivity());
                d.show();
                d.for_all.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookingFor = 0;
                        forz.setText(R.string.all);
                        d.dismiss();
                    }
                });
                d.for_sex.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookingFor = 1;
                        forz.setText(R.string.sex);
                        d.dismiss();
                    }
                });
                d.for_relations.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookingFor = 2;
                        forz.setText(R.string.relationships);
                        d.dismiss();
                    }
                });
                d.for_friendship.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookingFor = 3;
                        forz.setText(R.string.friendship);
                        d.dismiss();
                    }
                });
                d.for_chat.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookingFor = 4;
                        forz.setText(R.string.chat);
                        d.dismiss();
                    }
                });
            }
        });

        /* Coordinates */
        gps = new GPS(getActivity());
        // Coordinates are taken once here, not at publish time, so a publish uses where the device
        // was when this view was created.
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();


        // Final so the publish listener can capture it; it is built from the values just read.
        final ParseGeoPoint point = new ParseGeoPoint(latitude, longitude);


        /* Publish */
        publish = rootView.findViewById(R.id.pBtn);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text blocks publishing and shows a prompt instead; text of only spaces
                // passes this check, since it is not trimmed.
                if (!textViewz.getText().toString().isEmpty()) {

                    // Cast to the app's User type to reach the nickname, sex and age getters used
                    // below.
                    final User currentUser = (User) User.getCurrentUser();
                    Ads ads = new Ads();
                    ads.setAdsText(textViewz.getText().toString());
                    ads.setAdsFor(lookingFor); // 0 All , 1 Sex , 2 Relations , 3 Friendship , 4 Chat
                    ads.setAdsLooking(looking); // 0 Male , 1 Female , 2 Both
                    ads.setAdsUser(currentUser);
                    ads.setAdsLocation(point);
                    // Nickname, sex and age are copied from the current user at the moment of
                    // publishing.
                    ads.setAdsUserName(currentUser.getUserNickname());
                    ads.setAdsUserSex(currentUser.getSex());
                    ads.setAdsUserAge(currentUser.getAge());
                    // The approval field starts at 0 for every new ad.
                    ads.setAdsApprove(0);
                    // The save runs in the background. Only once it succeeds does a confirmation
                    // appear, and the next steps wait for its OK button; a failure shows the
                    // error. Nothing shows once the screen has gone.
                    ads.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Stops if the fragment lost its activity while the save ran, since
                            // every dialog below needs that activity.
                            if (getActivity() == null) return;
                            if (e != null) {
                                // Shows Parse's error message and skips the confirmation.
                                new ErrorDialog(getActivity(), e.getMessage()).show();
                                return;
                            }
                            final PrettyDialog pDialog = new PrettyDialog(getActivity());
                            pDialog.setTitle(getActivity().getResources().getString(R.string.ananimous))
                                    .setMessage(getActivity().getResources().getString(R.string.submited))
                                    .addButton("Ok", R.color.pdlg_color_white, R.color.colorPrimaryDark, new PrettyDialogCallback() {
                                        @Override
                                        public void onClick() {
                                            /* Send Push Message */
                                            ParsePushHelper parsePush = new ParsePushHelper();
                                            // Notifies a fixed user id; the message body re-reads
                                            // the text field rather than taking it from the saved
                                            // ad.
                                            parsePush.sendPushToUser("Bfd1HnZ00G", getActivity().getResources().getString(R.string.adnin_push), textViewz.getText().toString());
                                            adsFragment = new AdsFragment();
                                            // Replaces the content container with a new ads list,
                                            // fading between them; adding to the back stack lets
                                            // back return to this form.
                                            fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                                            fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                            fTrans.replace(R.id.content, adsFragment);
                                            fTrans.addToBackStack(null);
                                            fTrans.show(adsFragment);
                                            fTrans.commit();
                                            // The confirmation closes only after the transaction
                                            // has been committed.
                                            pDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    showError();
                }
            }
        });


        /* @ Rules */
        rules = rootView.findViewById(R.id.btn_rules);
        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button is reached through findViewById after show, because the layout is
                // only inflated in the dialog's onCreate.
                final RulezDialog d = new RulezDialog(getActivity());
                d.show();
                d.findViewById(R.id.btn_ook).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Shows a titled prompt asking for ad text, with one Ok button that only closes it.
     */
    private void showError() {
        final PrettyDialog pDialog = new PrettyDialog(getActivity());
        pDialog.setTitle(getActivity().getResources().getString(R.string.ananimous))
                .setMessage(getActivity().getResources().getString(R.string.where_text))
                .addButton("Ok", R.color.pdlg_color_white, R.color.colorPrimaryDark, new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        pDialog.dismiss();

                    }
                })
                .show();
    }

}
