/*
 * Implements an OkHttp Callback that delivers a parsed ClassifiedActionResult. A reply outside
 * 200–299 becomes an ApiResult of code, message and body text sent through deliverError. A
 * successful body goes through the shared JSON parser to deliverSuccess. Both network failures and
 * JSON that fails to parse end in d_2.h with the callback.
 */
package api.callbacks;

import androidx.activity.result.d_2;

import com.google.gson.JsonParseException;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import model.ClassifiedActionResult;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import app.core.ServiceLocator;

import java.io.IOException;

public class ResponseHandlerSecondary implements Callback {
    public final ResultCallback callback;

    public ResponseHandlerSecondary(RequestContext context, ResultCallback cb) {
        this.callback = cb;
    }

    @Override

    public void onResponse(Call call, Response response) throws IOException {
        // Try-with-resources closes the body on every exit, including the two early returns.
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

            String json = responseBody.string();

            ClassifiedActionResult result;
            try {
                result = ServiceLocator.jsonParser().fromJson(json, ClassifiedActionResult.class);
            } catch (JsonParseException e) {
                // The parse error is wrapped in IOException so that it follows the same d_2.h path
                // as onFailure, and the early return skips deliverSuccess.
                d_2.h(new IOException(e), callback);
                return;
            }

            MainThreadCallbacks.deliverSuccess(callback, result);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
