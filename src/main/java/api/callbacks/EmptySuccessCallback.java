/*
 * Reports only whether a call succeeded: a 2xx status passes a constant empty string to
 * MainThreadCallbacks.deliverSuccess without touching the body. Other statuses read the body text
 * into ApiResult.fromResponse and deliver it as an error. Transport failures from onFailure are
 * handed to d_2.h together with the callback.
 */
package api.callbacks;

import androidx.activity.result.d_2;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;

public class EmptySuccessCallback implements Callback {

    public final ResultCallback callback;

    public EmptySuccessCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    // Called with the HTTP response.
    @Override public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            // For example, a 500 reads its body here, while a 201 skips the read entirely.
            if (!response.isSuccessful()) {
                MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(response.code(), response.message(), body.string()));
                return;
            }
            MainThreadCallbacks.deliverSuccess(callback, "");
        }
    }

    // Called when the request failed.
    @Override public void onFailure(Call call, IOException ex) { d_2.h(ex, callback); }
}
