package app.chat.data;

import android.content.Context;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.model.ChatMessage;
import app.chat.model.ChatMessageStatus;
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

    public int chatId;
    public int lastMessageId;
    public int unseenCount;
    public int totalCount;

    public Context context;
    /**
     * Must be a ChatActivity when set, since every use casts it.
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

    /**
     * Status is forced to sending, whatever the caller set.
     */
    public void addMessage(ChatMessage msg) {
        msg.status = ChatMessageStatus.ChatMessageStatusSending;
        messages.add(msg);
        if (view != null) {
            ((ChatActivity) view).runOnUiThread(new ChatMessageUpdateTask((ChatActivity) view, msg));
        }
    }

    /**
     * Resets all counters to 0 along with the list.
     */
    public void clearMessages() {
        messages.clear();

        chatId = 0;
        lastMessageId = 0;
        unseenCount = 0;
        totalCount = 0;

        if (view != null) {
            ((ChatActivity) view).runOnUiThread(new ChatClearMessagesTask((ChatActivity) view));
        }
    }

    /**
     * Removes only the first message with this id. The break also stops the for-each from
     * continuing after the list changed, which would throw ConcurrentModificationException.
     */
    public void removeMessage(int id) {
        for (ChatMessage msg : messages) {
            if (msg.id != id) {
                continue;
            }
            messages.remove(msg);
            if (view != null) {
                ((ChatActivity) view).runOnUiThread(new ChatRemoveMessageTask((ChatActivity) view, msg));
            }
            break;
        }
    }

    /**
     * Matches on the payload's message id, not msg.id. It refreshes on the calling thread rather
     * than through runOnUiThread.
     */
    public void updateMessageStatus(int id, ChatMessageStatus status) {
        for (ChatMessage msg : messages) {
            if (msg.payload.getMessageId() != id) {
                continue;
            }
            msg.status = status;
            if (view != null) {
                ((ChatActivity) view).refreshMessage(msg);
            }
            break;
        }
    }

    /**
     * Acts only when chatId equals senderId, then renames every message from that sender.
     */
    public void updateSenderName(int senderId, String senderName) {
        if (chatId != senderId) {
            return;
        }
        for (ChatMessage msg : messages) {
            if (msg.payload.getSenderId() != senderId) {
                continue;
            }
            msg.sender.name = senderName;
            if (view != null) {
                ((ChatActivity) view).refreshMessage(msg);
            }
        }
    }

    public interface ChatView {}
}
