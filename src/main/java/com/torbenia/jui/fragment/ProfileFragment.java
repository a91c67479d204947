/*
 * Profile screen: greets the current user by nickname and offers buttons that open other screens
 * or log out. Each navigation button replaces whatever is in R.id.content with a new fragment
 * instance, with fade animations and a back-stack entry. The edit screen gets a UserFragment with
 * the argument "frag" = 1. The review button is shown to one account only. Logout clears the
 * stored token, logs out of AccountKit and Parse, and restarts at StartActivity.
 */
package com.torbenia.jui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.parse.ParseUser;
import com.pixplicity.easyprefs.library.Prefs;
import com.torbenia.jui.R;
import com.torbenia.jui.StartActivity;
import com.torbenia.jui.parseHelper.User;
import com.torbenia.jui.settings.Settings;

public class ProfileFragment extends Fragment implements Settings {

    TextView name;
    Button my_ads, logout, noti, edit_btn, review;
    View rootView;
    UserFragment userFragment;
    MyAdsFragment myAdsFragment;
    /**
     * Shared by all four navigation buttons and overwritten on every click; each click begins and
     * commits its own transaction.
     */
    FragmentTransaction fTrans;
    User user;
    ApproveFragment approveFragment;
    SystemNotifyFragment systemNotifyFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The cast user must not be null, as it is dereferenced right away for the greeting and
        // for the review check.
        user = (User) ParseUser.getCurrentUser();
        name = rootView.findViewById(R.id.name_txt);

        name.setText("Welcome, " + user.getUserNickname());

        edit_btn = rootView.findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userFragment = new UserFragment();
                Bundle bundle = new Bundle();
                // Only UserFragment gets an argument ("frag" = 1); the other screens are created
                // without arguments.
                bundle.putInt("frag", 1);
                userFragment.setArguments(bundle);
                fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fTrans.replace(R.id.content, userFragment);
                // The back-stack entry lets Back undo the replace and return to this profile
                // screen.
                fTrans.addToBackStack(null);
                fTrans.show(userFragment);
                fTrans.commit();
            }
        });

        my_ads = rootView.findViewById(R.id.myads_btn);
        my_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAdsFragment = new MyAdsFragment();
                fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fTrans.replace(R.id.content, myAdsFragment);
                fTrans.addToBackStack(null);
                fTrans.show(myAdsFragment);
                fTrans.commit();
            }
        });


        review = rootView.findViewById(R.id.btn_rev);
        // The review button stays visible only when the current user's objectId matches one fixed
        // id; for every other user it is GONE, so the click listener set below cannot be
        // triggered.
        if (!user.getObjectId().equals("Bfd1HnZ00G")) {
            review.setVisibility(View.GONE);
        }

        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveFragment = new ApproveFragment();
                fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fTrans.replace(R.id.content, approveFragment);
                fTrans.addToBackStack(null);
                fTrans.show(approveFragment);
                fTrans.commit();
            }
        });

        noti = rootView.findViewById(R.id.noti_btn);
        noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemNotifyFragment = new SystemNotifyFragment();
                fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fTrans.replace(R.id.content, systemNotifyFragment);
                fTrans.addToBackStack(null);
                fTrans.show(systemNotifyFragment);
                fTrans.commit();
            }
        });

        logout = rootView.findViewById(R.id.btn_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored token is removed first, so StartActivity shows its form even before
                // the background Parse logout finishes. Then AccountKit and Parse both log out,
                // StartActivity is opened and the main screen closes.
                Prefs.remove("Token");
                AccountKit.logOut();
                ParseUser.logOutInBackground();
                Intent intent = new Intent(getActivity(), StartActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return rootView;

    }

}
