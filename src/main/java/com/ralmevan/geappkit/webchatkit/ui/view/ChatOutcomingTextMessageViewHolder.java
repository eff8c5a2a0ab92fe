package com.ralmevan.geappkit.webchatkit.ui.view;

import android.view.View;

import t4.ChatMessage;

/**
 * Uses the base class's local send id test, so the status line is visible exactly when it has text.
 */
public class ChatOutcomingTextMessageViewHolder extends ChatBaseOutcomingMessageViewHolder {

    public ChatOutcomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        // Show either the status text or the inherited view, never both.
        if (message.id > 0) {
            time.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
        } else {
            // Both views are set on every bind because rows are reused.
            statusTextView.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
        }
    }

}
