/*
 * Implements an OkHttp Callback whose success result is always an empty string, whatever the body
 * holds. A status outside 200–299 yields an ApiResult of code, message and body text for
 * deliverError. Network failures reach d_2.h with the callback.
 */
package api.callbacks;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import java.io.IOException;

public class ResponseHandlerEmptyThree implements Callback {
    public final ResultCallback callback;

    public ResponseHandlerEmptyThree(RequestContext context, ResultCallback cb) {
        this.callback = cb;
    }

    @Override

    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody responseBody = response.body()) {

            if (!response.isSuccessful()) {
                ApiResult error = ApiResult.fromResponse(
                    response.code(),
                    response.message(),
                    responseBody.string()
                );

                MainThreadCallbacks.deliverError(callback, error);
                return;
            }

            // The successful body is left unread and is closed by the enclosing try.
            String result = "";

            MainThreadCallbacks.deliverSuccess(callback, result);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
