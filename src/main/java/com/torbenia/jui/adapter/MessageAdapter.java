/*
 * Binds chat messages to message_item rows, reusing recycled rows. A message whose sender id
 * equals userToId goes on the start side in the other color. Every other message goes on the end
 * side, and that means all of them when userToId is null. A click on an image is passed, with the
 * row's position, to the single static listener.
 */
package com.torbenia.jui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbenia.jui.R;
import com.torbenia.jui.messenger.Message;

import java.util.List;

/**
 * One row per chat message: its text, time and image. Messages sent by userToId, the other user,
 * stand on the left; one's own on the right.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

    /**
     * Static, like AdsAdapter's listener: the one set last serves every MessageAdapter.
     */
    private static MessageImageListener mImageListener;
    private String userToId;

    public MessageAdapter(Context context, List<Message> messages, String userToId) {
        super(context, R.layout.message_item, messages);
        this.userToId = userToId;
    }

    /**
     * Replaces the listener for every adapter at once; passing null turns image clicks off.
     */
    public static void setMessageImageListener(MessageImageListener listener) {
        mImageListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their last state, so every view below is set on each bind, including
        // the image's visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_item, parent, false);
        }
        Message message = getItem(position);
        LinearLayout bubble = convertView.findViewById(R.id.message_bubble);
        TextView text = convertView.findViewById(R.id.message_text);
        TextView time = convertView.findViewById(R.id.message_time);
        ImageView image = convertView.findViewById(R.id.message_image);

        boolean fromOther = userToId != null && userToId.equals(message.getUserFromId());
        bubble.setGravity(fromOther ? Gravity.START : Gravity.END);
        bubble.setBackgroundColor(ContextCompat.getColor(getContext(),
                fromOther ? R.color.other_message : R.color.mine_message));
        text.setText(message.getText());
        time.setText(message.getTimeInfo());

        String url = message.getMessageImageUrl();
        // An empty URL means a text-only message. The URL must not be null, since equals is called
        // on it.
        if (url.equals("")) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(url).into(image);
            // The listener is set again on each bind, so a recycled row reports its current
            // position.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before any listener is set are ignored.
                    if (mImageListener != null) {
                        mImageListener.onImageClickListener(position, v);
                    }
                }
            });
        }
        return convertView;
    }

    public interface MessageImageListener {
        void onImageClickListener(int position, View v);
    }
}
