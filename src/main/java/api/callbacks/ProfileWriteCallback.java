/*
 * Wraps another ResultCallback in two roles. On an OkHttp response it parses a 2xx body as an
 * AccountModel with ServiceLocator.getJson() and delivers it; a non-2xx status becomes an
 * ApiResult, and parse or transport failures go to d_2.h. Data arriving through onSuccess is
 * rebuilt as a ChatUser before being forwarded, and onError forwards errors unchanged.
 */
package api.callbacks;

import java.io.IOException;
import java.util.Date;

import androidx.activity.result.d_2;

import com.google.gson.JsonParseException;

import app.model.AccountModel;
import model.ProductModel;

import t4.ChatUser;
import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

/**
 * Serves both as the okhttp3 Callback delivering an AccountModel and as a ResultCallback that maps a
 * ProductModel to a ChatUser.
 */
public class ProfileWriteCallback implements Callback, ResultCallback {
    public final ResultCallback callback;

    public ProfileWriteCallback(Object context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The try-with-resources closes the body on every path, including the return after a JSON
        // error.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                AccountModel model;
                try {
                    model = ServiceLocator.getJson().fromJson(body.string(), AccountModel.class);
                } catch (JsonParseException e) {
                    // Wrapping the parse error means d_2.h receives an IOException here, as it
                    // does in onFailure.
                    d_2.h(new IOException(e), callback);
                    return;
                }
                MainThreadCallbacks.deliverSuccess(callback, model);
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The data must be a ProductModel with a non-null owner, or the cast or getOwner().getId()
        // throws.
        ProductModel product = (ProductModel) data;

        ChatUser model = new ChatUser();
        model.setName(product.getName());
        model.setAvatarUrl(product.getPhotoUrl());
        // The user id comes from the product's owner, while the name, avatar, status and creation
        // time come from the product itself.
        model.setId(product.getOwner().getId());
        model.setStatus(product.getStatus());
        model.setCreatedAt(product.getCreatedAt());
        // lastSeen is set to the conversion time, and every user built here starts unblocked.
        model.setLastSeen(new Date());
        model.setBlocked(false);

        // The wrapped callback is called directly on the current thread, without going through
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
