/*
 * Handles a response expected to hold an image URL, parsing it into ImageUrlResponse and passing
 * it to a ResultCallback through MainThreadCallbacks, with non-2xx replies delivered as errors.
 */
package app.chat.images;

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

public class ProfileRequestCallback implements Callback {
    public final ResultCallback mCallback;

    public ProfileRequestCallback(ApiClient apiClient, ResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body closes on every exit.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // The error carries the status code, reason phrase and raw body text.
                MainThreadCallbacks.deliverError(mCallback, ApiResult.fromResponse(response.code(), response.message(),
                        body.string()));
                return;
            }
            String body_text = body.string();
            ImageUrlResponse imageUrlResponse = ServiceLocator.getJsonParser().fromJson(body_text,
                    ImageUrlResponse.class);
            MainThreadCallbacks.deliverSuccess(mCallback, imageUrlResponse);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures go to d_2.h together with the callback.
        d_2.h(e, mCallback);
    }
}
