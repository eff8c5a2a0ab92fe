/*
 * Sends outgoing chat messages and applies the server's responses to local storage. sendMessage
 * builds a SendMessageRequest, and marks the local message failed when the user is not logged in
 * or the send call returns false. It also creates a conversation entry when the listing cache has
 * none. The response subscribers replace the local record with the server's message, hand any
 * locally stored image file to ImageCache under the server id, and acknowledge with a
 * NewMessageRequest. Incoming messages are saved and acknowledged the same way, and archive and
 * delete confirmations are passed to ChatDao by chat, user and message id.
 */
package app.chat;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Objects;

import app.chat.data.ChatListingCache;

import app.chat.db.ChatDao;

import app.chat2.ChatStore;

import app.data.ImageCache;

import t4.Chat;
import t4.ChatMessageStatus;
import t4.ChatRecord;

import text.MessageKeys;

import u4.ChatMessageType;
import u4.ChatSession;

import app.util.DateFormatter;

import v4.ArchiveEvents;
import v4.ChatEvents;
import v4.DeleteEvents;
import v4.MessageEvents;

import w4.ArchiveResponse;
import w4.DeleteMessageResponse;
import w4.MessageResponse;
import w4.NewMessageRequest;
import w4.SendMessageRequest;

import x4.ChatArchiveErrorCode;
import x4.ChatDeleteErrorCode;
import x4.ChatMessageErrorCode;

import proto.ChatModels;

public class MessageDispatcher {

    public static final Object lock = new Object();
    public static MessageDispatcher instance;

    public static MessageDispatcher getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MessageDispatcher();
            }
            return instance;
        }
    }

    /**
     * localId is the id of the locally stored message whose status gets updated, and the response
     * carries it back. listingId is put into the request's to-user id, and offerId into its
     * listing id.
     */
    public void sendMessage(int localId, int listingId, int offerId, byte type, String content) {
        SendMessageRequest request = new SendMessageRequest();
        request.builder.setLocalId(localId);
        request.builder.setToUserId(listingId);
        request.builder.setListingId(offerId);
        request.builder.setType(type);
        // Throws NullPointerException on null content before anything is sent or stored.
        Objects.requireNonNull(content);
        request.builder.setContent(content);

        // When logged out, nothing is sent and the message is marked failed at once; a logged-in
        // send whose call returns false is marked failed the same way.
        if (AuthManager.getInstance().loggedIn) {
            boolean result = ChatSession.getInstance().send(request);
            if (!result) {
                ChatStore.getInstance().updateMessageStatus(localId, ChatMessageStatus.ChatMessageStatusSendFailed);
            }
        } else {
            ChatStore.getInstance().updateMessageStatus(localId, ChatMessageStatus.ChatMessageStatusSendFailed);
        }

        // Runs whether or not the send succeeded. The new Chat has id 0, no unread messages and
        // the current time, and its last message is the content passed with the type through
        // MessageKeys.encrypt.
        if (ChatListingCache.getInstance().findItem(listingId, offerId) == null) {
            Chat conversation = new Chat();
            conversation.id = 0;
            conversation.userId = listingId;
            conversation.listingId = offerId;
            conversation.offerId = 0;
            conversation.lastMessage = MessageKeys.encrypt(content, type);
            conversation.unreadCount = 0;
            conversation.extra = false;
            conversation.timestamp = DateFormatter.now();

            ChatStore.getInstance().upsertChat(conversation);
        }
    }

    @Subscribe public void onArchiveMessageMessageEvent(ArchiveEvents.ArchiveEvent e) {
        ArchiveResponse response = e.response;
        // Only the success code is acted on; any other archive result is ignored.
        if (response.payload.getErrorCode() == ChatArchiveErrorCode.ChatArchiveMessageErrorCodeSucceed.getNumber()) {
            ChatModels.ArchivedMessage archiveMessage = response.payload.getArchived();
            ChatDao.getInstance().deleteArchivedMessage(archiveMessage.getChatId(), archiveMessage.getUserId(), archiveMessage.getMessageId());
        }
    }
    @Subscribe public void onDeleteMessageMessageEvent(DeleteEvents.DeleteEvent e) {
        DeleteMessageResponse response = e.response;
        if (response.payload.getErrorCode() == ChatDeleteErrorCode.ChatDeleteMessageErrorCodeSucceed.getNumber()) {
            ChatModels.DeletedMessage deleteMessage =  response.payload.getDeleted();
            ChatDao.getInstance().deleteDeletedMessage(deleteMessage.getChatId(), deleteMessage.getUserId(), deleteMessage.getMessageId());
        }
    }
    /**
     * Saves an incoming message with local id 0 and acknowledges its server id only when
     * saveMessage returns true.
     */
    @Subscribe public void onMessageEventMessageEvent(ChatEvents.ChatEvent e) {
        ChatModels.ChatMessage message = e.response.payload.getMessage();
        boolean state = ChatStore.getInstance().saveMessage(message, 0);
        if (state) {
            NewMessageRequest newMessageRequest = new NewMessageRequest();
            newMessageRequest.builder.setMessageId(message.getId());
            ChatSession.getInstance().send(newMessageRequest);
        }
    }
    /**
     * Matches the response to the local message by its local id. Success replaces the local record
     * with the server's message, the blocked code marks the message blocked, and every other code
     * marks it failed.
     */
    @Subscribe public void onMessageMessageEvent(MessageEvents.MessageEvent e) {
        MessageResponse response = e.response;

        int localId = response.payload.getLocalId();

        if (response.payload.getErrorCode() == ChatMessageErrorCode.ChatMessageErrorCodeSucceed.getNumber()) {
            ChatModels.ChatMessage message = response.payload.getMessage();

            // This must run before deleteMessage(localId) below, because that call removes the
            // record this lookup reads the file name from. The existing image file is handed to
            // storeImage together with the server's id.
            if (message.getType() == ChatMessageType.ChatMessageTypeImage.getNumber()) {
                ChatRecord msgRecord = ChatDao.getInstance().findMessage(localId);
                if (msgRecord != null) {
                    File imageDir = ImageCache.getInstance().getImageDirectory();
                    // With no image directory the file is left in place and only the records
                    // change.
                    if (imageDir != null) {
                        File oldFile = new File(imageDir, msgRecord.message.getContent());
                        ImageCache.getInstance().storeImage(oldFile, message.getId());
                    }
                }
            }

            // The local row is removed and the server's message saved in its place with localId
            // passed to saveMessage; the acknowledgement goes out only if that save returns true.
            ChatDao.getInstance().deleteMessage(localId);
            boolean state = ChatStore.getInstance().saveMessage(message, localId);
            if (state) {
                NewMessageRequest newMessageRequest = new NewMessageRequest();
                newMessageRequest.builder.setMessageId(message.getId());
                ChatSession.getInstance().send(newMessageRequest);
            }
        } else if (response.payload.getErrorCode() == ChatMessageErrorCode.ChatMessageErrorCodeBlocked.getNumber()) {
            ChatStore.getInstance().updateMessageStatus(localId, ChatMessageStatus.ChatMessageStatusSendBlocked);
        } else {
            ChatStore.getInstance().updateMessageStatus(localId, ChatMessageStatus.ChatMessageStatusSendFailed);
        }
    }
}
