package stubs.api;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Stand-in for the classifieds API server: the app's HTTP endpoints on loopback (MockWebServer
 * with {@link ApiDispatcher}), with in-memory state from seed.json. Point the app at it with the
 * system property auassistant.server set to {@link #url()} (or http.ServerOverride.setServer).
 *
 * <p>Start: {@code java -cp <test class path> stubs.api.StandInServer [port]} (no port: a free one).
 */
public class StandInServer {

    public final ApiState state;
    public final ApiDispatcher dispatcher;
    private final MockWebServer server = new MockWebServer();

    public StandInServer() {
        this(ApiState.seeded());
    }

    public StandInServer(ApiState state) {
        this.state = state;
        this.dispatcher = new ApiDispatcher(state);
        server.setDispatcher(dispatcher);
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public StandInServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        dispatcher.media = url() + "/media/";
        return this;
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in API server at " + server.url() + " (" + server.dispatcher.size()
                + " routes); point the app at it with -Dauassistant.server=" + server.url());
    }
}
