/*
 * Shows a scrolling list of approved ads fetched from Parse, filtered by the sex, purpose and age
 * values saved in the "thisapp" preferences and, when LOCATION is set, by distance from the
 * device. onCreateView reads those preferences and the GPS position, then calls getData for the
 * first page. The query callback either builds the adapter through adapterSetup or appends to
 * adsList, and the scroll listener added there asks getData for each further page. The down flag
 * and the offset field are shared between that callback and the scroll listener and control
 * paging. The options menu leads to the filter, ad-creation and user screens by replacing the
 * content container.
 */
package com.torbenia.jui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.easywaylocation.EasyWayLocation;
import com.example.easywaylocation.Listener;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.torbenia.jui.Gps.GPS;
import com.torbenia.jui.R;
import com.torbenia.jui.adapter.AdsAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.FilterDialog;
import com.torbenia.jui.dialogz.NoDataDialog;
import com.torbenia.jui.dialogz.UserDataDialog;
import com.torbenia.jui.messenger.MessengerActivity;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.User;
import com.torbenia.jui.settings.Settings;

import io.github.yuweiguocn.lib.squareloading.SquareLoading;

import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

public class AdsFragment extends Fragment implements Listener, Settings {
    View rootView;
    /**
     * Whether another page may be requested. It becomes true when a page arrives with rows or a
     * request fails, and false while a request is in flight or after a page comes back empty.
     */
    boolean down = false ;

    private RecyclerView recyclerView;
    /**
     * Ads shown by the adapter. The first page replaces this reference and later pages are
     * appended to it; its size becomes the skip for the next page.
     */
    List<Ads> adsList = new ArrayList<>();
    AdsAdapter adsAdapter;
    SquareLoading squareLoading;
    /**
     * Page size. With offset it forms Parse limit/skip paging, so after a full first page the
     * second request is skip 10, limit 10.
     */
    private int limit = 10;
    private int offset=0;
    /**
     * Device position captured once in onCreateView. It is used only as the centre of the optional
     * distance filter.
     */
    public double longitude = 0.0;
    public double latitude = 0.0;
    EasyWayLocation easyWayLocation;
    Button addBtn,filterBtn;
    Fragment addAdsFragment,filterFragment;
    FragmentTransaction fTrans;
    GPS gps;
    int age_min;
    int age_max;
    SharedPreferences sPref;
    int looking_for;
    UserFragment userFragment;
    /**
     * Filter codes read from preferences. The codes 0 and 1 each add an equality constraint in
     * getData; the default 2 adds none.
     */
    int sex_find = 2;
    int sex_mine = 2;

    public AdsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // FilterFragment writes this same preference file and these keys when Find is pressed, so
        // the fresh instance it creates picks up the new filter here. When nothing was saved, the
        // defaults apply: ages 18 to 99, no sex filter and any purpose.
        sPref = getActivity().getSharedPreferences("thisapp", Context.MODE_PRIVATE);
        this.sex_find = sPref.getInt("sex_find",2);
        this.sex_mine = sPref.getInt("sex",2);
        this.age_min = sPref.getInt("min_age",18);
        this.age_max = sPref.getInt("max_age",99);
        this.looking_for = sPref.getInt("looking",0);
        // The position is read only here and is not updated later, so the distance filter uses
        // where the device was when the view was built.
        gps = new GPS(getActivity());
        longitude = gps.getLongitude();
        latitude  = gps.getLatitude();
        rootView = inflater.inflate(R.layout.fragment_ads, container, false);
        recyclerView = rootView.findViewById(R.id.show_ads);
        squareLoading = rootView.findViewById(R.id.loading);
        // The first page always uses offset 0, also when the view is made again after Back. That
        // makes the callback replace the list and build the adapter for this view rather than
        // append.
        offset = 0;
        getData(limit,offset);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mixes, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_addAds is handled. It opens a dialog offering to filter or to add an ad;
        // every other item falls through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_addAds) {

            FilterDialog di = new FilterDialog(getActivity());
            di.show();
            di.filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterFragment = new FilterFragment();
                    // Each screen change replaces the content container and goes on the back
                    // stack. Back then removes the new screen and rebuilds this fragment's view,
                    // which reloads from the first page.
                    fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                    fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    fTrans.replace(R.id.content, filterFragment);
                    fTrans.addToBackStack(null);
                    fTrans.show(filterFragment);
                    fTrans.commit();
                    di.dismiss();
                }

            });

            di.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Before adding an ad the user answers a second dialog: yes goes to the ad
                    // form and no goes to the user screen.
                    final UserDataDialog u = new UserDataDialog(getActivity());
                    u.show();
                    u.yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addAdsFragment = new AddAdsFragment();
                            fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                            fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                            fTrans.replace(R.id.content, addAdsFragment);
                            fTrans.addToBackStack(null);
                            fTrans.show(addAdsFragment);
                            fTrans.commit();
                            u.dismiss();
                        }
                    });
                    u.no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            userFragment = new UserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("frag",0);
                            userFragment.setArguments(bundle);
                            fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                            fTrans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                            fTrans.replace(R.id.content, userFragment);
                            fTrans.addToBackStack(null);
                            fTrans.show(userFragment);
                            fTrans.commit();
                            u.dismiss();

                        }
                    });
                    // The first dialog closes as soon as the second opens; the second dialog's
                    // buttons carry their own listeners.
                    di.dismiss();
                }

            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /***********************************************************************
     * Loads a page of approved ads matching the saved filters
     */
    private void getData(final int limit, int skip) {
        squareLoading.setVisibility(View.VISIBLE);
        final ParseGeoPoint geoPoint = new ParseGeoPoint(latitude, longitude);

        ParseQuery<Ads> query = Ads.getAdsQuery();
        query.orderByDescending("createdAt");

        // A filter is added only for the codes 0 and 1. For 2 or any other value, ads of every sex
        // are returned.
        switch (sex_mine){
            case 0 :
                query.whereEqualTo(Ads.ADS_USER_SEX,sex_mine);
                break;
            case 1: query.whereEqualTo(Ads.ADS_USER_SEX,sex_mine);
                break;
        }
        switch (sex_find){
            case 0 :
                query.whereEqualTo(Ads.ADS_LOOKING,sex_find);
                break;
            case 1: query.whereEqualTo(Ads.ADS_LOOKING,sex_find);
                break;
        }

        // Purpose codes 1 to 4 filter on ADS_FOR. The code 0 and any other value leave it open.
        switch (looking_for){
            case 0: break;
            case 1:query.whereEqualTo(Ads.ADS_FOR,looking_for);break;
            case 2:query.whereEqualTo(Ads.ADS_FOR,looking_for);break;
            case 3:query.whereEqualTo(Ads.ADS_FOR,looking_for);break;
            case 4:query.whereEqualTo(Ads.ADS_FOR,looking_for);break;
        }
        // Both bounds are strict. With the defaults 18 and 99, an ad with age 18 or 99 is left out
        // and ages 19 to 98 match.
        query.whereGreaterThan(Ads.ADS_USER_AGE, age_min);
        query.whereLessThan(Ads.ADS_USER_AGE, age_max);
        // When LOCATION is true, only ads whose location lies within 100 km of the captured
        // position are returned.
        if (LOCATION) {
            query.whereWithinKilometers("location", geoPoint, 100.0);
        }
        // Only ads with approve value 1 are listed, which is the value ApproveFragment saves when
        // a moderator accepts an ad.
        query.whereEqualTo(Ads.ADS_APPROVE,1);
        query.setLimit(limit);
        query.setSkip(skip);

        // With NETWORK_ONLY every page comes from the server, so a failure shows an error dialog
        // rather than cached rows.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(new FindCallback<Ads>() {
            @Override
            public void done(List<Ads> list, ParseException e) {
                squareLoading.setVisibility(View.INVISIBLE);

                if (e == null) {

                    if (list.size()>0) {
                        down = true;

                        // This checks the field, not the skip argument. Both callers set offset
                        // just before calling, so 0 here means the first page of the current view.
                        if (offset == 0 ) {
                            adsList = list;
                            adapterSetup();

                        } else {
                            // Appends the new rows in order at the end; for example, a second page
                            // becomes rows 10 to 19 after a first page of 10.
                            int pos = adsList.size();
                            for (Ads l : list){
                                adsList.add(pos,l);
                                pos++;
                            }
                            adsAdapter.notifyDataSetChanged();
                            squareLoading.setVisibility(View.INVISIBLE);

                        }

                    } else {

                        // An empty first page shows the no-data dialog. An empty later page only
                        // stops paging, because down stays false and the scroll listener then
                        // requests nothing more.
                        if (adsList.size() ==0){
                            noData(getActivity().getResources().getString(R.string.no_data));
                            squareLoading.setVisibility(View.INVISIBLE);
                        }
                        down = false;
                    }
                } else {
                    // The page can be asked for again.
                    down = true;
                    new ErrorDialog(getActivity(), e.getMessage()).show();
                }

            }
        });

    }

    private void noData(String msg){

        NoDataDialog dialog = new NoDataDialog(getActivity(),msg);
        dialog.show();
    }
    /***********************************************************************
     * Setup adapter
     */
    protected void adapterSetup() {
       squareLoading.setVisibility(View.INVISIBLE);
        // A new adapter is made for each first page, so the list and its listeners belong to the
        // current view.
        adsAdapter = new AdsAdapter(adsList, getActivity(),1);
        recyclerView.setAdapter(adsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adsAdapter.setOnItemClickListener(new AdsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {

                // The tapped ad's owner is fetched by object id and compared with the signed-in
                // user. Own ads show a notice dialog; any other owner opens the messenger with the
                // owner's id and the ad's id as extras.
                User.getUserQuery().getInBackground(adsList.get(position).getAdsUser().getObjectId(), new GetCallback<User>() {
                    @Override
                    public void done(User u, ParseException e) {
                        if (e != null) {
                            new ErrorDialog(getActivity(), e.getMessage()).show();
                            return;
                        }
                        final User user = (User) User.getCurrentUser();
                        if (u.getObjectId().equals(user.getObjectId())) {
                            final PrettyDialog pDialog = new PrettyDialog(getActivity());

                            pDialog
                                    .setTitle(getActivity().getResources().getString(R.string.ananimous))
                                    .setMessage(getActivity().getResources().getString(R.string.ups))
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

                                    ).show();

                        } else {

                            Intent intent = new Intent(getActivity(), MessengerActivity.class);
                            intent.putExtra(MessengerActivity.EXTRA_USER_TO_ID, u.getObjectId());

                            intent.putExtra(MessengerActivity.EXTRA_AD_ID, adsList.get(position).getObjectId());
                            getActivity().startActivity(intent);
                        }
                    }

                });
            }
            @Override
            public void onItemDeleteClicked(int position) {
            }
        });

        // The listener is added each time adapterSetup runs. It acts on any scroll state change
        // while the list sits at its bottom, where canScrollVertically(1) is false.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if (down) {
                        // One request a page: the scroll states that come before its answer ask
                        // for nothing.
                        down = false;
                        // skip everything already loaded
                        offset = adsList.size();
                        getData(limit, offset);
                    }
                }
            }

        });
    }

    @Override
    public void locationCancelled() {
        easyWayLocation.showAlertDialog(" 11", "22", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            easyWayLocation.onActivityResult(resultCode);
        }
    }

    @Override
    public void locationOn() {
    }

    @Override
    public void onPositionChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }
}
