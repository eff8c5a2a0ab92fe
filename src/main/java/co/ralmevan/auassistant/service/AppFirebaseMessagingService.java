/*
 * Reacts to Firebase Cloud Messaging: any incoming push reconnects the shared chat session if it
 * is started, authenticated and disconnected, and a new device token is registered through the API
 * client or, when logged out, stored as pending.
 */
package co.ralmevan.auassistant.service;

import api.callbacks.ApiClient;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import account.AccountStore;
import i5.DeviceIdentity;

import u4.ChatSession;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push arrived while the chat session is not connected: connect it again.
        if (ChatSession.getInstance().isStarted()) {
            // Only an authenticated session is reconnected; the message payload itself is never
            // read.
            if (ChatSession.getInstance().isAuthenticated()) {
                if (!ChatSession.getInstance().isConnected()) {
                    ChatSession.getInstance().connect(false);
                }
            }
        }
    }

    @Override
    public void onNewToken(String deviceToken) {
        DeviceIdentity tokenStore = DeviceIdentity.getInstance();
        if (AccountStore.getInstance().isLoggedIn()) {
            ApiClient.getInstance().registerDeviceToken(deviceToken);
        } else {
            tokenStore.pendingToken = deviceToken;
        }
    }
}
