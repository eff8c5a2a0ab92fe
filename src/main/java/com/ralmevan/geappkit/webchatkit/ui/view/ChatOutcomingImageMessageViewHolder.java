package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import co.ralmevan.auassistant.R;

import com.stfalcon.chatkit.utils.RoundedImageView;

import t4.ChatMessage;

/**
 * Outgoing image bubble; its status line comes from the base class, keyed on the local send id
 * rather than download state.
 */
public class ChatOutcomingImageMessageViewHolder extends ChatBaseOutcomingMessageViewHolder {

    public RoundedImageView imageView;

    public ChatOutcomingImageMessageViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.message_image_view);
        imageView.setCorners(
                R.dimen.message_bubble_corners_radius,
                R.dimen.message_bubble_corners_radius,
                0,
                R.dimen.message_bubble_corners_radius
        );

    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        Bitmap decodedImage = message.imageContent.image;
        // A null bitmap clears the view's previous content.
        if (decodedImage != null) {
            imageView.setImageBitmap(decodedImage);
        } else {
            imageView.setImageDrawable(null);
        }
    }

}
