/*
 * Lists chat contacts, showing name, date, work place, an unread-count badge and an avatar. On
 * bind, the avatar is read from PersonImageCache under "personImage" and the creator id, then
 * decoded from base64. If it is not cached, listener.onItemAction is called with the creator id,
 * name and row position. A click clears the badge, zeroes the item's unread count and asks the
 * listener to open that contact's chat. Every bind also clears the shared
 * NotificationState.pending.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import interfaces.ItemActionListener;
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiFriendChatListHolder.Result;
import om.gov.moh.phr.fragments.HomePHRFragment;

public class FriendChatAdapter extends RecyclerView.Adapter {

	private final ArrayList items;
	private final ItemActionListener listener;
	private final Context context;

	public static class FriendViewHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final TextView dateView;
		private final TextView unreadBadgeView;
		private final TextView workPlaceView;
		private final ImageView avatarView;

		public FriendViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(AppResourceIds.nameId);
			dateView = itemView.findViewById(AppResourceIds.dateId);
			unreadBadgeView = itemView.findViewById(AppResourceIds.unreadBadgeId);
			workPlaceView = itemView.findViewById(AppResourceIds.workPlaceId);
			avatarView = itemView.findViewById(AppResourceIds.avatarId);
		}
	}

	public FriendChatAdapter(HomePHRFragment homePHRFragment, ArrayList items, Context context) {
		this.context = context;
		this.items = items;
		this.listener = homePHRFragment;
	}

	/**
	 * NO_WRAP decoding is followed by BitmapFactory; decodeByteArray returns null when the bytes
	 * are not a decodable image.
	 */
	private Bitmap decodeBase64Bitmap(String encodedImage) {
		byte[] decodedBytes = Base64.decode(encodedImage, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}

	@Override
	public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.friendChatItem, parent, false));
	}

	/**
	 * The badge view and the model count are both reset, so a later rebind of this row keeps the
	 * badge hidden.
	 */
	private void onFriendClick(FriendViewHolder holder, int position, View v) {
		holder.unreadBadgeView.setVisibility(View.INVISIBLE);
		holder.unreadBadgeView.setText("");

		((Result.ApiFriendListInfo) items.get(position)).setUnreadCount(0);

		// The listener receives the contact item and its created name, which serves as the chat
		// title.
		listener.openFragment((Result.ApiFriendListInfo) items.get(position), ((Result.ApiFriendListInfo) items.get(position)).getCreatedName());
	}

	public void bindFriend(FriendViewHolder holder, final int position) {
		// Binding any row discards whatever is held in NotificationState.pending.
		NotificationState.pending = null;

		// A count of 3 is shown as the text "3". A zero or negative count hides the badge with
		// INVISIBLE, which keeps its layout space.
		if (((Result.ApiFriendListInfo) items.get(position)).getUnreadCount() > 0) {
			holder.unreadBadgeView.setVisibility(View.VISIBLE);
			holder.unreadBadgeView.setText(((Result.ApiFriendListInfo) items.get(position)).getUnreadCount() + "");
		} else
			holder.unreadBadgeView.setVisibility(View.INVISIBLE);

		holder.nameView.setText(((Result.ApiFriendListInfo) items.get(position)).getCreatedName());
		holder.dateView.setText(((Result.ApiFriendListInfo) items.get(position)).getCreatedDate());
		if (AppUtils.getSelectedLanguage(context).equals("en"))
			holder.workPlaceView.setText(((Result.ApiFriendListInfo) items.get(position)).getWorkPlace());
		else
			holder.workPlaceView.setText(((Result.ApiFriendListInfo) items.get(position)).getWorkPlaceNls());

		// The click handler uses the position captured at this bind.
		holder.itemView.setOnClickListener(v -> onFriendClick(holder, position, v));

		// Show the cached person image, else ask the listener to load it
		if (PersonImageCache.isCached(context, "personImage", ((Result.ApiFriendListInfo) items.get(position)).getCreatedBy())) {
			// Glide loads the decoded Bitmap straight into the avatar view.
			Glide.with(context)
					.load(decodeBase64Bitmap(PersonImageCache.getCached(context, "personImage", ((Result.ApiFriendListInfo) items.get(position)).getCreatedBy())))
					.into(holder.avatarView);
		} else {
			// Called on each bind for as long as the image is not cached; the position lets the
			// listener refer back to this row.
			listener.onItemAction(((Result.ApiFriendListInfo) items.get(position)).getCreatedBy(), ((Result.ApiFriendListInfo) items.get(position)).getCreatedName(), position);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFriend((FriendViewHolder) holder, position);
	}

}
