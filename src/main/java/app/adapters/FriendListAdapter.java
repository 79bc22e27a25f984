/*
 * Builds friend rows with a localized name, work place, timestamp, unread badge and avatar, and
 * reports taps and missing photos to an ItemActionListener. onBindViewHolder hands each row to
 * bindChat, which also clears the shared NotificationState.pending value. A tap goes through
 * markChatRead, which hides the badge and passes the item and its localized name to
 * onItemSelected.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.util.AppUtils;
import app.util.PersonImageCache;
import state.NotificationState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class FriendListAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller by reference, and this adapter sends no change notices for it.
     */
    private final ArrayList items;
    private final Context context;
    private final ItemActionListener listener;

    public FriendListAdapter(ArrayList items, Context context, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Expects Base64 with no line breaks. BitmapFactory returns null when the bytes are not an
     * image.
     */
    private Bitmap decodeImage(String encodedImage) {
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Only the views change here. The item's unread count stays as it was, so the next bind of
     * this item reads it again.
     */
    private void markChatRead(FriendListViewHolder holder, ApiFriendChatListHolder.Result.ApiFriendListInfo userListData, String name, View view) {
        holder.unreadView.setText("");
        holder.unreadView.setVisibility(View.INVISIBLE);
        listener.onItemSelected(userListData, name);
    }

    public void bindChat(FriendListViewHolder holder, int position) {
        // Runs on every bind, so NotificationState.pending is null once any row of this list has
        // been shown.
        NotificationState.pending = null;
        ApiFriendChatListHolder.Result.ApiFriendListInfo userListData = (ApiFriendChatListHolder.Result.ApiFriendListInfo) items.get(position);
        // INVISIBLE keeps the badge's space.
        if (userListData.getUnreadCount() > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(userListData.getUnreadCount() + "");
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }
        // createdBy holds the localized display name, not an id, and the tap handler passes it to
        // the listener.
        String createdBy = AppUtils.getSelectedLanguage(context).equals("en") ? userListData.getCreatedName() : userListData.getCreatedNameNls();
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            holder.nameView.setText(userListData.getCreatedName());
        } else {
            holder.nameView.setText(userListData.getCreatedNameNls());
        }
        holder.dateView.setText(userListData.getCreatedDateTimeStampString());
        // Work place follows the same rule: "en" uses getWorkPlace and other languages use
        // getWorkPlaceNls.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            holder.workPlaceView.setText(userListData.getWorkPlace());
        } else {
            holder.workPlaceView.setText(userListData.getWorkPlaceNls());
        }
        // Set on each bind because holders are recycled. The lambda captures this bind's item and
        // name.
        holder.itemView.setOnClickListener(v -> markChatRead(holder, userListData, createdBy, v));
        // The gender icon loads first, and a cached photo, if present, replaces it in the same
        // view.
        Glide.with(context).load(AppUtils.getGenderIcon(context, userListData.getSexCode())).into(holder.avatarView);
        if (PersonImageCache.containsKey(context, "personImage", userListData.getCreatedBy())) {
            Glide.with(context).load(decodeImage(PersonImageCache.getValue(context, "personImage", userListData.getCreatedBy()))).into(holder.avatarView);
        } else {
            // On a cache miss the listener gets the creator id, the English name and the position,
            // whatever the language setting is.
            listener.onItemAction(userListData.getCreatedBy(), userListData.getCreatedName(), position);
        }
    }

    @Override
    public FriendListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendListViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.friendListItem, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChat((FriendListViewHolder) holder, position);
    }

    public static class FriendListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private so bindChat and markChatRead can use them directly. They are looked up
         * once per inflated row.
         */
        ImageView avatarView;
        TextView dateView;
        TextView nameView;
        TextView unreadView;
        TextView workPlaceView;

        public FriendListViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(AppResourceIds.friendName);
            this.dateView = view.findViewById(AppResourceIds.chatDate);
            this.unreadView = view.findViewById(AppResourceIds.unreadCount);
            this.avatarView = view.findViewById(AppResourceIds.friendImage);
            this.workPlaceView = view.findViewById(AppResourceIds.friendDetails);
        }
    }
}
