/*
 * Applies a loaded chat conversation to the chat activity. It stores the conversation, shows its
 * title on the archive button and caches the other user in the chat store, along with the listing
 * when there is one. It also records the offer id and caches the offer message when an offer
 * exists, and shows any alert text. Errors are ignored here.
 */
package app.ui.callbacks;

import android.text.TextUtils;

import t4.ChatListing;
import t4.ChatUser;
import app.chat2.ChatStore;
import app.model.ChatConversation;
import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import java.util.Date;

public class ChatLoadCallback implements ResultCallback {
    public final ChatActivity activity;

    public ChatLoadCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ChatConversation conversation = (ChatConversation) result;
        activity.conversation = conversation;

        activity.archiveButton.setText(conversation.getTitle());

        ChatUser chatUser = new ChatUser();
        chatUser.setUserId(conversation.getUser().getId());
        chatUser.setUsername(conversation.getUser().getUsername());
        // getAvatar() must be non-null here, as its URL is read directly.
        chatUser.setAvatarUrl(conversation.getUser().getAvatar().getUrl());
        chatUser.setDisplayName(conversation.getUser().getDisplayName());
        chatUser.setDescription(conversation.getUser().getDescription());
        // updatedAt is the local time of this load, and the deleted flag is cleared on every save.
        chatUser.setUpdatedAt(new Date());
        chatUser.setDeleted(false);

        ChatStore.getInstance().saveUser(chatUser);

        // A conversation may have no listing; then nothing is cached for it and any earlier cached
        // listing is left as it was.
        if (conversation.getListing() != null) {
            ChatListing listing = new ChatListing();
            listing.setId(conversation.getListing().getId());
            listing.setUserId(conversation.getListing().getUser().getId());
            listing.setTitle(conversation.getListing().getTitle());
            listing.setPrice(conversation.getListing().getPrice());
            listing.setImageUrl(conversation.getListing().getImageUrl());
            listing.setStatus(conversation.getListing().getStatus());
            listing.setCategoryId(conversation.getListing().getCategoryId());
            listing.setCity(conversation.getListing().getCity());
            listing.setAddress(conversation.getListing().getAddress());
            listing.setCreatedAt(conversation.getListing().getCreatedAt());
            listing.setUpdatedAt(new Date());

            ChatStore.getInstance().saveListing(listing);
        }

        if (conversation.getOffer() != null) {
            // The offer id is stored on the activity before the offer message is cached.
            activity.listingOfferId = conversation.getOffer().getId();
            ChatActivity.cacheOfferMessage(activity, conversation.getOffer());
        }

        // isEmpty covers both null and empty alerts, so only real alert text opens the alert.
        if (!TextUtils.isEmpty(conversation.getAlert())) {
            activity.showAlert(conversation.getAlert());
        }
    }

    @Override
    public void onError(ApiResult error) {

    }
}
