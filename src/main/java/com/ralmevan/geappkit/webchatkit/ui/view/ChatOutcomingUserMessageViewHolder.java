/*
 * Binds an outgoing card for a shared user. The base holder sets the avatar from message.author
 * and the send status line. Then the shared user's picture loads into a separate imageView, and
 * that user's name and date fill the text views.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import app.image.ImageLoader;
import com.squareup.picasso.RequestCreator;

import app.broadcast.AppHolder;

import app.data.PlaceholderStore;

import t4.ChatMessage;

import app.util.DateFormatter;

/**
 * Outgoing shared-user card: it shows message.user, the user shared, not the sender.
 */
public class ChatOutcomingUserMessageViewHolder extends ChatBaseOutcomingMessageViewHolder {

    public ImageView imageView;
    public TextView titleTextView;
    public TextView dateTextView;

    public ChatOutcomingUserMessageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.user_image_view);
        titleTextView = itemView.findViewById(R.id.user_title_text_view);
        dateTextView = itemView.findViewById(R.id.user_date_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        Drawable placeholderDrawable = PlaceholderStore.getInstance().getAvatarPlaceholder();
        String userImageUrl = message.user.getAvatarUrl();
        // Loading, a failed load, and a null or empty URL all show the avatar placeholder. The
        // last case also clears a previous user's picture on a recycled row.
        if (!TextUtils.isEmpty(userImageUrl)) {
            RequestCreator request = ImageLoader.getInstance().load(userImageUrl);
            request.placeholder(placeholderDrawable);
            request.error(placeholderDrawable);
            request.tag(AppHolder.getInstance().application);
            request.into(imageView, null);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }

        titleTextView.setText(message.user.getName());
        dateTextView.setText(DateFormatter.format(message.user.getDate()));
    }

}
