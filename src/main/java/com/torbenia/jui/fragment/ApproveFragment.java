/*
 * Lists ads whose approve value is 0 so that a moderator can accept or reject each one. getData
 * loads them and adapterSetup builds the adapter. Tapping an item opens a dialog whose buttons
 * push a message to the ad's owner and then call approveYes, which sets the value to 1 and saves,
 * or approveNo, which deletes the ad. Both end by calling getData again, so the whole list is
 * reloaded and a new adapter built after every decision.
 */
package com.torbenia.jui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torbenia.jui.R;
import com.torbenia.jui.adapter.AdsAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.ParsePushHelper;

import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class ApproveFragment extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    AdsAdapter adsAdapter;
    List<Ads> adsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_approve, container, false);
        recyclerView = rootView.findViewById(R.id.show_ads);
        getData();
        return rootView;
    }

    /***********************************************************************
     * Loads the ads still waiting for approval
     */
    private void getData() {

        ParseQuery<Ads> query = Ads.getAdsQuery();
        // No limit or order is set, so the default Parse result limit and server order apply.
        query.whereEqualTo(Ads.ADS_APPROVE,0);
        query.findInBackground(new FindCallback<Ads>() {
            @Override
            public void done(List<Ads> list, ParseException e) {

                if (e == null) {
                    // Each reload replaces the list and the adapter, so positions from an earlier
                    // list are not carried over.
                    adsList = list;
                    adapterSetup();

                } else {
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                }

            }
        });

    }

    /***********************************************************************
     * Setup adapter
     */
    protected void adapterSetup() {
        adsAdapter = new AdsAdapter(adsList, getActivity(),1);
        recyclerView.setAdapter(adsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adsAdapter.setOnItemClickListener(new AdsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
               System.out.println(position);


                final PrettyDialog pDialog = new PrettyDialog(getActivity());
                pDialog
                        .setTitle(getActivity().getResources().getString(R.string.ananimous))
                        .setMessage(getActivity().getResources().getString(R.string.approve_title))
                                .setIcon(R.drawable.pdlg_icon_info)
                                .setIconTint(R.color.pdlg_color_red)
                        .addButton(
                                 getActivity().getResources().getString(R.string.approve),
                                R.color.pdlg_color_white,
                                R.color.pdlg_color_green,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                       // The owner is sent the approved text with the ad's text,
                                       // and then approveYes runs. The position is looked up in
                                       // adsList when the button is pressed.
                                       new ParsePushHelper().sendPushToUser(adsList.get(position).getAdsUser().getObjectId(),getActivity().getResources().getString(R.string.push_approved),adsList.get(position).getAdsText());
                                       approveYes(position);
                                        pDialog.dismiss();
                                    }
                                }
                        )
                        .addButton(
                                getActivity().getResources().getString(R.string.not),
                                R.color.pdlg_color_white,
                                R.color.pdlg_color_blue,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        // Rejection follows the same order: the push goes first,
                                        // then approveNo deletes the ad.
                                        new ParsePushHelper().sendPushToUser(adsList.get(position).getAdsUser().getObjectId(),getActivity().getResources().getString(R.string.not_approved),adsList.get(position).getAdsText());
                                        approveNo(position);
                                        pDialog.dismiss();
                                    }
                                }

                        )
                        .show();
            }

            @Override
            public void onItemDeleteClicked(int position) {

            }
        });
    }


    /**
     * Rejects an ad by deleting it. deleteEventually keeps the deletion queued if it cannot run
     * now, and the list reloads in its callback. An ad that is gone already only reloads the list.
     */
    private void approveNo(final int position) {

        ParseQuery<Ads> query = Ads.getAdsQuery();
        query.whereEqualTo("objectId",adsList.get(position).getObjectId());
        query.findInBackground(new FindCallback<Ads>() {
            @Override
            public void done(List<Ads> list, ParseException e) {
                // A failed lookup shows the error and leaves the list as it is.
                if (e != null) {
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                    return;
                }
                if (list.isEmpty()) {
                    getData();
                    return;
                }
                System.out.println(list.get(0).getAdsText());
                list.get(0).deleteEventually(new DeleteCallback() {
                    @Override
                    public void done(ParseException e2) {
                        getData();
                    }
                });
            }
        });
    }

    private void approveYes(final int position){

            final ParseQuery<Ads> query = Ads.getAdsQuery();
            query.whereEqualTo("objectId",adsList.get(position).getObjectId());
            // The ad is fetched by object id, its approve value is set to 1 and it is saved.
            // getData reloads after the save whether or not it failed, so an approved ad leaves
            // this list and matches AdsFragment's approved-only query.
            query.getInBackground(adsList.get(position).getObjectId(), new GetCallback<Ads>() {
                public void done(Ads a, ParseException e) {
                    if (e != null) {
                        new ErrorDialog(getActivity(), e.getMessage()).show();
                        return;
                    }
                    a.put(Ads.ADS_APPROVE, 1);
                    a.saveInBackground(new SaveCallback(){
                        public void done(ParseException e) {
                            if (e != null) {
                                new ErrorDialog(getActivity(), e.getMessage()).show();
                            }
                            getData();
                        }});
                }
            });

    }
}
