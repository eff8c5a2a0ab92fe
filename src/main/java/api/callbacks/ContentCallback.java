package api.callbacks;

import androidx.activity.result.d_2;
import content.ContentResponse;
import core.ServiceLocator;
import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;

/**
 * Delivers the body decoded as ContentResponse, or an ApiResult error built from response.l,
 * response.m and body.f() when response.c() is false.
 */
public class ContentCallback implements f_2 {

    public final ResultCallback callback;

    public ContentCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    // Called with the HTTP response.
    @Override public void a(e call, d0_2 response) {
        // Try-with-resources closes body on both paths, including the early error return.
        try (f0_2 body = response.p) {
            if (!response.c()) {
                MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(response.l, response.m, body.f()));
                return;
            }
            ContentResponse o = ServiceLocator.getGson().b(body.f(), ContentResponse.class);
            MainThreadCallbacks.deliverSuccess(callback, o);
        }
    }

    // Called when the request failed.
    @Override public void c(e call, IOException ex) { d_2.h(ex, callback); }
}
