package androidx.fragment.app;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The app's own request-building helpers under this name (not part of androidx.fragment).
 */
public class a1_2 {

    /**
     * The request for the URL that urlBuilder holds.
     */
    public static Request i(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder) {
        return requestBuilder.url(urlBuilder.build()).build();
    }

    /**
     * Starts a URL with its base, e.g. "https://service.example".
     */
    public static void j(StringBuilder builder, String base) {
        builder.append(base);
    }
}
