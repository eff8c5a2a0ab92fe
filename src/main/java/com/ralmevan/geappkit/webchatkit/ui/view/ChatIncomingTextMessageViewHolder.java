package com.ralmevan.geappkit.webchatkit.ui.view;

import android.view.View;

import chat.ChatMessage;

/**
 * Binding is exactly the base class's, which sets the avatar.
 */
public class ChatIncomingTextMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public ChatIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void x(ChatMessage message) {
        super.x(message);
    }

}
