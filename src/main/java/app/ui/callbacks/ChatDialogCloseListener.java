/*
 * Dialog click handler that takes no action: the constructor ignores its activity and onClick is
 * empty.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

public class ChatDialogCloseListener implements DialogInterface.OnClickListener {
    public ChatDialogCloseListener(ChatActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
