/*
 * Binds the part every incoming row in this package shares: after the library's incoming text
 * binding, it fills avatarImageView with the sender's avatar from message.author. The avatar loads
 * through the image loader, or the avatar placeholder is shown directly. The image, listing,
 * offer, viewing, user and text holders extend it and call this onBind first.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import co.ralmevan.auassistant.R;

import com.stfalcon.chatkit.messages.MessageHolders;

import app.image.ImageLoader;
import com.squareup.picasso.RequestCreator;

import app.broadcast.AppHolder;

import app.data.PlaceholderStore;

import t4.ChatMessage;

public class ChatBaseIncomingMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatMessage> {

    public ImageView avatarImageView;

    public ChatBaseIncomingMessageViewHolder(View itemView) {
        super(itemView);
        avatarImageView = itemView.findViewById(R.id.user_avatar_image_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        Drawable placeholderDrawable = PlaceholderStore.getInstance().getAvatarPlaceholder();
        // A null or empty URL falls to the placeholder branch.
        String avatarUrl = message.author.avatar;
        if (!TextUtils.isEmpty(avatarUrl)) {
            RequestCreator request = ImageLoader.getInstance().load(avatarUrl);
            // One placeholder covers both a pending download and a failed one, so the slot still
            // shows the default avatar.
            request.placeholder(placeholderDrawable);
            request.error(placeholderDrawable);
            request.tag(AppHolder.getInstance().application);
            request.into(avatarImageView, null);
        } else {
            // This also replaces the avatar a recycled row showed before.
            avatarImageView.setImageDrawable(placeholderDrawable);
        }
    }

}
