/*
 * Lists the ParsePushStore records stored for the current user and lets the floating button delete
 * them all after a confirmation dialog. getData queries the records, and adapterSetup shows them
 * and hides the loading indicator. delete re-queries the same records, starts a background delete
 * for each, and reloads through getData from the delete callbacks. deletedCount is the state
 * shared between delete's loop and those callbacks.
 */
package com.torbenia.jui.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.torbenia.jui.adapter.PushAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.parseHelper.ParsePushStore;
import com.torbenia.jui.parseHelper.User;

import io.github.yuweiguocn.lib.squareloading.SquareLoading;

import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class SystemNotifyFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    List<ParsePushStore> pushList = new ArrayList<>();
    PushAdapter pushAdapter;
    User user;
    /**
     * Counts the deletes started in the current delete() run; set to 0 at the start of each run.
     */
    int deletedCount;
    SquareLoading squareLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_system_notify, container, false);
        recyclerView = rootView.findViewById(R.id.show_noty);
        user = (User) User.getCurrentUser();
        floatingActionButton = rootView.findViewById(R.id.btn_float);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("FFF");
                removeNoty();

            }
        });
        squareLoading = rootView.findViewById(R.id.loading);
        // The loading indicator stays visible until the first query answers. If it fails, the
        // error shows in its place.
        squareLoading.setVisibility(View.VISIBLE);
        getData();

        return rootView;

    }

    private void getData() {
        User user = (User) User.getCurrentUser();
        ParseQuery<ParsePushStore> query = ParsePushStore.getPushStoreQuery();
        // Records are matched on PUSH_STORE_FROM_USER equal to the current user, the same filter
        // delete() uses.
        query.whereEqualTo(ParsePushStore.PUSH_STORE_FROM_USER, user);
        query.findInBackground(new FindCallback<ParsePushStore>() {
            @Override
            public void done(List<ParsePushStore> objects, ParseException e) {
                if (e == null) {
                    // The result replaces pushList, and a new adapter is built on every load.
                    pushList = objects;
                    adapterSetup();
                } else {
                    squareLoading.setVisibility(View.GONE);
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                }
            }
        });
    }

    private void removeNoty() {
        final PrettyDialog pDialog = new PrettyDialog(getActivity());
        pDialog.setTitle(getActivity().getResources().getString(R.string.ananimous))
                .setMessage(getActivity().getResources().getString(R.string.delete_noty))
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
                                // delete() runs its own query, so it removes whatever matches at
                                // that moment; the dialog closes without waiting.
                                delete();
                                pDialog.dismiss();
                            }
                        }
                )
                .show();
    }

    private void adapterSetup() {
        squareLoading.setVisibility(View.GONE);
        pushAdapter = new PushAdapter(pushList, getActivity());
        recyclerView.setAdapter(pushAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void delete() {
        ParseQuery<ParsePushStore> query = ParsePushStore.getPushStoreQuery();
        query.whereEqualTo(ParsePushStore.PUSH_STORE_FROM_USER, user);
        query.findInBackground(new FindCallback<ParsePushStore>() {
            @Override
            public void done(final List<ParsePushStore> objects, ParseException e) {
                if (e != null) {
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                    return;
                }
                // An empty result deletes nothing and leaves the shown list as it is.
                if (objects.size() != 0) {
                    deletedCount = 0;
                    for (ParsePushStore s :
                            objects) {
                        s.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                // deletedCount is raised after each delete is started, so it
                                // reaches objects.size() when the loop ends. A callback that runs
                                // after that sees the full count and calls getData, whatever its
                                // error. Example: 3 records give counts 1, 2 and 3 during the
                                // loop, and callbacks arriving afterwards all see 3.
                                if (deletedCount == objects.size()) {
                                    getData();
                                }
                            }
                        });
                        deletedCount++;

                    }
                }
            }
        });
    }

}
