/*
 * Wraps another ResultCallback and relays results to it. On an OkHttp response, a 2xx status
 * reaches the wrapped callback as an empty-string success and any other status as an ApiResult.
 * Results arriving through onSuccess are rebuilt as a ChatListing before being forwarded, and
 * onError passes errors on unchanged.
 */
package api.callbacks;

import java.io.IOException;
import java.util.Date;

import androidx.activity.result.d_2;

import model.Classified;

import t4.ChatListing;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

/**
 * Serves both as the okhttp3 Callback for this call and as a ResultCallback that turns a Classified
 * into a ChatListing.
 */
public class ProfileUpdateCallback implements Callback, ResultCallback {
    public final ResultCallback callback;

    public ProfileUpdateCallback(Object context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The body is not read on success; the try block still closes it.
                MainThreadCallbacks.deliverSuccess(callback, "");
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The data must be a Classified whose seller is non-null, or the cast or the
        // getSeller().getId() call below throws.
        Classified classified = (Classified) data;

        ChatListing model = new ChatListing();
        model.setId(classified.getId());
        // The listing's seller id is taken from the nested seller object, not from a field on the
        // Classified itself.
        model.setSellerId(classified.getSeller().getId());
        model.setTitle(classified.getTitle());
        model.setDescription(classified.getDescription());
        model.setPrice(classified.getPrice());
        model.setCategory(classified.getCategory());
        model.setCity(classified.getCity());
        model.setCountry(classified.getCountry());
        model.setState(classified.getState());
        model.setCreatedAt(classified.getCreatedAt());
        // The sync time is the moment of conversion, not a value from the Classified.
        model.setLastSynced(new Date());

        // The wrapped callback is invoked directly on the calling thread rather than through
        // MainThreadCallbacks.
        callback.onSuccess(model);
    }

    @Override
    public void onError(ApiResult error) {
        callback.onError(error);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
