/*
 * Shows ads in a RecyclerView. Each row gets the ad text, a relative creation time, the city found
 * by reverse geocoding the ad's location, the distance in miles from the current user, and a
 * sentence built from the poster's name, sex, age and what they are looking for. Row taps and
 * complaint-button taps are passed on as adapter positions to one listener. That listener is kept
 * in a static field, so every instance of the adapter shares it. The fragment code given to the
 * constructor decides whether the complaint button is left invisible or removed from the layout.
 */
package com.torbenia.jui.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.parse.ParseGeoPoint;
import com.torbenia.jui.R;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.User;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.VH> {
    /**
     * The adapter keeps the caller's list reference rather than a copy, so changes to it show only
     * after the caller notifies the adapter.
     */
    List<Ads> adsList;
    /**
     * These are fields, not locals: the switches in onBindViewHolder fill them and the who line
     * reads them.
     */
    String uzSex, lookingT, lookingForT;
    /**
     * Static, so setting a listener on one AdsAdapter replaces it for all of them, and the static
     * VH class can reach it without a reference to the adapter.
     */
    private static OnItemClickListener mListener;

    List<Address> addresses;
    private Context context;
    View view;
    /**
     * Fragment code: 1 and 2 remove the complaint button from the layout, and any other value
     * leaves it invisible.
     */
    int fragment;

    public AdsAdapter(List<Ads> adsList, Activity activity,int f) {
        this.adsList = adsList;
        this.context = activity;
        this.fragment = f;
        setHasStableIds(false);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        // The layout is chosen from the list size at the moment the holder is created, not per
        // position.
        if (adsList.size()==0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nothing_item, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv, parent, false);
        }
        return new VH(view);
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {

        holder.tv.setText(adsList.get(position).getAdsText());

        // getting the Relative time stamp textview;
        holder.data.setReferenceTime(adsList.get(position).getCreatedAt().getTime());
        // The button is made invisible on every bind, so it still takes space but cannot be seen;
        // the fragment switch at the end may then remove it with GONE.
        holder.comBtn.setVisibility(View.INVISIBLE);
        ParseGeoPoint point = adsList.get(position).getAdsLocation();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Reset per bind so a failed lookup does not reuse the previous row's addresses, and the
        // city is cleared when no address is found, so a recycled row shows no old city.
        addresses = null;
        try {
            // Asks for at most one address; a null or empty result falls through to the branch
            // that clears the city.
            addresses = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && !addresses.isEmpty()) {
            String city = addresses.get(0).getLocality();
            holder.city.setText(city);
        } else {
            holder.city.setText("");
        }
        // Used only for the distance below; a null user throws inside that try and is caught
        // there.
        User currentUser = (User) User.getCurrentUser();
        int age = adsList.get(position).getAdsUserAge();
        int sex = adsList.get(position).getAdsUserSex();
        String name = adsList.get(position).getAdsUserName();
        try {

            // Any failure here, such as a missing user location, clears textD.
            double distance = adsList.get(position).getAdsLocation().distanceInMilesTo(currentUser.getGeoPoint());
            // The value is in miles; 1.234 miles shows as "1.23 mi".
            holder.textD.setText(String.format("%.2f mi", distance));
        } catch (Exception e) {
            e.printStackTrace();
            holder.textD.setText("");

        }
        int looking = adsList.get(position).getAdsLooking();
        int adsFor = adsList.get(position).getAdsFor();


        // create different localization of the ads text;
        // unknown codes keep the previously set text

        switch (sex) {
            case 0: {
                uzSex=context.getString(R.string.a_male);
                break;
            }
            case 1: {
                uzSex = context.getString(R.string.a_female);
                break;
            }
        }

        switch (looking) {
            case 0: {
                lookingT = context.getString(R.string.a_male);
                break;
            }
            case 1: {
                lookingT = context.getString(R.string.a_female);
                break;
            }
            case 2: {
                lookingT = context.getString(R.string.a_both);
                break;
            }
        }

        switch (adsFor) {
            case 0: {
                lookingForT = context.getString(R.string.all);
                break;
            }
            case 1: {
                lookingForT = context.getString(R.string.sex);
                break;
            }
            case 2: {
                lookingForT = context.getString(R.string.a_relationship);
                break;
            }
            case 3: {
                lookingForT = context.getString(R.string.a_friendship);
                break;
            }
            case 4: {
                lookingForT = context.getString(R.string.a_chat);
                break;
            }
        }

        // Example: name "Ann", sex 1, age 30, looking 0 and adsFor 3 give "Ann, <a_female>, 30
        // <y_old>, <a_find> <a_male> <a_for> <a_friendship>".
        String whoString = name + ", " + uzSex + ", " + age + " "+context.getString(R.string.y_old)+", "+context.getString(R.string.a_find)+" " + lookingT + " "+context.getString(R.string.a_for)+" " + lookingForT ;
        holder.who.setText(whoString);


        // Codes 1 and 2 fall through to the same case and set GONE, so the row closes up without
        // the button; other codes keep the INVISIBLE set earlier in this bind.
        switch (fragment){
            case 1:
            case 2 : {
                holder.comBtn.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Writes the static field, so the latest call wins for every instance.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up its views and wires both click handlers once, in the constructor, so a bind only
     * has to set values.
     */
    public static class VH extends RecyclerView.ViewHolder {
        TextView tv, who, city, textD;
        RelativeTimeTextView data;
        Button comBtn;

        public VH(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.text_ads);
            who = itemView.findViewById(R.id.text_who);
            city = itemView.findViewById(R.id.text_city);
            data = itemView.findViewById(R.id.timestamp);
            comBtn = itemView.findViewById(R.id.complain_btn);
            textD = itemView.findViewById(R.id.text_d);

            comBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after rows were created still
                    // gets clicks; getAdapterPosition gives the row's current position, or
                    // NO_POSITION if the item is no longer in the adapter, and it is passed on as
                    // given.
                    if (mListener!=null){
                        mListener.onItemDeleteClicked(getAdapterPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null) {
                        mListener.onItemClick(getAdapterPosition());
                    }

                }
            });

        }


    }
    /**
     * onItemClick is called for a tap on the row, onItemDeleteClicked for the complaint button;
     * both receive the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemDeleteClicked (int position);
    }
}
