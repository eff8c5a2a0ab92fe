/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: the list of
 * a chat's messages, newest at the bottom.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Position 0 is the newest message, drawn at the bottom. */
    public void setAdapter(MessagesListAdapter<?> adapter) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        adapter.layoutManager = (LinearLayoutManager) getLayoutManager();
        super.setAdapter(adapter);
    }
}
