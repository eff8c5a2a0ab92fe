/*
 * Synchronises the local message store with the server. syncPending builds a SyncRequest carrying
 * the newest stored message id, a limit of 1000, and every row of the delete_message and
 * archive_message tables, then sends it. The response handler passes each returned delete and
 * archive to ChatDao and saves the returned messages. It then acknowledges the saved messages with
 * one SyncMessageRequest, requests again when the batch reached the limit, and broadcasts a synced
 * notification. AuthManager starts this after a successful login.
 */
package app.chat;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.chat.db.ChatCursor;
import app.chat.db.ChatDao;

import app.chat2.ChatStore;

import app.broadcast.AppHolder;

import u4.ChatSession;

import v4.SyncEvents;

import w4.SyncResponse;
import w4.SyncRequest;
import w4.SyncMessageRequest;

import proto.ChatModels;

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
        // Sent as the request limit; onSyncDataMessageEvent syncs again when a response holds 1000
        // or more messages.
        int localId = 1000;
        int lastId;

        SyncRequest request = new SyncRequest();

        // lastId
        ChatCursor lastCursor = ChatDao.getInstance().queryOrdered("chat_message", null, null, "id DESC", "1");
        // The finally closes the cursor even if reading the row throws.
        try {
            if (lastCursor.getCount() == 0) {
                lastId = 0;
            } else {
                lastCursor.moveToFirst();
                lastId = lastCursor.readChatMessage().getId();
            }
        } finally {
            lastCursor.close();
        }
        request.builder.setLastId(lastId);

        // localId
        request.builder.setLimit(localId);

        // deleted
        ArrayList<ChatModels.DeletedMessage> deleteRecords = new ArrayList<>();
        ChatCursor deleteCursor = ChatDao.getInstance().query("delete_message", null, null);
        try {
            // Pending deletions are copied into a list first so the cursor is closed before the
            // builder is filled; an empty table adds no deleted entries.
            deleteCursor.moveToFirst();
            while (!deleteCursor.isAfterLast()) {
                deleteRecords.add(deleteCursor.readDeleteMessage());
                deleteCursor.moveToNext();
            }
        } finally {
            deleteCursor.close();
        }
        for (ChatModels.DeletedMessage deleted : deleteRecords) {
            request.builder.addDeleted(deleted);
        }

        // archived
        ArrayList<ChatModels.ArchivedMessage> archiveRecords = new ArrayList<>();
        // Archived rows are collected the same way as the deleted ones, and the cursor is closed
        // before they go into the request.
        ChatCursor archiveCursor = ChatDao.getInstance().query("archive_message", null, null);
        try {
            archiveCursor.moveToFirst();
            while (!archiveCursor.isAfterLast()) {
                archiveRecords.add(archiveCursor.readArchiveMessage());
                archiveCursor.moveToNext();
            }
        } finally {
            archiveCursor.close();
        }
        for (ChatModels.ArchivedMessage archive : archiveRecords) {
            request.builder.addArchived(archive);
        }

        ChatSession.getInstance().send(request);
    }

    /**
     * Each returned delete and archive is handed to ChatDao with its chat, user and message ids;
     * the size checks only skip empty loops.
     */
    @Subscribe public void onSyncDataMessageEvent(SyncEvents.SyncEvent e) {
        SyncResponse response = e.response;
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
                // Messages are saved with local id 0, and only ids whose save returned true are
                // acknowledged; the SyncMessageRequest is sent even if no id was added.
                boolean state = ChatStore.getInstance().saveMessage(message, 0);

                if (state) {
                    int messageId = message.getId();
                    syncMessageRequest.builder.addIds(messageId);
                }
            }

            ChatSession.getInstance().send(syncMessageRequest);

            // A batch of 1000 or more triggers another syncPending, which rebuilds its request
            // from the tables.
            if (messageRecords.size() >= 1000) {
                syncPending();
            }
        }

        messageRecords.size();

        // Notify
        Intent intent = new Intent("kSyncCenterDidSyncedNotification");
        Application application = AppHolder.getInstance().application;
        if (application != null)
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

    }
}
