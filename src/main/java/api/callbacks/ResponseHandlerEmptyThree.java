package api.callbacks;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

import java.io.IOException;

/**
 * On success the body is never read and an empty string is delivered; the context argument is not
 * kept.
 */
public class ResponseHandlerEmptyThree implements f_2 {
    public final ResultCallback callback;

    public ResponseHandlerEmptyThree(RequestContext context, ResultCallback cb) {
        this.callback = cb;
    }

    @Override

    public void a(e call, d0_2 response) {
        // The body is closed on both paths, but it is only read when c() is false.
        try (f0_2 responseBody = response.p) {

            if (!response.c()) {
                ApiResult error = ApiResult.fromResponse(
                    response.l,
                    response.m,
                    responseBody.f()
                );

                MainThreadCallbacks.deliverError(callback, error);
                return;
            }

            // Success always delivers an empty string, whatever the body held.
            String result = "";

            MainThreadCallbacks.deliverSuccess(callback, result);
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
