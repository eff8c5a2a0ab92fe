/*
 * Dialog click handler for the chat screen. It does not keep the activity it is given, and
 * clicking it does nothing.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

public class ChatDismissListener implements DialogInterface.OnClickListener {

    public ChatDismissListener(ChatActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
