/*
 * Exercises the chat layer end to end through ChatRule. It covers sending and syncing messages
 * between two users across sign-outs, a pushed message being stored and delivered, a blocked send,
 * a rejected token, reconnection after a dropped or silent connection, and a second login of the
 * same user. Helpers insert a message into ChatDao and pass it to MessageDispatcher as the chat
 * screen would. Other helpers count rows or read the newest content in the local database, and
 * sign out by clearing the session and closing the database before the next user signs in.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.data.ChatListingCache;
import app.chat.db.ChatDao;
import app.util.DateFormatter;
import events.SessionClearEvent;
import okhttp3.WebSocket;
import proto.ChatModels;
import stubs.chat.ChatServer;
import t4.ChatMessageStatus;
import u4.ChatSession;
import x4.ChatLoginErrorCode;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {

    @Rule
    public final ChatRule chat = new ChatRule();

    /** Queues a text message as the chat screen does and hands it to the dispatcher. */
    static int send(int from, int to, int listing, String text) {
        // Type 0 and the current time make the stored row a text message written now.
        ChatModels.ChatMessage message = ChatModels.ChatMessage.newBuilder().setFromUserId(from).setToUserId(to)
                .setListingId(listing).setType(0).setContent(text).setCreatedAt(DateFormatter.now()).build();
        // insertMessage returns the local id that sendMessage receives and that chat_send_message
        // rows are queried by.
        int localId = ChatDao.getInstance().insertMessage(message);
        MessageDispatcher.getInstance().sendMessage(localId, to, listing, (byte) 0, text);
        return localId;
    }

    static int count(String table, String where, String... args) {
        // Null columns select every column, and a null where counts every row of the table; the
        // cursor is closed by try-with-resources.
        try (Cursor cursor = ChatDao.getInstance().database.query(table, null, where, args, null, null, null)) {
            return cursor.getCount();
        }
    }

    static String contentOf(int from) {
        try (Cursor cursor = ChatDao.getInstance().database.query("chat_message", null, "from_user_id = ?",
                new String[]{Integer.toString(from)}, null, null, "id DESC")) {
            // Ordered by id DESC, so this reads the newest row from that sender, or null when
            // there is none.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("content")) : null;
        }
    }

    static void signOut() {
        // The session is cleared before the database is closed; the next signIn calls initForUser
        // again.
        ChatSession.getInstance().post(new SessionClearEvent());
        ChatDao.getInstance().database.close();
    }

    @Test
    public void messagesBetweenTwoUsersLandInEachLocalDatabaseOnce() {
        chat.signIn(1, "alice", "alice-token");
        // Alice (1) writes to bob (2) about listing 7.
        int localId = send(1, 2, 7, "Is it still for sale?");
        ChatRule.await(() -> count("chat_message", "from_user_id = 1") == 1);
        // The test expects no pending row for this local id to remain in chat_send_message once
        // the send has completed.
        assertEquals(0, count("chat_send_message", "id = ?", Integer.toString(localId)));
        signOut();

        chat.signIn(2, "bob", "bob-token");
        // Bob's sync must bring alice's message and create the cache entry keyed by sender 1 and
        // listing 7.
        ChatRule.await(() -> count("chat_message", "from_user_id = 1") == 1
                && ChatListingCache.getInstance().findItem(1, 7) != null);
        assertEquals("Is it still for sale?", contentOf(1));
        assertEquals(1, ChatListingCache.getInstance().findItem(1, 7).unreadCount);
        send(2, 1, 7, "Yes");
        ChatRule.await(() -> count("chat_message", "from_user_id = 2") == 1);
        signOut();

        // The sync count is kept before alice's login, so the await waits for a sync that follows
        // it rather than an earlier one.
        int loginSyncs = chat.syncs;
        chat.signIn(1, "alice", "alice-token");
        ChatRule.await(() -> "Yes".equals(contentOf(2)) && chat.syncs > loginSyncs);
        // A second sync, after the first is acknowledged, brings nothing again: the unread count stays.
        int syncs = chat.syncs;
        SyncManager.getInstance().syncPending();
        ChatRule.await(() -> chat.syncs > syncs);
        // Two rows in all: alice's message and bob's reply.
        assertEquals(2, count("chat_message", null));
        // The unread count is still 1 after the second sync.
        assertEquals(1, ChatListingCache.getInstance().findItem(2, 7).unreadCount);
    }

    @Test
    public void pushedMessageIsSavedAndAcknowledged() throws Exception {
        chat.signIn(1, "alice", "alice-token");
        // connect returns once bob's second socket has logged in, and client() is that socket.
        chat.connect("bob-token");
        WebSocket bob = chat.client();
        ChatServer.send(bob, 276, ChatModels.SendMessageRequest.newBuilder().setLocalId(5).setToUserId(1)
                .setListingId(7).setType(0).setContent("Hello").build());

        ChatRule.await(() -> "Hello".equals(contentOf(2)));
        // The server's delivered set must gain ChatServer.key(1, 1), which is the test's sign that
        // the push was acknowledged.
        ChatRule.await(() -> chat.server.delivered.contains(ChatServer.key(1, 1)));
        assertEquals(1, ChatListingCache.getInstance().findItem(2, 7).unreadCount);
    }

    @Test
    public void sendToAUserWhoBlockedTheSenderIsMarkedBlocked() {
        // The pair (2, 1) is the only block entry; alice (1) then sends to bob (2).
        chat.blocked.add(java.util.List.of(2, 1));
        chat.signIn(1, "alice", "alice-token");
        int localId = send(1, 2, 7, "Hello?");

        ChatRule.await(() -> count("chat_send_message", "id = ? AND status = ?", Integer.toString(localId),
                Integer.toString(ChatMessageStatus.ChatMessageStatusSendBlocked.value())) == 1);
        // Nothing reached the server's message store.
        assertTrue(chat.server.messages.isEmpty());
    }

    @Test
    public void unknownTokenFailsTheLogin() {
        // There is no signIn: this token is not in ChatRule.tokens, so the server resolves it to
        // null.
        AuthManager.getInstance().login("stolen-token");

        ChatRule.await(() -> AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeFailed);
        // The error code and the disconnect are awaited separately, since they need not arrive
        // together.
        ChatRule.await(() -> ChatSession.getInstance().isDisconnected());
        assertFalse(AuthManager.getInstance().loggedIn);
    }

    @Test
    public void lostConnectionReconnectsAndLogsInAgain() {
        chat.signIn(1, "alice", "alice-token");
        // The first socket is kept so that the reconnect can be shown to use a different one.
        WebSocket first = ChatSession.getInstance().connection.channel;

        // drop(1) cuts user 1's connection from the server side; the login state must go false and
        // then true again.
        chat.server.drop(1);
        ChatRule.await(() -> !AuthManager.getInstance().loggedIn);
        ChatRule.await(() -> AuthManager.getInstance().loggedIn);
        assertNotSame(first, ChatSession.getInstance().connection.channel);
    }

    @Test
    public void heartbeatKeepsTheConnectionAndSilenceReconnects() {
        chat.signIn(1, "alice", "alice-token");
        HeartbeatManager heartbeat = HeartbeatManager.instance;
        // The last heartbeat is set 60 s back and one task is run; on a live connection the time
        // is expected to be renewed to within 1 s of now.
        heartbeat.lastHeartbeatTime = DateFormatter.now() - 60;
        heartbeat.new HeartbeatTask().run();
        ChatRule.await(() -> heartbeat.lastHeartbeatTime >= DateFormatter.now() - 1);

        WebSocket first = ChatSession.getInstance().connection.channel;
        // At 91 s of silence, the same task is expected to replace the connection, ending logged
        // in over a different socket.
        heartbeat.lastHeartbeatTime = DateFormatter.now() - 91;
        heartbeat.new HeartbeatTask().run();
        ChatRule.await(() -> AuthManager.getInstance().loggedIn && ChatSession.getInstance().connection.channel != first);
    }

    @Test
    public void secondLoginOfTheUserLogsTheFirstOutForGood() throws Exception {
        chat.signIn(1, "alice", "alice-token");
        // Alice's token logs in on a second socket while the app is still connected.
        chat.connect("alice-token");

        ChatRule.await(() -> AuthManager.getInstance().loggedOutDuplicated);
        assertTrue(ChatSession.getInstance().isDisconnected());
        // Two seconds of looper time pass and the session must stay disconnected and not ready, so
        // no reconnect follows a duplicate logout.
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(ChatSession.getInstance().isDisconnected());
        assertFalse(ChatSession.getInstance().isReady());
    }
}
