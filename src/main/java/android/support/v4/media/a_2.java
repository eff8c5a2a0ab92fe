package android.support.v4.media;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's own request-building helpers under this name (not part of any media library).
 */
public class a_2 {

    /**
     * A builder for url, to add query parameters to.
     */
    public static HttpUrl.Builder i(String url) {
        return HttpUrl.get(url).newBuilder();
    }

    /**
     * Adds the last (already form-encoded) value to values, then makes the form body of the
     * encoded names and values, pair by pair.
     */
    public static FormBody h(List<String> values, String encodedValue, List<String> names,
            List<String> encodedValues) {
        values.add(encodedValue);
        FormBody.Builder builder = new FormBody.Builder();
        for (int index = 0; index < names.size(); index++) {
            builder.addEncoded(names.get(index), encodedValues.get(index));
        }
        return builder.build();
    }

    public static Request j(Request.Builder requestBuilder, String url, String method, RequestBody body) {
        return requestBuilder.url(url).method(method, body).build();
    }
}
