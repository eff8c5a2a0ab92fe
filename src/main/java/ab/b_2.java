/*
 * Forwards to app helpers under short names: one builds a Picasso image request with placeholder
 * and error resources, and two build OkHttp requests from a locale, a path format with arguments,
 * a base and a request builder.
 */
package ab;

import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import app.image.ImageLoader;
import app.request.RequestTemplates;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's own helpers under this name: the image request of ImageLoader and the formatted
 * requests of RequestTemplates.
 */
public class b_2 {

    public static RequestCreator b(String url, int placeholderResId, int errorResId) {
        return ImageLoader.load(url, placeholderResId, errorResId);
    }

    public static Request j(Locale locale, String pathFormat, Object[] args, StringBuilder base,
            Request.Builder requestBuilder) {
        return RequestTemplates.build(locale, pathFormat, args, base, requestBuilder);
    }

    /**
     * Same arguments as j, plus the HTTP method and body, all passed through unchanged to
     * RequestTemplates.buildWithMethod.
     */
    public static Request k(Locale locale, String pathFormat, Object[] args, StringBuilder base,
            Request.Builder requestBuilder, String method, RequestBody body) {
        return RequestTemplates.buildWithMethod(locale, pathFormat, args, base, requestBuilder, method, body);
    }
}
