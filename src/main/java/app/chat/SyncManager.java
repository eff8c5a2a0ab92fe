package app.chat;

import a1.a_2;

import ad.j_2;

import android.app.Application;
import android.content.Intent;

import com.google.protobuf.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.chat.db.ChatCursor;
import app.chat.db.ChatDao;

import app.chat2.ChatStore;

import app.broadcast.AppContext;

import u4.ChatSession;

import v4.SyncEvents;

import w4.SyncResponse;
import w4.SyncRequest;
import w4.SyncMessageRequest;

import y4.ChatModels;

/**
 * Builds one sync request from local state and applies the server's reply.
 */
public class SyncManager {

    public static SyncManager instance;

    public static final Object lock = new Object();
    public static SyncManager getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new SyncManager();
        }
        return instance;
    }

    public SyncManager() {

    }

    public void syncPending() {
        // The value 1000 is sent as localId. A reply carrying 1000 or more messages triggers
        // another round.
        int localId = 1000;
        int lastId;

        SyncRequest request = new SyncRequest();

        // lastId
        ChatCursor lastCursor = ChatDao.getInstance().query("chat_message", null, null, "id DESC", "1");
        try {
            if (lastCursor.getCount() == 0) {
                lastId = 0;
            } else {
                lastCursor.moveToFirst();
                lastId = lastCursor.getMessage().getCreatedAt();
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            lastCursor.close();
        }
        request.builder.lastId = lastId;
        request.builder.onChanged();

        // localId
        request.builder.localId = localId;
        request.builder.onChanged();

        // deleted
        ArrayList<ChatModels.DeletedMessage> deleteRecords = new ArrayList<>();
        ChatCursor deleteCursor = ChatDao.getInstance().queryTable("delete_message", null, null);
        try {
            deleteCursor.moveToFirst();
            while (!deleteCursor.isAfterLast()) {
                deleteRecords.add(deleteCursor.getDeletedMessage());
                deleteCursor.moveToNext();
            }
        } finally {
            deleteCursor.close();
        }
        for (ChatModels.DeletedMessage deleted : deleteRecords) {
            // plain list unless a repeated field builder is in use
            if (request.builder.deletedBuilder == null) {
                Objects.requireNonNull(deleted);
                request.builder.ensureDeletedIsMutable();
                request.builder.deleted.add(deleted);
                request.builder.onChanged();
            } else {
                request.builder.deletedBuilder.c(deleted);
            }
        }

        // archived
        ArrayList<ChatModels.ArchivedMessage> archiveRecords = new ArrayList<>();
        ChatCursor archiveCursor = ChatDao.getInstance().queryTable("archive_message", null, null);
        try {
            archiveCursor.moveToFirst();
            while (!archiveCursor.isAfterLast()) {
                archiveRecords.add(archiveCursor.getArchivedMessage());
                archiveCursor.moveToNext();
            }
        } finally {
            archiveCursor.close();
        }
        for (ChatModels.ArchivedMessage archive : archiveRecords) {
            if (request.builder.archivedBuilder == null) {
                Objects.requireNonNull(archive);
                request.builder.ensureArchivedIsMutable();
                request.builder.archived.add(archive);
                request.builder.onChanged();
            } else {
                request.builder.archivedBuilder.c(archive);
            }
        }

        // Sent without checking loggedIn; the result of send() is not used.
        ChatSession.getInstance().send(request);
    }

    @j_2 public void onSyncDataMessageEvent(SyncEvents.SyncEvent e) {
        SyncResponse response = e.response;
        // Each deleted and archived entry in the reply is removed through ChatDao by chat, user
        // and message id.
        List<ChatModels.DeletedMessage> deletedRecords = response.payload.getDeletedList();
        if (deletedRecords.size() > 0) {
            for (ChatModels.DeletedMessage deleted : deletedRecords) {
                ChatDao.getInstance().deleteDeletedMessage(deleted.getChatId(), deleted.getUserId(), deleted.getMessageId());
            }
        }
        List<ChatModels.ArchivedMessage> archivedRecords = response.payload.getArchivedList();
        if (archivedRecords.size() > 0) {
            for (ChatModels.ArchivedMessage archived : archivedRecords) {
                ChatDao.getInstance().deleteArchivedMessage(archived.getChatId(), archived.getUserId(), archived.getMessageId());
            }
        }

        List<ChatModels.ChatMessage> messageRecords = response.payload.getMessageList();
        if (messageRecords.size() > 0) {
            SyncMessageRequest syncMessageRequest = new SyncMessageRequest();

            for (ChatModels.ChatMessage message : messageRecords) {
                // Only messages that saveMessage accepts have their createdAt added to ids. The
                // request is still sent when none were accepted.
                boolean state = ChatStore.getInstance().saveMessage(message, 0);

                if (state) {
                    int messageId = message.getCreatedAt();
                    syncMessageRequest.builder.ensureIdsIsMutable();
                    ((p_2) syncMessageRequest.builder.ids).d(messageId);
                    syncMessageRequest.builder.onChanged();
                }
            }

            ChatSession.getInstance().send(syncMessageRequest);

            // A full batch means more may be pending. The next round reads lastId afresh from
            // chat_message.
            if (messageRecords.size() >= 1000) {
                syncPending();
            }
        }

        messageRecords.size();

        // Notify
        Intent intent = new Intent("kSyncCenterDidSyncedNotification");
        Application application = AppContext.getInstance().application;
        if (application != null)
            a_2.a(application).c(intent);

    }
}
