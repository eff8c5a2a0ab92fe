/*
 * Positive-button handler for the clear-all confirmation: it deletes every chat the fragment
 * currently lists, one at a time, through the fragment's shared static delete routine.
 */
package app.banner;

import android.content.DialogInterface;

import java.util.ArrayList;

import t4.Chat;

public class ClearAllClickListener implements DialogInterface.OnClickListener {

    public final MessageFragment fragment;

    public ClearAllClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A snapshot keeps the loop independent of chatItems if that list is replaced or changed
        // while the chats are being deleted.
        ArrayList<Chat> chats = new ArrayList<Chat>(fragment.chatItems);
        for (Chat item : chats) {
            MessageFragment.deleteChat(fragment, item);
        }
    }
}
