/*
 * A JUnit rule extending AppRule that gives chat tests a running chat server, two known tokens
 * mapped to user ids, a block list the server consults, and cleanup after each test. The server
 * URL is published as a system property in before() and cleared in after(). signIn saves the
 * account, sets up the user's chat store, logs in and waits. await polls a condition while moving
 * the main looper's clock. connect opens an extra socket that logs in with a token and returns its
 * incoming packets.
 */
package app.chat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import testing.AppRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import account.AccountStore;
import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.chat.data.ChatListingCache;
import app.chat.data.ChatMessageManager;
import app.chat.db.ChatDao;
import app.chat2.ChatStore;
import app.data.SessionStore;
import app.model.AccountModel;
import d4.PacketRouter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.Buffer;
import okio.ByteString;
import stubs.chat.ChatServer;
import u4.ChatSession;
import v4.AuthHandler;
import v4.ConnectHandler;
import v4.MessageHandler;
import v4.NoticeHandler;
import v4.PingHandler;
import v4.ReadReceiptHandler;
import v4.StatusHandler;
import v4.TypingHandler;

/**
 * Runs the chat layer that Application.onCreate wires against a stand-in chat server, and ends
 * what process death would after each test.
 */
public class ChatRule extends AppRule {

    /**
     * Maps a login token to a user id. The server resolves tokens through tokens::get, so an
     * unknown token resolves to null.
     */
    public final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Each entry is an ordered pair, and the server's check for (a, b) is true only when exactly
     * List.of(a, b) is present, so (2, 1) does not also match (1, 2).
     */
    public final Set<List<Integer>> blocked = new HashSet<>();
    public final ChatServer server = new ChatServer(tokens::get, (a, b) -> blocked.contains(List.of(a, b)));
    /**
     * Receivers registered through register(), unregistered in after().
     */
    public final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Sockets opened by connect(), cancelled in after().
     */
    public final List<WebSocket> clients = new ArrayList<>();
    public Application app;
    /** Sync replies applied so far. */
    public volatile int syncs;

    @Override
    protected void before() throws Throwable {
        // super.before() runs first so that application is set before app copies it.
        super.before();
        tokens.put("alice-token", 1);
        tokens.put("bob-token", 2);
        // start() returns the server URL; tests read the same property when they open extra
        // sockets.
        System.setProperty("auassistant.chat.url", server.start());
        app = application;
        // Application.onCreate has wired the chat layer as at every start.
        register("kSyncCenterDidSyncedNotification", new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                // Counts each sync broadcast; tests compare against an earlier value to wait for a
                // new sync.
                syncs++;
            }
        });
    }

    @Override
    protected void after() {
        // Cleanup unregisters receivers first, then cancels sockets, then shuts the server down.
        // An IOException from the shutdown fails the test as an AssertionError.
        for (BroadcastReceiver receiver : receivers) ReceiverRegistry.getInstance().unregisterReceiver(receiver);
        for (WebSocket client : clients) client.cancel();
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Cleared so that the next test cannot reach the address of this stopped server.
        System.clearProperty("auassistant.chat.url");
        super.after();
    }

    public void register(String action, BroadcastReceiver receiver) {
        ReceiverRegistry.getInstance().registerReceiver(receiver, new IntentFilter(action));
        receivers.add(receiver);
    }

    /** Signs the user in as the app does at start: the account, the user's store, the chat login. */
    public void signIn(int userId, String username, String token) {
        // The JSON sets both id and user_id to the user id, and gives no field besides these and
        // username.
        AccountModel account = new Gson().fromJson(
                "{\"id\":" + userId + ",\"user_id\":" + userId + ",\"username\":\"" + username + "\"}", AccountModel.class);
        AccountStore.getInstance().saveAccount(account, token);
        // The chat store is initialised for the user before the login is sent.
        ChatStore.getInstance().initForUser(app, userId);
        AuthManager.getInstance().login(token);
        await(() -> AuthManager.getInstance().loggedIn);
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each round advances the looper clock by 50 ms and
        // sleeps 20 ms so that socket threads get real time to deliver. With at most about 500
        // rounds in 10 s, roughly 25 s of looper time can pass before the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs tasks that are already due, so work posted by the event that met the
        // condition has run before the caller continues.
        ShadowLooper.shadowMainLooper().idle();
    }

    /** A second device on the chat socket, speaking the protocol directly. */
    public BlockingQueue<Buffer> connect(String token) throws InterruptedException {
        // OkHttp calls onMessage on its own thread; the blocking queue hands the packets to the
        // test thread.
        BlockingQueue<Buffer> packets = new LinkedBlockingQueue<>();
        WebSocket client = new OkHttpClient().newWebSocket(
                new Request.Builder().url(System.getProperty("auassistant.chat.url")).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        packets.add(new Buffer().write(bytes));
                    }
                });
        clients.add(client);
        // The login is sent as command 256 carrying the token.
        ChatServer.send(client, 256, proto.ChatModels.LoginRequest.newBuilder().setAccount(token).build());
        Buffer reply = packets.poll(10, TimeUnit.SECONDS);
        // readInt consumes the first four bytes of the reply. A null from the 10 s poll, or a
        // value other than 256, fails the test.
        if (reply == null || reply.readInt() != 256) throw new AssertionError("no login reply");
        // The returned queue holds only the packets that come after the login reply.
        return packets;
    }

    public WebSocket client() {
        // The socket most recently opened by connect(); get throws IndexOutOfBoundsException if
        // none was opened.
        return clients.get(clients.size() - 1);
    }
}
