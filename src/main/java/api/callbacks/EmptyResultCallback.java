package api.callbacks;

import java.io.IOException;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

/**
 * Reports only the outcome: an ApiResult when response.c() is false, otherwise an empty string.
 */
public class EmptyResultCallback implements f_2 {
    public final ResultCallback callback;

    public EmptyResultCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(e call, d0_2 response) {
        // The body is closed when this block exits on either branch.
        try (f0_2 body = response.p) {
            if (!response.c()) {
                ApiResult result = ApiResult.fromResponse(response.l, response.m, body.f());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The success body is never read, so any content it holds is ignored.
                MainThreadCallbacks.deliverSuccess(callback, "");
            }
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
