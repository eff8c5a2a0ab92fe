package http;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every request for a host that the app names to the server that the setting gives: the
 * system property "auassistant.server" (for example http://127.0.0.1:8080), read at start, or
 * {@link #setServer(String)}. Only scheme, host and port change; path and query stay. With no
 * setting, URLs stay as written.
 */
public class ServerOverride implements Interceptor {

    public static final String PROPERTY = "auassistant.server";

    /** The hosts written in the app's URLs. */
    public static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "api.classifieds.example", "service.example", "classifieds.example", "listings.example",
            "assistant.example", "community.example", "api.example", "chat.service.example",
            "chat.assistant.example", "graph.facebook.com"));

    public static volatile HttpUrl server = parse(System.getProperty(PROPERTY));

    /** Points the app's hosts at the given base URL; null or empty turns the override off. */
    public static void setServer(String url) {
        server = parse(url);
    }

    static HttpUrl parse(String url) {
        return url == null || url.isEmpty() ? null : HttpUrl.get(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = server;
        HttpUrl url = request.url();
        if (target != null && HOSTS.contains(url.host())) {
            url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
