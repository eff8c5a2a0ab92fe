/*
 * Reports a ClassifiedActionResult bound from a 2xx reply to a ResultCallback. An unsuccessful
 * status reads the body text into an ApiResult for MainThreadCallbacks.deliverError. A bound
 * object goes to deliverSuccess, while a binding error and any onFailure transport exception are
 * handed to d_2.h with the callback.
 */
package api.callbacks;

import androidx.activity.result.d_2;

import com.google.gson.JsonParseException;
import app.core.ServiceLocator;
import model.ClassifiedActionResult;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;

public class RecordCallback implements Callback {

    public final ResultCallback callback;

    public RecordCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    // Called with the HTTP response.
    @Override public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            // Codes 200 to 299 skip this branch, so a 302 that reached here would also be reported
            // as an error.
            if (!response.isSuccessful()) {
                MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(response.code(), response.message(), body.string()));
                return;
            }
            ClassifiedActionResult o;
            try {
                o = ServiceLocator.getGson().fromJson(body.string(), ClassifiedActionResult.class);
            } catch (JsonParseException e) {
                // The unchecked JsonParseException is wrapped so that d_2.h gets an IOException,
                // as it does from onFailure.
                d_2.h(new IOException(e), callback);
                return;
            }
            MainThreadCallbacks.deliverSuccess(callback, o);
        }
    }

    // Called when the request failed.
    @Override public void onFailure(Call call, IOException ex) { d_2.h(ex, callback); }
}
