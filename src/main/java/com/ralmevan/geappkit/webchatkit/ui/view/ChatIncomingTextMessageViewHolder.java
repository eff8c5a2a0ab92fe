/*
 * Binds a plain incoming text message and adds nothing to the base holder's text and avatar
 * binding.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.view.View;

import t4.ChatMessage;

public class ChatIncomingTextMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public ChatIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);
    }

}
