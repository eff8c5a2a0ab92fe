/*
 * Turns a response carrying an image URL into an ImageUrlResponse for a ResultCallback through
 * MainThreadCallbacks. Non-2xx replies become an ApiResult built from status, reason and body,
 * while transport errors and unparseable bodies both go to d_2.h as IOExceptions.
 */
package app.chat.images;

import com.google.gson.JsonParseException;

import java.io.IOException;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import media.ImageUrlResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.core.ServiceLocator;

public class ChatRequestCallback implements Callback {
    public final ResultCallback mCallback;

    public ChatRequestCallback(ApiClient apiClient, ResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body is closed on every exit, including the early returns.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                MainThreadCallbacks.deliverError(mCallback, ApiResult.fromResponse(response.code(), response.message(),
                        body.string()));
                return;
            }
            String body_text = body.string();
            ImageUrlResponse imageUrlResponse;
            try {
                imageUrlResponse = ServiceLocator.getJsonParser().fromJson(body_text, ImageUrlResponse.class);
            } catch (JsonParseException e) {
                // Wrapping the parse error lets it share the handler used for network failures.
                d_2.h(new IOException(e), mCallback);
                return;
            }
            MainThreadCallbacks.deliverSuccess(mCallback, imageUrlResponse);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, mCallback);
    }
}
