package api.callbacks;

import androidx.activity.result.d_2;
import core.ServiceLocator;
import models.ClassifiedActionResult;
import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;

/**
 * Delivers the body decoded as ClassifiedActionResult, or an ApiResult error built from
 * response.l, response.m and body.f() when response.c() is false.
 */
public class RecordCallback implements f_2 {

    public final ResultCallback callback;

    public RecordCallback(RequestContext context, ResultCallback callback) {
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
            ClassifiedActionResult o = ServiceLocator.getGson().b(body.f(), ClassifiedActionResult.class);
            MainThreadCallbacks.deliverSuccess(callback, o);
        }
    }

    // Called when the request failed.
    @Override public void c(e call, IOException ex) { d_2.h(ex, callback); }
}
