/*
 * Dialog click handler that deletes the chat message it was built with. The activity argument is
 * not stored; only the message's id is used when the button is clicked.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import t4.ChatMessage;
import app.chat.db.ChatDao;
import app.chat.data.ChatMessageManager;

public class ChatDeleteMessageListener implements DialogInterface.OnClickListener {

    /**
     * The id of this message keys both the database delete and the in-memory removal. It is fixed
     * at construction.
     */
    public final ChatMessage message;

    public ChatDeleteMessageListener(ChatActivity activity, ChatMessage message) {
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // remove the local message from the db and the in-memory list
        int id = message.id;
        ChatDao.getInstance().deleteMessage(id);
        ChatMessageManager.getInstance().removeMessage(id);
    }
}
