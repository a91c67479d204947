/*
 * Lists stored push notifications in a RecyclerView, one push_item row per entry, showing its
 * text, the ad text it refers to and a relative creation time. Row taps go to a listener of
 * AdsAdapter's OnItemClickListener type. The listener is held in a static field shared by all
 * PushAdapter instances, and only its onItemClick is called.
 */
package com.torbenia.jui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.torbenia.jui.R;
import com.torbenia.jui.parseHelper.ParsePushStore;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<PushAdapter.VH> {
    List<ParsePushStore> parseList;
    private Context context;

    /**
     * Uses AdsAdapter's interface, so a listener must also implement onItemDeleteClicked even
     * though this adapter never calls it.
     */
    private static AdsAdapter.OnItemClickListener mListener;

    public PushAdapter(List<ParsePushStore> parseList, Activity activity) {
        this.parseList = parseList;
        this.context = activity;
        setHasStableIds(false);
    }

    @Override
    public PushAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {


       // Every row uses the same layout whatever the list size.
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_item, parent, false);

        return new PushAdapter.VH(view);
    }

    @Override
    public int getItemCount() {
        return parseList.size();
    }

    @Override
    public void onBindViewHolder(PushAdapter.VH holder, int position) {


        holder.text.setText(parseList.get(position).getPushStoreText());
        // The creation date in milliseconds is the reference point; the view shows it relative to
        // the current time.
        holder.data.setReferenceTime(parseList.get(position).getCreatedAt().getTime());
        holder.ads_text.setText(parseList.get(position).getPushStoreAdsText());

    }

    /**
     * Writes the static field, so the latest call applies to every instance.
     */
    public void setOnItemClickListener(AdsAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public static class VH extends RecyclerView.ViewHolder {
        TextView text, ads_text;
        RelativeTimeTextView data;


        public VH(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text_text);
            data = itemView.findViewById(R.id.timestamp);
            ads_text = itemView.findViewById(R.id.ads_line);

//            each item onClick
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The listener is read at tap time, and the position comes from
                    // getAdapterPosition at that moment.
                    if (mListener != null) {
                        mListener.onItemClick(getAdapterPosition());
                    }

                }
            });

        }


    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
