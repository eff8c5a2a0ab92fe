package stubs;

import java.io.IOException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import http.ServerOverride;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.api.ApiState;
import stubs.api.StandInServer;
import stubs.chat.ChatServer;

/**
 * Stand-in for the app's servers as one process: the API stand-in and the chat stand-in on one
 * loopback port (the chat socket at {@link ChatServer#PATH}), sharing users, tokens and blocks; each
 * new notification reaches its user as a chat message.
 * {@link #start()} points the app's host settings (auassistant.server, auassistant.chat.url) at it.
 */
public class StandIns {

    public final StandInServer api = new StandInServer();
    public final ChatServer chat = new ChatServer(token -> {
        ApiState.User user = api.state.userForToken(token);
        return user == null ? null : user.id;
    }, api.state::blocked);
    /** Hands new notifications to the chat outside the API's lock, as the chat looks users up under its own. */
    private final ExecutorService notices = Executors.newSingleThreadExecutor();

    public StandIns() {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        api.state.onNotify = n -> notices.execute(() -> chat.notice(n.userId, n.community, n.text));
        api.dispatcher.next = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return ChatServer.PATH.equals(request.getPath())
                        ? chat.upgrade() : new MockResponse().setResponseCode(404);
            }
        };
    }

    /** Starts on a free loopback port and points the app at it. */
    public StandIns start() throws IOException {
        api.start(0);
        System.setProperty(ServerOverride.PROPERTY, api.url());
        System.setProperty("auassistant.chat.url", api.url().replace("http:", "ws:") + ChatServer.PATH);
        ServerOverride.setServer(api.url());
        return this;
    }

    public void shutdown() throws IOException {
        notices.shutdownNow();
        chat.shutdown();
        api.shutdown();
        ServerOverride.setServer(null);
        System.clearProperty(ServerOverride.PROPERTY);
        System.clearProperty("auassistant.chat.url");
    }
}
