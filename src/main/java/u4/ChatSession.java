package u4;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;

import app.broadcast.AppHolder;
import app.chat.AuthManager;

import d4.Connection;
import d4.PacketRouter;

import events.SessionClearEvent;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import w4.ChatRequest;

import x4.ChatLoginErrorCode;

/**
 * The chat socket: connects, sends packets and tells the app about its state through local
 * broadcasts (kChatClient*Notification). The address is the system property
 * auassistant.chat.url, read at each connect, else DEFAULT_URL.
 */
public class ChatSession {

    public static final String DEFAULT_URL = "wss://chat.assistant.example/socket";

    public static ChatSession instance;
    public static final Object lock = new Object();

    public static ChatSession getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ChatSession();
            }
            return instance;
        }
    }

    public PacketRouter router;
    public final Connection connection = new Connection();
    /** The socket being opened or open; callbacks from any other socket are stale. */
    public volatile WebSocket socket;
    public boolean showErrorMessage;

    public ChatSession() {
        EventBus.getDefault().register(this);
    }

    public void connect() {
        connect(false);
    }

    /**
     * Does nothing while a socket is being opened or is open.
     */
    public synchronized void connect(boolean showErrorMessage) {
        if (connection.state != 0) return;
        this.showErrorMessage = showErrorMessage;
        connection.state = 1;
        broadcast(new Intent("kChatClientConnectingNotification"));
        socket = router.open(System.getProperty("auassistant.chat.url", DEFAULT_URL));
    }

    public void reconnect(boolean showErrorMessage) {
        disconnect();
        connect(showErrorMessage);
    }

    /**
     * Closes the socket on purpose: the closed broadcast carries no reason, so nothing reconnects.
     */
    public synchronized void disconnect() {
        WebSocket old = socket;
        socket = null;
        connection.channel = null;
        connection.state = 0;
        if (old != null) {
            old.close(1000, null);
            broadcast(new Intent("kChatClientConnectClosedNotification"));
        }
    }

    public boolean send(ChatRequest request) {
        WebSocket channel = connection.channel;
        if (channel == null || connection.state != 2) return false;
        return PacketRouter.send(channel, request.type(), request.body());
    }

    public boolean isConnected() {
        return connection.state == 2;
    }

    public boolean isConnecting() {
        return connection.state == 1;
    }

    public boolean isDisconnected() {
        return connection.state == 0;
    }

    /** An account to log in with was given. */
    public boolean hasCredentials() {
        return AuthManager.getInstance().account != null;
    }

    public boolean isOnline() {
        return hasCredentials();
    }

    public boolean isStarted() {
        return hasCredentials();
    }

    /** The last login was not refused and no other device took the account. */
    public boolean isReady() {
        return AuthManager.getInstance().loginState == ChatLoginErrorCode.ChatLoginErrorCodeSucceed
                && !AuthManager.getInstance().loggedOutDuplicated;
    }

    public boolean isAuthenticated() {
        return isReady();
    }

    public boolean isNetworkAvailable() {
        Application application = AppHolder.getInstance().application;
        if (application == null) return false;
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onSessionClearEvent(SessionClearEvent e) {
        AuthManager.getInstance().account = null;
        disconnect();
    }

    public void broadcast(Intent intent) {
        Application application = AppHolder.getInstance().application;
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
    }

    /**
     * Ends the given socket if it is the current one: a failed open broadcasts connect-failed, a
     * lost connection broadcasts connect-closed with the reason, which makes the heartbeat
     * manager reconnect.
     */
    public void lost(WebSocket webSocket, String reason) {
        int state;
        synchronized (this) {
            if (webSocket != socket) return;
            state = connection.state;
            socket = null;
            connection.channel = null;
            connection.state = 0;
        }
        if (state == 1) {
            Intent intent = new Intent("kChatClientConnectFailedNotification");
            intent.putExtra("showErrorMessage", showErrorMessage);
            intent.putExtra("error", reason);
            broadcast(intent);
        } else {
            Intent intent = new Intent("kChatClientConnectClosedNotification");
            intent.putExtra("reason", reason);
            broadcast(intent);
        }
    }

    /**
     * The socket callbacks, on OkHttp's threads. Packets go to the router's handlers, which post
     * their events on the EventBus.
     */
    public class ClientListener extends WebSocketListener {

        /** The argument is unused. */
        public ClientListener(Object unused) {
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (ChatSession.this) {
                if (webSocket != socket) return;
                connection.channel = webSocket;
                connection.state = 2;
            }
            broadcast(new Intent("kChatClientConnectedNotification"));
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (webSocket != socket) return;
            try {
                router.dispatch(bytes);
            } catch (IOException e) {
                // A body that does not decode is dropped.
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            lost(webSocket, "closed " + code);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket, String.valueOf(t));
        }
    }
}
