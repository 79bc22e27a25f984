/*
 * Builds one row per chat thread with a bold localized name, the creator id, a timestamp, an
 * unread badge and an avatar, and reports taps and missing photos to an ItemActionListener.
 * onBindViewHolder passes each row to bindChat, which fills the views and installs a fresh click
 * handler. A tap goes through markChatRead, which clears the badge and zeroes the item's unread
 * count before it notifies the listener. The item list is shared with the caller and is read by
 * position on each bind.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;

/**
 * Lists chat threads built from ApiFriendListInfo items. Avatars come from PersonImageCache. When
 * no photo is cached, the listener is asked through onLoadImage to supply one.
 */
public class FriendChatListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, and this adapter sends no change notices itself, so whoever edits this
     * list must notify the adapter.
     */
    private final ArrayList items;
    private final Context context;
    private final ItemActionListener listener;

    public FriendChatListAdapter(Context context, ArrayList items, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Expects Base64 with no line breaks. Base64.decode throws IllegalArgumentException on
     * malformed input. BitmapFactory returns null when the bytes are not a decodable image.
     */
    private Bitmap decodeImage(String encodedImage) {
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Zeroing the count on the model matters because bindChat reads getUnreadCount on every
     * rebind, so without it the badge would come back when the row scrolls into view again. The
     * name passed on is the localized one chosen in bindChat.
     */
    private void markChatRead(FriendChatViewHolder holder, ApiFriendChatListHolder.Result.ApiFriendListInfo data, String name, View view) {
        FriendChatViewHolder.getUnreadView(holder).setVisibility(View.INVISIBLE);
        FriendChatViewHolder.getUnreadView(holder).setText("");
        data.setUnreadCount(0);
        listener.onItemClicked(data, name);
    }

    public void bindChat(FriendChatViewHolder holder, int position) {
        ApiFriendChatListHolder.Result.ApiFriendListInfo data = (ApiFriendChatListHolder.Result.ApiFriendListInfo) items.get(position);
        String name;
        // Language "en" selects getCreatedName, and other languages use getCreatedNameNls.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            name = data.getCreatedName();
        } else {
            name = data.getCreatedNameNls();
        }
        // escapeHtml runs first, so markup characters in the name show as plain text and only the
        // strong tag takes effect: a name such as a<b still shows as a<b, in bold.
        FriendChatViewHolder.getNameView(holder).setText(Html.fromHtml("<strong>" + Html.escapeHtml(name) + "</strong>"));
        FriendChatViewHolder.getCreatedByView(holder).setText(data.getCreatedBy());
        FriendChatViewHolder.getDateView(holder).setText(data.getCreatedDateTimeStampString());
        // An invisible badge keeps its space, so the row layout does not shift.
        if (data.getUnreadCount() > 0) {
            FriendChatViewHolder.getUnreadView(holder).setVisibility(View.VISIBLE);
            FriendChatViewHolder.getUnreadView(holder).setText(data.getUnreadCount() + "");
        } else {
            FriendChatViewHolder.getUnreadView(holder).setVisibility(View.INVISIBLE);
        }
        // The gender avatar loads first as a placeholder, and a cached photo below replaces it in
        // the same view.
        Glide.with(context).load(AppUtils.getGenderAvatar(context, data.getSexCode())).into(FriendChatViewHolder.getAvatarView(holder));
        // The cache is keyed by the creator id under the personImage group. On a miss the listener
        // gets the id, the blocked flag and this row's position.
        if (PersonImageCache.containsKey(context, "personImage", data.getCreatedBy())) {
            Glide.with(context).load(decodeImage(PersonImageCache.getValue(context, "personImage", data.getCreatedBy()))).into(FriendChatViewHolder.getAvatarView(holder));
        } else {
            listener.onLoadImage(data.getCreatedBy(), data.getChatBlocked(), position);
        }
        // A new listener is set on every bind because holders are recycled. It captures this
        // bind's holder, item and name, so a tap acts on what the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FriendChatListAdapter.this.markChatRead(holder, data, name, view);
            }
        });
    }

    @Override
    public FriendChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.friendListItem, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChat((FriendChatViewHolder) holder, position);
    }

    public static class FriendChatViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView createdByView;
        private final TextView dateView;
        private final TextView nameView;
        private final TextView unreadView;

        /**
         * The views are looked up once per inflated row and reused across binds.
         */
        public FriendChatViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(AppResourceIds.friendName);
            this.unreadView = view.findViewById(AppResourceIds.unreadCount);
            this.avatarView = view.findViewById(AppResourceIds.friendImage);
            this.dateView = view.findViewById(AppResourceIds.chatDate);
            this.createdByView = view.findViewById(AppResourceIds.friendDetails);
        }

        static ImageView getAvatarView(FriendChatViewHolder holder) {
            return holder.avatarView;
        }

        static TextView getUnreadView(FriendChatViewHolder holder) {
            return holder.unreadView;
        }

        static TextView getCreatedByView(FriendChatViewHolder holder) {
            return holder.createdByView;
        }

        static TextView getDateView(FriendChatViewHolder holder) {
            return holder.dateView;
        }

        static TextView getNameView(FriendChatViewHolder holder) {
            return holder.nameView;
        }
    }
}
