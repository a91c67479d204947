/*
 * Shows the current user's ads, newest first, and deletes an ad together with its conversations
 * and messages when the user taps it and confirms. findMy loads the ads, and adapterSetup builds a
 * fresh AdsAdapter over them with the tap handler. On confirmation, three independent background
 * deletions start at once, all keyed on the ad at the tapped position. Only the ad deletion
 * reloads the list through findMy, so the other two finish without refreshing anything.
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
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenia.jui.R;
import com.torbenia.jui.adapter.AdsAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class MyAdsFragment extends Fragment {

    View rootView;
    /**
     * Replaced by each query result; the three delete methods read it by position at the moment
     * they are called.
     */
    List<Ads> adsList = new ArrayList<>();
    private RecyclerView recyclerView;
    AdsAdapter adsAdapter;
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_ads, container, false);
        recyclerView = rootView.findViewById(R.id.show_ads);
        user = (User) User.getCurrentUser();
        findMy();
        return rootView;

    }

    private void findMy() {
        // Clearing empties the list the current adapter holds; a successful query then replaces
        // the reference and a new adapter is built, while a failed one leaves it empty with no
        // message.
        adsList.clear();
        ParseQuery<Ads> query = Ads.getAdsQuery();
        query.orderByDescending("createdAt");
        //is user's ads
        query.whereEqualTo(Ads.ADS_USER, user);

        query.findInBackground(new FindCallback<Ads>() {

            @Override
            public void done(List<Ads> objects, ParseException e) {
                if (e == null) {
                    adsList = objects;
                    adapterSetup();
                    adsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    protected void adapterSetup() {
        // A new adapter and layout manager are created on every load, and the tap handler below is
        // attached to that new adapter.
        adsAdapter = new AdsAdapter(adsList, getActivity(), 2);
        recyclerView.setAdapter(adsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adsAdapter.setOnItemClickListener(new AdsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final PrettyDialog pDialog = new PrettyDialog(getActivity());
                pDialog.setTitle(getActivity().getResources().getString(R.string.ananimous))
                        .setMessage(getActivity().getResources().getString(R.string.Delete_Ads))
                        .setIcon(R.drawable.pdlg_icon_info
                        )
                        .setIconTint(R.color.pdlg_color_red)

                        .addButton(
                                "Ok",
                                R.color.pdlg_color_white,
                                R.color.pdlg_color_red,
                                new PrettyDialogCallback() {

                                    @Override
                                    public void onClick() {
                                        // All three calls read adsList.get(position) synchronously
                                        // before any query callback can run, so they target the
                                        // same ad even though deleteAds later reloads the list;
                                        // the dialog closes without waiting for them.
                                        deleteAds(position);
                                        deleteConversation(position);
                                        deleteAllMessages(position);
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

    private void deleteAds(final int position) {
        ParseQuery<Ads> query = Ads.getAdsQuery();
        // The query matches by objectId, so at most one ad can be returned, at index 0. An ad that
        // is gone already (rejected, say) only reloads the list.
        query.whereEqualTo("objectId", adsList.get(position).getObjectId());
        query.findInBackground(new FindCallback<Ads>() {
            @Override
            public void done(List<Ads> adlist, ParseException e) {
                if (e != null) {
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                    return;
                }
                if (adlist.isEmpty()) {
                    findMy();
                    return;
                }
                System.out.println(adlist.get(0).getAdsText());

                // The list is reloaded only from the delete callback, whether or not the delete
                // succeeded.
                adlist.get(0).deleteEventually(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        findMy();
                    }
                });
            }
        });

    }

    private void deleteConversation(final int pos) {
        ParseQuery<Conversation> parseConversation = Conversation.getParseConversation();
        // Conversations are matched by their pointer to the ad; each is deleted separately, errors
        // are ignored and no reload follows.
        parseConversation.whereEqualTo(Conversation.CON_ADS, adsList.get(pos));
        parseConversation.findInBackground(new FindCallback<Conversation>() {
            @Override
            public void done(List<Conversation> conversationList, ParseException e) {
                // A failed query deletes nothing; deleteAds shows its error.
                if (e == null && conversationList.size() != 0) {
                    for (Conversation conversation :
                            conversationList) {
                        conversation.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {

                            }
                        });
                    }
                }
            }
        });

    }

    private void deleteAllMessages(final int position) {
        ParseQuery<Message> query = Message.getParseMessageQuery();
        // Messages are matched by the ad itself rather than by conversation, so those from every
        // conversation about this ad are caught; each is queued for deletion with no reload
        // afterwards.
        query.whereEqualTo(Message.COL_ADS, adsList.get(position));
        query.findInBackground(new FindCallback<Message>() {
            @Override
            public void done(List<Message> messageList, ParseException e) {
                if (e == null && messageList.size() != 0) {
                    for (Message message :
                            messageList) {
                        message.deleteEventually(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {

                            }
                        });
                    }
                }
            }
        });


    }
}
