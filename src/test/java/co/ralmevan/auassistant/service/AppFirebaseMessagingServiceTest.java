/*
 * Tests how the push service reacts to received messages and new tokens, using the local API
 * server that AppRule.withServers starts. The two static helpers are shared with other tests.
 * signIn fetches the profile over HTTP and saves it in AccountStore. signInWithDroppedChat adds
 * the chat store, the chat login and a deliberate disconnect. A received push is then expected to
 * restore the chat login, and a new token is expected to be stored on the signed-in user in the
 * server state.
 */
package co.ralmevan.auassistant.service;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountStore;
import app.chat.AuthManager;
import app.chat2.ChatStore;
import app.model.AccountModel;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.api.ApiState;
import testing.AppRule;
import u4.ChatSession;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Saves alice's account as the app does after sign-in, from the stand-in's profile answer. */
    public static void signIn(AppRule appRule) throws Exception {
        // Uses a plain OkHttp client against the profile endpoint, so the saved account matches
        // what the server holds for this token.
        Request request = new Request.Builder().url(appRule.servers().api.url() + "/api/v2/me/")
                .header("Authorization", "Token alice-token").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            AccountStore.getInstance().saveAccount(
                    new Gson().fromJson(response.body().string(), AccountModel.class), "alice-token");
        }
    }

    /** Signs alice in as the app does at start (account, her chat store, chat login), then drops the chat on purpose. */
    public static void signInWithDroppedChat(AppRule appRule) throws Exception {
        signIn(appRule);
        // Opens the chat store for user id 1 before the chat login, in the same order the app uses
        // at start.
        ChatStore.getInstance().initForUser(RuntimeEnvironment.getApplication(), 1);
        AuthManager.getInstance().login("alice-token");
        // Waits for the chat login to complete before dropping it, so the next wait sees a real
        // change from logged in to logged out.
        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        // A closed socket without a reason: nothing in the chat layer reconnects it.
        ChatSession.getInstance().disconnect();
        AppRule.await(() -> !AuthManager.getInstance().loggedIn);
    }

    @Test
    public void pushReconnectsADroppedChatSession() throws Exception {
        signInWithDroppedChat(appRule);

        // An empty message is enough here, because the test expects any received push to bring the
        // chat back.
        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));

        AppRule.await(() -> AuthManager.getInstance().loggedIn);
        assertTrue(ChatSession.getInstance().isConnected());
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInUser() throws Exception {
        signIn(appRule);
        ApiState state = appRule.servers().api.state;

        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("device-7");

        // The token reaches the server asynchronously, so the test polls user 1 in the server
        // state rather than checking once.
        AppRule.await(() -> "device-7".equals(state.users.get(1).deviceToken));
    }
}
