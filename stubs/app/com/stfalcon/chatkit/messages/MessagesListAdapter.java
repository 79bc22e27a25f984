/*
 * No date headers are inserted where the day changes, unlike ChatKit, whose list adds a header
 * item between days. Here every position is a message, so positionOf, getItemCount and the
 * inserted, removed and changed notifications count messages alone. Each message shows only its
 * text and time, so custom content types such as images are not displayed.
 */
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ChatKit's MessagesListAdapter (the library is not served by any registry here): the
 * messages of a conversation, newest first (position 0), each shown as a bubble with its text and
 * time. The signed-in sender's messages are outgoing (right); the others are incoming (left, with
 * the author's avatar through the ImageLoader when the author has one). Only the members the app
 * calls.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    private static final int INCOMING = 0;
    private static final int OUTGOING = 1;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;

    /** senderId: the user id whose messages are outgoing. */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /** Adds the newest message; scroll brings it into view. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Removes the message with this id, if the list holds one. */
    public void deleteById(String id) {
        int position = positionOf(id);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Shows the message again, in place of the one with its id; false if there is none. */
    public boolean update(MESSAGE message) {
        int position = positionOf(message.getId());
        if (position < 0) {
            return false;
        }
        items.set(position, message);
        notifyItemChanged(position);
        return true;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private int positionOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getUser().getId().equals(senderId) ? OUTGOING : INCOMING;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(parent, viewType == OUTGOING);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.text.setText(message.getText());
        holder.time.setText(message.getCreatedAt() == null ? ""
                : DateFormat.format("HH:mm", message.getCreatedAt()));
        if (holder.avatar != null) {
            String avatar = message.getUser().getAvatar();
            boolean hasAvatar = imageLoader != null && avatar != null && !avatar.isEmpty();
            holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
            if (hasAvatar) {
                imageLoader.loadImage(holder.avatar, avatar, null);
            }
        }
        holder.bubble.setOnClickListener(v -> {
            if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick(message);
            }
        });
        holder.bubble.setOnLongClickListener(v -> {
            if (onMessageLongClickListener != null) {
                onMessageLongClickListener.onMessageLongClick(message);
            }
            return true;
        });
    }

    /** One message: the avatar (incoming only) beside a bubble with the text and the time. */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final LinearLayout bubble;
        final TextView text;
        final TextView time;

        MessageHolder(ViewGroup parent, boolean outgoing) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(outgoing ? Gravity.END : Gravity.START);
            int pad = dp(row, 4);
            row.setPadding(pad * 2, pad, pad * 2, pad);

            if (outgoing) {
                avatar = null;
            } else {
                avatar = new ImageView(row.getContext());
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(row, 36), dp(row, 36));
                lp.setMarginEnd(pad * 2);
                lp.gravity = Gravity.BOTTOM;
                row.addView(avatar, lp);
            }

            bubble = new LinearLayout(row.getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad * 3, pad * 2, pad * 3, pad * 2);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(row, 12));
            background.setColor(outgoing ? Color.parseColor("#1E6FB8") : Color.parseColor("#ECEFF1"));
            bubble.setBackground(background);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new TextView(row.getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(outgoing ? Color.WHITE : Color.parseColor("#212121"));
            text.setMaxWidth(dp(row, 260));
            bubble.addView(text);

            time = new TextView(row.getContext());
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            time.setTextColor(outgoing ? Color.parseColor("#DDE8F3") : Color.parseColor("#757575"));
            time.setGravity(Gravity.END);
            bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static int dp(View view, int value) {
            return Math.round(value * view.getResources().getDisplayMetrics().density);
        }
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }
}
