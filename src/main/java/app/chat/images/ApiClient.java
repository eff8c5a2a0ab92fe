/*
 * Holds a lazily created, process-wide OkHttp client derived from the shared base client, with an
 * interceptor that stamps identification, language, version and auth headers on every request. The
 * auth token is captured from SessionStore when the client is built, so later calls keep that
 * token until rebuildClient replaces the client.
 */
package app.chat.images;

import android.os.Build;
import android.text.TextUtils;

import app.broadcast.AppHolder;
import app.data.SessionStore;

import api.callbacks.RequestContext;

import http.HttpClientProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient implements RequestContext {

    public OkHttpClient client;

    public static ApiClient instance;
    public static final Object INSTANCE_LOCK = new Object();

    public static ApiClient getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new ApiClient();
            }
            return instance;
        }
    }

    public ApiClient() {
        // getTitle supplies the token here; an empty value means requests carry no Authorization
        // header.
        rebuildClient(SessionStore.getInstance().getTitle());
    }

    public static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");
    public static final MediaType JPEG = JPEG_MEDIA_TYPE;

    public final void rebuildClient(String token) {
        OkHttpClient base_client = HttpClientProvider.getInstance().client;
        // newBuilder shares the base client's connection pool and dispatcher while adding this
        // interceptor after the base client's own.
        client = base_client.newBuilder().addInterceptor(new AuthInterceptor(token)).build();
    }

    public class AuthInterceptor implements Interceptor {

        public String token;

        public AuthInterceptor(String token) {
            this.token = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original_request = chain.request();

            // header replaces any existing User-Agent; with name App, version 1.2 and release 13
            // it reads App/1.2 (Android 13).
            Request.Builder builder = original_request.newBuilder()
                    .header("User-Agent", String.format("%s/%s (Android %s)",
                            AppHolder.getInstance().name,
                            AppHolder.getInstance().version,
                            Build.VERSION.RELEASE));
            // add language
            builder.addHeader("Accept-Language", "zh-Hans;q=1, en;q=0.9");
            // add auth token header
            if (!TextUtils.isEmpty(token)) {
                // A token abc becomes Token abc.
                String auth_token = String.format("Token %s", token);
                builder.addHeader("Authorization", auth_token);
            }

            // add client version
            String version = AppHolder.getInstance().version;
            // addHeader appends, so a request that already has this header ends up with two
            // values.
            builder.addHeader("X-Client-Version", version);

            Request request = builder.build();
            return chain.proceed(request);
        }
    }
}
