package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import com.stfalcon.chatkit.messages.MessageHolders;

import app.image.ImageLoader;
import com.squareup.picasso.RequestCreator;

import app.broadcast.AppHolder;

import app.data.PlaceholderStore;

import t4.ChatMessage;
import t4.ChatMessageStatus;

import app.util.ResourceUtils;

/**
 * Base for outgoing holders: avatar plus a send-status line. Subclasses call this binding before
 * their own.
 */
public class ChatBaseOutcomingMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatMessage> {

    public ImageView avatarImageView;
    public TextView statusTextView;

    public ChatBaseOutcomingMessageViewHolder(View itemView) {
        super(itemView);
        avatarImageView = itemView.findViewById(R.id.user_avatar_image_view);
        statusTextView = itemView.findViewById(R.id.message_status_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        Drawable placeholderDrawable = PlaceholderStore.getInstance().getAvatarPlaceholder();
        // A null or empty URL takes the placeholder branch.
        String avatarUrl = message.author.avatar;
        if (!TextUtils.isEmpty(avatarUrl)) {
            RequestCreator request = ImageLoader.getInstance().load(avatarUrl);
            request.placeholder(placeholderDrawable);
            request.error(placeholderDrawable);
            request.tag(AppHolder.getInstance().application);
            request.into(avatarImageView, null);
        } else {
            avatarImageView.setImageDrawable(placeholderDrawable);
        }

        // Status text appears only while the message has a local send id; once the server's copy
        // (id 0) replaces it, the line is cleared whatever the status.
        if (message.id > 0) {
            // Only the sending state uses light gray; blocked and failed both use the primary
            // color.
            if (message.status == ChatMessageStatus.ChatMessageStatusSending) {
                statusTextView.setText(ResourceUtils.getString(R.string.chat_sending));
                statusTextView.setTextColor(ResourceUtils.getColor(R.color.colorLightGray));
            } else if (message.status == ChatMessageStatus.ChatMessageStatusSendBlocked) {
                statusTextView.setText(ResourceUtils.getString(R.string.chat_send_blocked));
                statusTextView.setTextColor(PlaceholderStore.getInstance().getPrimaryColor());
            } else {
                // Any status other than sending or blocked reads as failed while the message has a
                // local send id.
                statusTextView.setText(ResourceUtils.getString(R.string.chat_sent_failed));
                statusTextView.setTextColor(PlaceholderStore.getInstance().getPrimaryColor());
            }
        } else {
            // Cleared rather than left alone, since a reused row may still hold an earlier
            // message's status.
            statusTextView.setText(null);
        }
    }

}
