/*
 * Turns an OkHttp response into an AccountModel for the stored ResultCallback. A 2xx body is
 * parsed with ServiceLocator.getJson() and given to deliverSuccess. Other statuses are packed into
 * an ApiResult of code, message and body text for deliverError. Parse and transport failures both
 * pass through d_2.h.
 */
package api.callbacks;

import java.io.IOException;

import androidx.activity.result.d_2;

import com.google.gson.JsonParseException;

import app.model.AccountModel;

import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

public class StatusCallback implements Callback {
    public final ResultCallback callback;

    public StatusCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The try-with-resources closes the body on every path, including the early return after a
        // parse error.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                AccountModel model;
                try {
                    model = ServiceLocator.getJson().fromJson(body.string(), AccountModel.class);
                } catch (JsonParseException e) {
                    // The parse error is wrapped so that this path, like onFailure, gives d_2.h an
                    // IOException.
                    d_2.h(new IOException(e), callback);
                    return;
                }
                MainThreadCallbacks.deliverSuccess(callback, model);
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
