/*
 * Fills a list of conversations. Each row shows the other participant's nickname, the text of the
 * ad the conversation is about, the last message, and a relative time of the last update. Rows are
 * reused through a holder stored in the view's tag. The delete button removes nothing itself: it
 * sends a local broadcast with action "conv" and the row position under the extra "message", for
 * whatever receiver listens for that action.
 */
package com.torbenia.jui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.torbenia.jui.R;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.User;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Conversation> {

    List<Conversation> mObjects;
    /**
     * Overwritten on every getView call; each row's own holder lives in its view tag.
     */
    ViewHolder holder;
    Context mContext;


    private class ViewHolder {

        TextView usernameText, messageText, messageTime, adsText;
        Button delete;
        RelativeTimeTextView data;
    }

    public MessageListAdapter(Context context, List<Conversation> objects, String isFrom) {
        super(context, R.layout.message_list_item, objects);

        this.mObjects = objects;
        this.mContext = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // Inflation and view lookups happen only when no recycled view is given; otherwise the
        // holder saved in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.messageText = convertView.findViewById(R.id.message_txt);
            holder.messageTime = convertView.findViewById(R.id.time);
            holder.adsText = convertView.findViewById(R.id.ads_text);
            holder.usernameText = convertView.findViewById(R.id.username);
            holder.delete = convertView.findViewById(R.id.dc);
            holder.data = convertView.findViewById(R.id.timestampD);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag(); }

        final Conversation mConversation = mObjects.get(position);
        User currentUser = (User) User.getCurrentUser();

        // Compares object ids: when the current user is the recipient the sender's nickname is
        // shown, otherwise the recipient's, so the row names the other side.
        if (currentUser.getObjectId().equals(mConversation.getUserTo().getObjectId())) {
            holder.usernameText.setText(mConversation.getUserFrom().getUserNickname());
        } else {
            holder.usernameText.setText(mConversation.getUserTo().getUserNickname());
        }

        holder.adsText.setText(mConversation.getTextAds());

        holder.messageText.setText(mObjects.get(position).getLastMessage());

        // A new listener is set on each bind, so a recycled view reports the position it now
        // shows, not the one it was created for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("conv");
                intent.putExtra("message", position);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });


        // Uses the update time, so the label shows how long ago the conversation last changed
        // rather than when it began.
        holder.data.setReferenceTime(mConversation.getUpdatedAt().getTime());
        return convertView;
    }

}
