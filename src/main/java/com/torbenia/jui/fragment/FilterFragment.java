/*
 * Lets the user choose an age range, a purpose, the sex they look for and their own sex, then
 * saves these to the "thisapp" preferences and opens a new AdsFragment that reads them. Each
 * widget listener only updates a field. Nothing is written until Find is pressed, which stores all
 * five values in one edit.
 */
package com.torbenia.jui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.torbenia.jui.R;
import com.torbenia.jui.dialogz.LookDialog;
import com.torbenia.jui.settings.Settings;

import lib.kingja.switchbutton.SwitchMultiButton;

public class FilterFragment extends Fragment implements Settings {
    View rootView;
    CrystalRangeSeekbar rangeSeekbar;
    TextView text_min, text_max;
    SwitchMultiButton switchMultiButton;
    Button find, btn_sex, im_btn;
    FragmentTransaction fTrans;
    AdsFragment adsFragment;
    /**
     * Both start at 0 and change only through the range seekbar listener.
     */
    int age_min, age_max;
    /**
     * The value 2 means no choice. It matches the starting button texts "Both" and no_answer, and
     * AdsFragment adds no sex filter for it.
     */
    int sex_find = 2;
    int sex_mine = 2;
    /**
     * Tab position from the switch. It is saved as "looking", and AdsFragment filters on it only
     * for values 1 to 4.
     */
    int looking = 0;
    SharedPreferences sPref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        sPref = getActivity().getSharedPreferences("thisapp", Context.MODE_PRIVATE);

        text_min = rootView.findViewById(R.id.text_min);
        text_max = rootView.findViewById(R.id.text_max);
        rangeSeekbar = rootView.findViewById(R.id.rangeSeekbar3);
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The reported values are truncated to int and shown in the two labels.
                age_min = (minValue.intValue());
                age_max = (maxValue.intValue());
                text_min.setText("" + age_min);
                text_max.setText("" + age_max);

            }
        });
        switchMultiButton = rootView.findViewById(R.id.switchmultibutton);
        switchMultiButton.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                System.out.println(position);
                looking = position;
            }
        });
        find = rootView.findViewById(R.id.btn_find);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These keys match the ones AdsFragment reads. apply updates the in-memory
                // preferences at once, so the AdsFragment created next already sees the new values
                // while the disk write finishes in the background.
                SharedPreferences.Editor ed = sPref.edit();
                ed.putInt("sex_find", sex_find);
                ed.putInt("sex", sex_mine);
                ed.putInt("min_age", age_min);
                ed.putInt("max_age", age_max);
                ed.putInt("looking", looking);
                ed.apply();
                adsFragment = new AdsFragment();
                fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fTrans.replace(R.id.content, adsFragment);
                // Added to the back stack, so Back returns to this filter screen.
                fTrans.addToBackStack(null);
                fTrans.show(adsFragment);
                fTrans.commit();
            }

        });

        btn_sex = rootView.findViewById(R.id.btn_sexf);
        btn_sex.setText("Both");
        btn_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog layout serves both buttons: male sets 0, female sets 1 and the third
                // choice sets 2. The button text shows the current choice.
                final LookDialog lookDialog = new LookDialog(getActivity(), "Both");
                lookDialog.show();
                lookDialog.male_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_find = 0;
                        btn_sex.setText(R.string.male);
                        lookDialog.dismiss();
                    }
                });
                lookDialog.female_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_find = 1;
                        btn_sex.setText(R.string.female);
                        lookDialog.dismiss();
                    }
                });
                lookDialog.both_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_find = 2;
                        btn_sex.setText(R.string.both);
                        lookDialog.dismiss();
                    }
                });
            }

        });
        im_btn = rootView.findViewById(R.id.btn_im);
        im_btn.setText(R.string.no_answer);
        im_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping for the user's own sex, except that the third choice is shown as no
                // answer.
                final LookDialog lookDialog = new LookDialog(getActivity(), "no answer");
                lookDialog.show();
                lookDialog.male_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_mine = 0;
                        im_btn.setText(R.string.male);
                        lookDialog.dismiss();
                    }
                });
                lookDialog.female_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_mine = 1;
                        im_btn.setText(R.string.female);
                        lookDialog.dismiss();
                    }
                });
                lookDialog.both_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_mine = 2;
                        im_btn.setText(R.string.no_answer);
                        lookDialog.dismiss();
                    }
                });
            }

        });

        return rootView;
    }
}
