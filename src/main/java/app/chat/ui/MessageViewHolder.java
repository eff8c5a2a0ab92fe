package app.chat.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.AppHolder;
import app.data.PlaceholderStore;

import co.ralmevan.auassistant.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;
import java.util.Locale;

import t4.Chat;
import t4.ChatListing;
import t4.ChatListingStatus;
import t4.ChatUser;

import app.util.DateFormatter;

import app.util.ResourceUtils;

public class MessageViewHolder extends RecyclerView.ViewHolder {

	public View backgroundView;
	public ImageView imageView;
	public TextView usernameText;
	public TextView lastModifiedText;
	public TextView listingTitleText;
	public ImageView listingImageView;
	public ViewGroup listingStatusLayout;
	public TextView listingStatusText;
	public TextView messageText;

	public MessageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		super(layoutInflater.inflate(R.layout.webchatkit_list_item_chat_listing_message, parent,
			false));

		itemView.findViewById(
			R.id.message_foreground_layout);
		backgroundView = itemView.findViewById(
			R.id.message_background_view);
		imageView = (ImageView) itemView.findViewById(
			R.id.message_image_view);
		usernameText = (TextView) itemView.findViewById(
			R.id.message_username_text_view);
		lastModifiedText = (TextView) itemView.findViewById(
			R.id.message_last_modified_text_view);
		listingTitleText = (TextView) itemView.findViewById(
			R.id.message_listing_title_text_view);
		listingImageView = (ImageView) itemView.findViewById(
			R.id.message_listing_image_view);
		listingStatusLayout = (ViewGroup) itemView.findViewById(
			R.id.message_listing_status_layout);
		listingStatusText = (TextView) itemView.findViewById(
			R.id.message_listing_status_text_view);
		messageText = (TextView) itemView.findViewById(
			R.id.message_text_view);
	}

	/**
	 * Every branch sets each view, so a recycled holder keeps no image, name, listing or status
	 * from a previous chat.
	 */
	public void bind(Chat chat, ChatUser chatUser, ChatListing chatListing) {

		// Set Image, User Name (1000: notifications, 1001: community notifications)
		if (chat.userId == 1000) {
			imageView.setImageResource(R.drawable.ic_webchatkit_notification_placeholder);
			usernameText.setText(R.string.webchatkit_notification);
		} else if (chat.userId == 1001) {
			imageView.setImageResource(R.drawable.ic_webchatkit_community_notification);
			usernameText.setText(R.string.webchatkit_community_notification);
		} else {
			if (chatUser != null) {
				String profileImageUrl = chatUser.getProfileImageUrl();
				// A null or empty URL skips the loader and shows the avatar placeholder directly.
				if (!TextUtils.isEmpty(profileImageUrl)) {
					RequestCreator request = Picasso.get().load(profileImageUrl);
					request.placeholder(PlaceholderStore.getInstance().getAvatarPlaceholder());
					request.error(PlaceholderStore.getInstance().getAvatarPlaceholder());
					request.noFade();
					request.tag(AppHolder.getInstance().application);
					request.into(imageView, null);
				} else {
					imageView.setImageDrawable(PlaceholderStore.getInstance().getAvatarPlaceholder());
				}
				usernameText.setText(chatUser.getName());
			} else {
				// With no user record, the avatar placeholder and the raw partner id are shown.
				imageView.setImageDrawable(PlaceholderStore.getInstance().getAvatarPlaceholder());
				// Locale.US keeps the digits ASCII whatever the device locale is.
				usernameText.setText(String.format(Locale.US, "%d", chat.userId));
			}
		}

		// Set listing image, title, status (listing id 0: no listing)
		if (chat.listingId == 0) {
			listingImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_listing_thumbnail));
			listingTitleText.setText(null);
			listingStatusText.setText(null);
			// INVISIBLE still reserves the status area's space, so rows keep the same layout
			// whether or not a status shows.
			listingStatusLayout.setVisibility(View.INVISIBLE);
		} else {
			if (chatListing != null) {
				String profileImageUrl = chatListing.getImageUrl();
				if (!TextUtils.isEmpty(profileImageUrl)) {
					RequestCreator request = Picasso.get().load(profileImageUrl);
					request.placeholder(PlaceholderStore.getInstance().getAvatarPlaceholder());
					request.error(PlaceholderStore.getInstance().getAvatarPlaceholder());
					request.noFade();
					request.tag(AppHolder.getInstance().application);
					request.into(listingImageView, null);
				} else {
					listingImageView.setImageDrawable(PlaceholderStore.getInstance().getListingPlaceholder());
				}

				listingTitleText.setText(chatListing.getTitle());

				// Status text shows only for pending, reserved and archived listings; any other
				// status clears and hides it.
				if (chatListing.getStatus() == ChatListingStatus.ChatListingStatusPending.getValue() ||
					chatListing.getStatus() == ChatListingStatus.ChatListingStatusReserved.getValue() ||
					chatListing.getStatus() == ChatListingStatus.ChatListingStatusArchived.getValue()) {
					listingStatusText.setText(chatListing.getStatusText());
					listingStatusLayout.setVisibility(View.VISIBLE);
				} else {
					listingStatusText.setText(null);
					listingStatusLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				// A listing id with no listing record gets the listing placeholder, cleared text
				// and a hidden status.
				listingImageView.setImageDrawable(PlaceholderStore.getInstance().getListingPlaceholder());
				listingTitleText.setText(null);
				listingStatusText.setText(null);
				listingStatusLayout.setVisibility(View.INVISIBLE);
			}
		}

		// Set Message
		Date createdDate = DateFormatter.parseDate(chat.timestamp);
		lastModifiedText.setText(DateFormatter.formatDate(createdDate, 2));
		messageText.setText(chat.lastMessage);

		// Set read/unread
		if (chat.unreadCount == 0) {
			// The background highlight shows only while unread messages remain.
			backgroundView.setVisibility(View.INVISIBLE);
		} else {
			backgroundView.setVisibility(View.VISIBLE);
		}
	}
}
