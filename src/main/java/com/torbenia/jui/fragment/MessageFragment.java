/*
 * Lists the conversations the current user takes part in, opens one in MessengerActivity on tap,
 * and deletes one on request. find() loads every Conversation where the current user is sender or
 * recipient into convList and rebuilds the list adapter. It runs on creation, after a deletion and
 * when a push of type "3" arrives. A local broadcast with action "conv" carries a row index. After
 * the user confirms a dialog, deleteConv removes that conversation's messages, sends a notice to
 * the other side, deletes the conversation and reloads.
 */
package com.torbenia.jui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.torbenia.jui.R;
import com.torbenia.jui.adapter.MessageListAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.NoDataDialog;
import com.torbenia.jui.messenger.Message;
import com.torbenia.jui.messenger.MessengerActivity;
import com.torbenia.jui.messenger.ParseMessenger;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.AnonimousOnPushReceiveListener;
import com.torbenia.jui.parseHelper.AnonimousParsePushReceiver;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

public class MessageFragment extends Fragment {



    Toolbar mToolbar;
    ListView mMessageListView;
    View rootView;
    User mUserFrom;
    String mUserFromId;
    List<User> mUsers;
    List<Ads> adsList;
    Set<Ads> hash;
    Ads ad;
    ParseMessenger parseMessenger;
    List<String> adsIds;
    /**
     * Shared by the adapter, the delete path and the click listener, which all index it by list
     * position; find() refills this same list in place.
     */
    List<Conversation> convList;
    /**
     * Request code passed to requestPermissions with PERMISSIONS_STORAGE; the user's answer comes
     * back to the activity's onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);

        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        // The cast result is dereferenced at once, so a user must be logged in here; the id is
        // later handed to MessageListAdapter and the user object filters both queries in find().
        mUserFrom = (User) ParseUser.getCurrentUser();
        mUserFromId = mUserFrom.getObjectId();

        mMessageListView = rootView.findViewById(R.id.message_list);

        convList = new ArrayList<>();
        // Registered on each view creation and removed in onDestroyView, so only one registration
        // exists while the view lives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("conv"));

        find();
        AnonimousParsePushReceiver.setOnPushReceiveListener(new OnPushReceiveListener());
        MessageFragment.verifyStoragePermissions(getActivity());

        return rootView;

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The row to delete comes from the int extra "message"; an intent without it falls
            // back to row 0.
            final int row = intent.getIntExtra("message", 0);

            final PrettyDialog pDialog = new PrettyDialog(getActivity());
            pDialog.setTitle(getActivity().getResources().getString(R.string.ananimous))
                    .setMessage(getActivity().getResources().getString(R.string.delete_m))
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
                                    pDialog.dismiss();
                                    // Nothing is deleted unless the user presses Ok.
                                    deleteConv(row);
                                }
                            }
                    )
                    .show();

        }
    };

    /**
     * Deletes the conversation at pos in chained background steps: find its messages, queue each
     * for deletion, send a deletion notice to the other participant, and, once that send reports
     * back, delete the conversation and call find(). An empty convList makes the call do nothing.
     */
    private void deleteConv(final int pos) {
        if (convList.size() != 0) {
            // The conversation is taken now: a reload while the steps below run can't change it.
            final Conversation conversation = convList.get(pos);
            User user = (User) User.getCurrentUser();
            User opponentUser;
            // The notice goes to whichever participant is not the current user: if the current
            // user is the recipient, it goes to the sender, otherwise to the recipient.
            if (user.equals(conversation.getUserTo())) {
                opponentUser = conversation.getUserFrom();
            } else {
                opponentUser = conversation.getUserTo();
            }
            Ads ads = conversation.getAds();
            // Held in a field and rebuilt on every deletion from the two participants, the ad and
            // the conversation.
            parseMessenger = new ParseMessenger(opponentUser, user, ads, conversation);
            ParseQuery<Message> parseMessageQuery = Message.getParseMessageQuery();
            parseMessageQuery.whereEqualTo(Message.COL_CONVERSATION, conversation);
            parseMessageQuery.findInBackground(new FindCallback<Message>() {
                @Override
                public void done(List<Message> messageList, ParseException e) {
                    // A failed lookup stops the chain before anything is deleted or sent.
                    if (e != null) {
                        new ErrorDialog(getActivity(), e.getMessage()).show();
                        return;
                    }
                    for (Message message :
                            messageList) {
                        // deleteEventually queues each removal to run when the network allows; the
                        // loop does not wait for them before the notice is sent.
                        message.deleteEventually();
                    }
                    parseMessenger.SendMessageDel("The user deleted your dialogue", new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    }, new SendCallback() {
                        @Override
                        public void done(ParseException e) {

                            // The conversation is removed inside the send callback whatever error
                            // that callback receives, and the list reloads only after this delete
                            // reports back.
                            conversation.deleteEventually(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    find();
                                }
                            });
                        }
                    });
                }
            });


        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here means a late broadcast cannot open a dialog for a fragment whose view
        // is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Combines two queries with OR, current user as sender and current user as recipient, so one
     * request returns every conversation the user is in; include() fetches both user pointers with
     * the results so the adapter and the click listener can read them.
     */
    private void find() {

        ParseQuery<Conversation> query1 = Conversation.getParseConversation();
        query1.whereEqualTo(Conversation.CON_USER_FROM, mUserFrom);

        ParseQuery<Conversation> query11 = Conversation.getParseConversation();
        query11.whereEqualTo(Conversation.CON_USER_TO, mUserFrom);

        List<ParseQuery<Conversation>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query11);

        final ParseQuery<Conversation> mainQuery = ParseQuery.or(queries);
        mainQuery.include(Conversation.CON_USER_FROM);
        mainQuery.include(Conversation.CON_USER_TO);

        mainQuery.findInBackground(new FindCallback<Conversation>() {
            @Override
            public void done(List<Conversation> messages, ParseException e) {
                if (e != null) {
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                    return;
                }
                System.out.println(messages.size());
                // The results replace the old entries, which the list shows until they come.
                convList.clear();
                convList.addAll(messages);
                // A new adapter and click listener are set on every reload; with no results the
                // list is emptied and a NoDataDialog is shown as well.
                mMessageListView.setAdapter(new MessageListAdapter(getActivity(), convList, mUserFromId));
                mMessageListView.setOnItemClickListener(new OnDialogItemClickListener());

                if (messages.size() == 0) {
                    new NoDataDialog(getActivity(), getActivity().getResources().getString(R.string.no_messagez)).show();
                }

            }
        });
    }

    /**
     * Opens MessengerActivity for the tapped conversation with the other participant's id and the
     * ad's id.
     */
    private class OnDialogItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            User userFrom = convList.get(position).getUserFrom();
            User userTo = convList.get(position).getUserTo();

            User currentUser = (User) User.getCurrentUser();
            User opponentUser = new User();
            // Sides are compared by objectId. Example: from = current user and to = X gives X;
            // from = X gives X; if both sides are the current user, opponentUser stays the new
            // User created above.
            if (userFrom.getObjectId().equals(currentUser.getObjectId())) {
                if (!userTo.getObjectId().equals(currentUser.getObjectId())) {
                    opponentUser = userTo;
                }
            } else {
                opponentUser = userFrom;
            }
            Ads ads = convList.get(position).getAds();

            Intent intent = new Intent(getActivity(), MessengerActivity.class);
            intent.putExtra(MessengerActivity.EXTRA_USER_TO_ID, opponentUser.getObjectId());
            intent.putExtra(MessengerActivity.EXTRA_AD_ID, ads.getObjectId());
            getActivity().startActivity(intent);
        }
    }

    private class OnPushReceiveListener implements AnonimousOnPushReceiveListener {

        @Override
        public void onPushReceive(JSONObject jsonObject) {
            try {
                // getString throws when "type" is missing; that exception, like any other here, is
                // swallowed and the push is ignored.
                if (jsonObject.getString("type").equals("3")) {
                    find();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only write permission is checked; when it is not granted, read and write are requested
     * together, and the call returns without waiting for the user.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

}
