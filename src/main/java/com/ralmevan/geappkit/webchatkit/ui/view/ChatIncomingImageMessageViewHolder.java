/*
 * Binds an incoming image bubble. The base holder sets the sender's avatar, then the already
 * decoded bitmap in message.imageContent is shown directly, with no loader involved. A status line
 * reports download state. Only the downloading and download-failed states produce text, and every
 * other status leaves the line empty.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import com.stfalcon.chatkit.utils.RoundedImageView;

import app.data.PlaceholderStore;

import t4.ChatMessage;
import t4.ChatMessageStatus;

import app.util.ResourceUtils;

public class ChatIncomingImageMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public RoundedImageView imageView;
    public TextView statusTextView;

    public ChatIncomingImageMessageViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.message_image_view);
        // Three corners get the bubble radius resource, and the fourth argument is 0 in place of a
        // resource id.
        imageView.setCorners(
                R.dimen.message_bubble_corners_radius,
                R.dimen.message_bubble_corners_radius,
                R.dimen.message_bubble_corners_radius,
                0
        );

        statusTextView = itemView.findViewById(R.id.message_status_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        Bitmap decodedImage = message.imageContent.image;
        // With no decoded bitmap the view is cleared.
        if (decodedImage != null) {
            imageView.setImageBitmap(decodedImage);
        } else {
            imageView.setImageDrawable(null);
        }

        // Gray marks an ongoing download and the theme's primary color a failure. The last branch
        // clears text that a recycled row may still carry.
        if (message.status == ChatMessageStatus.ChatMessageStatusDownloading) {
            statusTextView.setText(ResourceUtils.getString(R.string.chat_downloading));
            statusTextView.setTextColor(ResourceUtils.getColor(R.color.colorLightGray));
        } else if (message.status == ChatMessageStatus.ChatMessageStatusDownloadFailed) {
            statusTextView.setText(ResourceUtils.getString(R.string.chat_download_failed));
            statusTextView.setTextColor(PlaceholderStore.getInstance().getPrimaryColor());
        } else {
            statusTextView.setText(null);
        }
    }

}
