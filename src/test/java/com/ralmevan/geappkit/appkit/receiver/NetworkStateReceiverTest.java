/*
 * Checks that a connectivity-change broadcast brings back a chat session dropped after sign-in,
 * reusing the push service test's helper. Success means the chat login returns and ChatSession
 * reports itself connected.
 */
package com.ralmevan.geappkit.appkit.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.AuthManager;
import co.ralmevan.auassistant.service.AppFirebaseMessagingServiceTest;
import testing.AppRule;
import u4.ChatSession;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    @Test
    public void connectivityChangeReconnectsADroppedChatSession() throws Exception {
        AppFirebaseMessagingServiceTest.signInWithDroppedChat(appRule);

        // The broadcast is sent through the application, so it only has an effect if a receiver is
        // registered for CONNECTIVITY_ACTION.
        appRule.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        assertTrue(ChatSession.getInstance().isConnected());
    }
}
