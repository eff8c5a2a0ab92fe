/*
 * Dialog click handler that passes the chat message it was built with to the shared
 * ImageDownloader instance. The activity argument is ignored and not stored.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import app.chat.images.ImageDownloader;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import t4.ChatMessage;

public class ChatItemActionListener implements DialogInterface.OnClickListener {

    public final ChatMessage message;

    public ChatItemActionListener(ChatActivity activity, ChatMessage message) {
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageDownloader.getInstance().downloadImage(message);
    }
}
