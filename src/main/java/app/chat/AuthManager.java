/*
 * Tracks the chat login state and drives the login handshake over the shared ChatSession
 * connection. login stores the account and reconnects, and connectedReceiver then resets the flags
 * and sends a LoginRequest with that account, so login must run before the connection broadcast
 * arrives. Login and logout responses arrive through EventBus subscribers, which update loggedIn,
 * loginState and loggedOutDuplicated. On success they also start a pending sync, and they announce
 * each outcome as a local broadcast when AppHolder holds an Application.
 */
package app.chat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.Objects;

import d4.Connection;

import app.broadcast.AppHolder;

import u4.ChatSession;

import v4.LogoutEvents;
import v4.LoginEvents;

import w4.LoginRequest;
import w4.LogoutResponse;

import x4.ChatLoginErrorCode;
import x4.ChatLogoutErrorCode;

public class AuthManager {

    /**
     * Set only by a successful login response and cleared by logout, a new connection or a closed
     * connection; MessageDispatcher reads it before sending.
     */
    public boolean loggedIn;
    public boolean loggedOutDuplicated;
    /**
     * Last login result code; reset to the success code on each new connection, so it reads
     * success until a response says otherwise.
     */
    public ChatLoginErrorCode loginState;
    /**
     * Account from the latest login call, read later by connectedReceiver when it builds the
     * LoginRequest.
     */
    public String account;

    public static AuthManager instance;
    public static final Object lock = new Object();

    /**
     * Lazily creates the shared instance; the creation check runs under lock so two threads cannot
     * both construct one.
     */
    public static AuthManager getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new AuthManager();
        }
        return instance;
    }

    public void login(String account) {
        this.account = account;

        // an open connection is dropped before connecting again
        Connection connection = ChatSession.getInstance().connection;
        // Counts as connected only when a channel exists and the connection state equals 2;
        // otherwise connect is called without a disconnect first.
        boolean connected = connection.channel != null && connection.state == 2;
        if(connected){
            ChatSession.getInstance().disconnect();
        }
        ChatSession.getInstance().connect();
    }


    /**
     * Records the result code in loginState for every response. On success it marks the user
     * logged in, asks SyncManager for pending changes and broadcasts the login notification. Any
     * other code drops the connection and broadcasts the failure notification.
     */
    @Subscribe public void onLoginMessageEvent(LoginEvents.LoginEvent e) {
        loginState = ChatLoginErrorCode.forNumber(e.response.payload.getErrorCode());
        if (e.response.payload.getErrorCode() == ChatLoginErrorCode.ChatLoginErrorCodeSucceed.getNumber()) {
            loggedIn = true;
            SyncManager.getInstance().syncPending();

            Intent intent = new Intent("kChatAuthenticateCenterDidLoginNotification");
            Application application = AppHolder.getInstance().application;
            // The broadcast is skipped silently when no Application has been stored in AppHolder.
            if (application != null) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
                broadcastManager.sendBroadcast(intent);
            }
        } else {
            ChatSession.getInstance().disconnect();
            Intent intent = new Intent("kChatAuthenticateCenterDidLoginFailedNotification");
            Application application = AppHolder.getInstance().application;
            if (application != null) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Every logout response clears loggedIn and disconnects; only the duplicated code sets
     * loggedOutDuplicated and sends its broadcast, and other codes send nothing.
     */
    @Subscribe public void onLogoutMessageEvent(LogoutEvents.LogoutEvent e) {
        LogoutResponse response = e.response;
        loggedIn = false;
        ChatSession.getInstance().disconnect();
        if (response.payload.getErrorCode() == ChatLogoutErrorCode.ChatLogoutErrorCodeDuplicated.getNumber()) {
            loggedOutDuplicated = true;
            Intent intent = new Intent("kChatAuthenticateCenterDidLogoutDuplicatedNotification");
            Application application = AppHolder.getInstance().application;
            if (application != null) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
    /**
     * Runs on each new connection: clears the state left from any previous session and logs in
     * with the stored account.
     */
    public BroadcastReceiver connectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loggedIn = false;
            loggedOutDuplicated = false;
            loginState = ChatLoginErrorCode.ChatLoginErrorCodeSucceed;
            // creates the sync manager if needed
            SyncManager.getInstance();
            LoginRequest request = new LoginRequest();
            // Throws NullPointerException if login was never called, since account is then still
            // null.
            Objects.requireNonNull(account);
            request.builder.setAccount(account);
            ChatSession.getInstance().send(request);
        }
    };
    /**
     * Only clears loggedIn; loginState and loggedOutDuplicated keep their last values.
     */
    public BroadcastReceiver connectClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loggedIn = false;
        }
    };

}
