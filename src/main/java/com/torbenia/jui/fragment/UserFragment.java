/*
 * Shows the logged-in user's nickname, age, city and sex in editable views, lets the user pick a
 * sex from a dialog, and saves the edits back to the Parse user. onCreateView finds the views,
 * wires the two buttons, then calls getData, which loads the current user into both the fields and
 * the views. saveData later writes the edited values into that same user object and saves it in
 * the background. On success showOk offers an Ok button that replaces the content container with a
 * fragment picked by the "frag" argument; on failure showError shows the message.
 */
package com.torbenia.jui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.torbenia.jui.R;
import com.torbenia.jui.dialogz.SexDialog;
import com.torbenia.jui.parseHelper.User;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class UserFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    Button updateU, sexBtn;
    EditText nameView;
    EditText ageText;
    TextView sexText, cityText;
    FragmentTransaction fTrans;
    AddAdsFragment addAdsFragment;
    ProfileFragment profileFragment;
    User user;
    View rootView;
    String name;
    int age;
    /**
     * Holds 0 for male and 1 for female; getData and the dialog buttons set it, and saveData
     * writes it.
     */
    int sex;
    /**
     * Read from the arguments: 0 leads to AddAdsFragment after a save, 1 to ProfileFragment, and a
     * missing key gives -1.
     */
    int frag;
    String city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        nameView = rootView.findViewById(R.id.user_name_txt);
        ageText = rootView.findViewById(R.id.text_age);
        cityText = rootView.findViewById(R.id.text_city);
        sexText = rootView.findViewById(R.id.text_sex);
        // The fragment must be created with an arguments Bundle, since getArguments is read
        // without a null check.
        frag = getArguments().getInt("frag",-1);
        sexBtn = rootView.findViewById(R.id.buttonSex);
        sexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SexDialog sexDialog = new SexDialog(getActivity());
                sexDialog.show();
                // The sex listeners are attached after show(), on views owned by the dialog. A
                // choice only changes the local field and label; nothing is stored until the
                // update button saves it.
                sexDialog.male.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sex = 0;
                        sexText.setText("Male");
                        sexDialog.dismiss();
                    }
                });
                sexDialog.female.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sex = 1;
                        sexText.setText("Female");
                        sexDialog.dismiss();
                    }
                });
            }
        });
        updateU = rootView.findViewById(R.id.buttonUpdateUser);
        updateU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
        // The fields are filled after every view is found, since getData writes into nameView,
        // ageText, cityText and sexText.
        getData();
        return rootView;
    }

    private void getData(){
        // getData needs a logged-in user, because the result is used without a null check.
        user = (User) User.getCurrentUser();
        name = user.getUserNickname();
        age = user.getAge();
        city = user.getUserCity();
        sex = user.getSex();
        nameView.setText(user.getUserNickname());
        ageText.setText(Integer.toString(age));
        cityText.setText(city);
        // Any sex value other than 0 or 1 leaves sexText with whatever text the layout gave it.
        switch (sex){
            case 0:
                sexText.setText(R.string.male);
                break;
            case 1:
                sexText.setText(R.string.female);
                break;

        }
        // getUserCity gives "Not found" for a user with no city, so the message is never null.
        Log.d("AA",user.getUserCity());


    }

    private void saveData(){
        // The age must be one to nine digits, which parseInt always reads; anything else, like an
        // empty field, only shows "Ups".
        if(!nameView.getText().toString().isEmpty() && ageText.getText().toString().matches("\\d{1,9}")) {

            // This writes into the user loaded by getData, so getData must have run first. The
            // city is not written back, because cityText is only displayed here.
            user.setAge(Integer.parseInt(ageText.getText().toString()));
            user.setUserNickname(nameView.getText().toString());
            user.setSex(sex);
            // The callback runs once the save finishes, which can be after the fragment has left
            // its activity.
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Nothing shows once the screen has gone.
                    if (getActivity() == null) return;
                    if (e != null) {
                        showError(e.getMessage());
                        return;
                    }
                    showOk(getActivity().getResources().getString(R.string.ch_sawed));
                }
            });
        }else{
            showError("Ups");
        }

    }



    private void showOk(String message) {
        final PrettyDialog pDialog = new PrettyDialog(getActivity());

        pDialog
                .setTitle(getActivity().getResources().getString(R.string.ananimous))
                .setMessage(message)
                .setIcon(R.drawable.pdlg_icon_success)
                .addButton(
                        "Ok",
                        R.color.pdlg_color_white,
                        R.color.colorPrimaryDark,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                // Only frag 0 or 1 navigates and dismisses the dialog; for any
                                // other value, tapping Ok does nothing and the dialog stays open.
                                if (frag == 0) {
                                    addAdsFragment = new AddAdsFragment();
                                    fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                                    fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                    fTrans.replace(R.id.content, addAdsFragment);
                                    // Adding to the back stack lets the back button return to this
                                    // screen.
                                    fTrans.addToBackStack(null);
                                    fTrans.show(addAdsFragment);
                                    fTrans.commit();
                                    pDialog.dismiss();
                                }
                                if (frag == 1) {
                                    profileFragment = new ProfileFragment();
                                    fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                                    fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                    fTrans.replace(R.id.content, profileFragment);
                                    fTrans.addToBackStack(null);
                                    fTrans.show(profileFragment);
                                    fTrans.commit();
                                    pDialog.dismiss();
                                }
                            }
                        }
                )
                .show();
    }

    private void showError(String message) {
        // Unlike showOk, this dialog has no icon and a fixed title, and Ok only closes it.
        final PrettyDialog pDialog = new PrettyDialog(getActivity());

        pDialog
                .setTitle("Anonimous")
                .setMessage(message)
                .addButton(
                        "Ok",
                        R.color.pdlg_color_white,
                        R.color.colorPrimaryDark,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Forwards the Uri to the host listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here stops onButtonPressed from reaching a host the fragment has
        // left.
        mListener = null;
    }

    /**
     * Callback for passing interactions in this fragment on to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
