package http;

import okhttp3.OkHttpClient;

/**
 * Holds the one base OkHttpClient of the app. Every other client (the API clients, the chat image
 * client, the image loader, the chat socket) is derived from it with newBuilder(), so they all
 * carry its ServerOverride interceptor.
 */
public class HttpClientProvider {

    public static HttpClientProvider instance;
    public static final Object INSTANCE_LOCK = new Object();

    public final OkHttpClient client;
    /** The same client as {@link #client}, under the name Application reads. */
    public final OkHttpClient httpClient;

    public static HttpClientProvider getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new HttpClientProvider();
            }
            return instance;
        }
    }

    public HttpClientProvider() {
        client = new OkHttpClient.Builder().addInterceptor(new ServerOverride()).build();
        httpClient = client;
    }
}
