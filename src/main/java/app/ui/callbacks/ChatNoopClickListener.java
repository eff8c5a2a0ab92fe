/*
 * Dialog button listener for the chat activity that keeps no reference to it and does nothing on
 * click.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

public class ChatNoopClickListener implements DialogInterface.OnClickListener {
    public ChatNoopClickListener(ChatActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
