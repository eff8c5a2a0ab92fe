/*
 * Reports only whether an OkHttp call succeeded. A 2xx status delivers an empty string as the
 * success value, and the body is never read. Other statuses deliver an ApiResult built from the
 * code, message and body text. Transport failures go to d_2.h.
 */
package api.callbacks;

import java.io.IOException;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

public class EmptyResultCallback implements Callback {
    public final ResultCallback callback;

    public EmptyResultCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The body is left unread on this branch, but leaving the try block still closes
                // it.
                MainThreadCallbacks.deliverSuccess(callback, "");
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
