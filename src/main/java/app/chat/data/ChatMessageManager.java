/*
 * Holds the messages of the open chat in a synchronized list and mirrors each change onto the
 * attached view, which is cast to ChatActivity. Adds, clears and removals are posted to the
 * activity's UI thread as task objects. Status and sender-name changes call the activity's
 * updateMessage directly. The userId and listingId fields describe the open conversation:
 * updateSenderName only acts when userId equals the sender, and resendMessage addresses listingId.
 */
package app.chat.data;

import android.content.Context;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t4.ChatMessage;
import t4.ChatMessageStatus;
import app.chat.MessageDispatcher;
import app.ui.callbacks.ChatClearMessagesTask;
import app.ui.callbacks.ChatMessageUpdateTask;
import app.ui.callbacks.ChatRemoveMessageTask;

/**
 * Holds all chat messages in memory.
 */
public class ChatMessageManager {
    public static ChatMessageManager instance = null;
    public static final Object lock = new Object();

    public List<ChatMessage> messages;

    /**
     * Zeroed by clearMessages, together with the other three ids.
     */
    public int userId;
    public int listingId;
    public int activeUserId;
    public int activeListingId;

    public Context application;
    /**
     * Null when no chat screen is attached. The view calls below are then skipped while the list
     * still changes.
     */
    public ChatView view;

    public ChatMessageManager() {
        messages = Collections.synchronizedList(new ArrayList<ChatMessage>());
    }

    public static ChatMessageManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatMessageManager();
            }
            return instance;
        }
    }

    public void addMessage(ChatMessage msg) {
        // Every added message starts as sending. Later states arrive through updateMessageStatus.
        msg.status = ChatMessageStatus.ChatMessageStatusSending;
        messages.add(msg);
        if (view != null) {
            ((ChatActivity) view).runOnUiThread(new ChatMessageUpdateTask((ChatActivity) view, msg));
        }
    }

    public void clearMessages() {
        // The ids are zeroed with the list, so after a clear, updateSenderName and resendMessage
        // see 0 until they are set again.
        messages.clear();

        userId = 0;
        listingId = 0;
        activeUserId = 0;
        activeListingId = 0;

        if (view != null) {
            ((ChatActivity) view).runOnUiThread(new ChatClearMessagesTask((ChatActivity) view));
        }
    }

    public void removeMessage(int id) {
        // The list's own lock is held for the whole scan, because iterating a synchronized list is
        // not atomic otherwise.
        synchronized (messages) {
            for (ChatMessage msg : messages) {
                if (msg.id != id) {
                    continue;
                }
                messages.remove(msg);
                if (view != null) {
                    ((ChatActivity) view).runOnUiThread(new ChatRemoveMessageTask((ChatActivity) view, msg));
                }
                // Leaving right after remove is required. Continuing the for-each over a list just
                // modified would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void updateMessageStatus(int id, ChatMessageStatus status) {
        synchronized (messages) {
            for (ChatMessage msg : messages) {
                // Matches on the record's id, whereas removeMessage matches on msg.id.
                if (msg.record.getId() != id) {
                    continue;
                }
                msg.status = status;
                if (view != null) {
                    ((ChatActivity) view).updateMessage(msg);
                }
                break;
            }
        }
    }

    /**
     * Redraws the message's row; call it on the main thread.
     */
    public void updateMessage(MessagesListAdapter<ChatMessage> adapter, ChatMessage msg) {
        adapter.update(msg.getId(), msg);
    }

    /**
     * Sends a pending message again under its row id, to the partner and listing of the open
     * conversation.
     */
    public void resendMessage(ChatMessage msg) {
        MessageDispatcher.getInstance().sendMessage(msg.id, msg.record.getToUserId(), listingId,
                (byte) msg.record.getType(), msg.record.getContent());
    }

    public void updateSenderName(int senderId, String senderName) {
        if (userId != senderId) {
            return;
        }
        synchronized (messages) {
            // There is no break here, so every message from that sender gets the new name.
            for (ChatMessage msg : messages) {
                if (msg.record.getFromUserId() != senderId) {
                    continue;
                }
                msg.author.name = senderName;
                if (view != null) {
                    ((ChatActivity) view).updateMessage(msg);
                }
            }
        }
    }

    public interface ChatView {}
}
