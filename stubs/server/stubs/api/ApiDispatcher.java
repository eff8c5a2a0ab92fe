package stubs.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the API server's routing: one handler per (method, path) that the app calls, run
 * under the state's lock. Handlers answer JSON (objects, or bare arrays for lists), bytes for
 * images, or throw {@link Exchange.ApiError}. Paths no route knows go to {@link #next} (the chat
 * socket's dispatcher, when one shares this server), else 404.
 */
public class ApiDispatcher extends Dispatcher {

    /** Answers one request. */
    public interface Handler {
        Object handle(Exchange exchange);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(template.replaceAll("\\{[a-z_]+\\}", "([^/]+)"));
            this.handler = handler;
        }
    }

    public final ApiState state;
    private final List<Route> routes = new ArrayList<>();
    /** While true every request answers 502, as the real server does under maintenance. */
    public volatile boolean maintenance;
    public volatile Dispatcher next;
    /** When set, a client older than this version (its X-Client-Version) is told to upgrade. */
    public volatile String minimumVersion;
    /** Where answers name the media that the state names under ApiState.MEDIA: the server's own /media/ once started. */
    public volatile String media = ApiState.MEDIA;

    public ApiDispatcher(ApiState state) {
        this.state = state;
        AccountRoutes.register(this);
        ReferenceRoutes.register(this);
        ListingRoutes.register(this);
        PeopleRoutes.register(this);
        CommunityRoutes.register(this);
        ChatRoutes.register(this);
    }

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** The number of routes, for the start message. */
    public int size() {
        return routes.size();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        if (maintenance) {
            return error(502, "The server is under maintenance.");
        }
        String version = request.getHeader("X-Client-Version");
        if (minimumVersion != null && (version == null || olderThan(version, minimumVersion))) {
            return json(400, Views.obj("action", "upgrade",
                    "message", "Please update the app to version " + minimumVersion + ".").toString());
        }
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(request.getMethod()) && matcher.matches()) {
                try {
                    synchronized (state) {
                        return answer(route.handler.handle(new Exchange(request, matcher, state)));
                    }
                } catch (Exchange.ApiError e) {
                    return error(e.code, e.getMessage());
                }
            }
        }
        Dispatcher chat = next;
        return chat != null ? chat.dispatch(request) : error(404, "Not found.");
    }

    /** Compares dotted version numbers part by part, e.g. 1.3.3 is older than 1.10.0. */
    static boolean olderThan(String version, String other) {
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private MockResponse answer(Object result) {
        if (result instanceof MockResponse) {
            return (MockResponse) result;
        }
        if (result instanceof byte[]) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new okio.Buffer().write((byte[]) result));
        }
        return json(200, result.toString().replace(ApiState.MEDIA, media));
    }

    static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return json(code, body.toString());
    }
}
