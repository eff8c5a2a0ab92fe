/*
 * Converts a JSON array reply into an ArrayList of Category objects for a ResultCallback. A 2xx
 * body is parsed into a JsonElement tree and checked for trailing content. Each array element is
 * then bound with the shared Gson and the list goes to MainThreadCallbacks.deliverSuccess. Parse
 * failures, a non-array top level and onFailure exceptions go to d_2.h; non-2xx statuses go to
 * deliverError.
 */
package api.callbacks;

import androidx.activity.result.d_2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import app.core.ServiceLocator;
import model.Category;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class GroupListCallback implements Callback {

    public final ResultCallback callback;

    public GroupListCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    // Called with the HTTP response.
    @Override public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(response.code(), response.message(), body.string()));
                return;
            }
            // Reading the whole body as a string consumes it, so it is read once and parsed from
            // memory.
            StringReader reader = new StringReader(body.string());
            JsonElement parsed;
            try {
                if (false) {
                    throw (MalformedJsonException) null;
                }
                JsonReader jsonReader = new JsonReader(reader);
                parsed = JsonParser.parseReader(jsonReader);
                // 10 marks the end of the document
                if (!(parsed instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    // Trailing content after the first value is rejected unless parsed is a
                    // JsonNull.
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
            } catch (MalformedJsonException ex) {
                // MalformedJsonException is a subclass of IOException, so it has to be caught
                // before the broader clause below.
                d_2.h(ex, callback);
                return;
            } catch (IOException ex) {
                d_2.h(ex, callback);
                return;
            } catch (NumberFormatException | JsonSyntaxException | JsonIOException ex) {
                // Unchecked Gson and number-format errors are wrapped into an IOException for
                // d_2.h.
                d_2.h(new IOException(ex), callback);
                return;
            }
            // Other top-level values deliver an error to callback.
            if (parsed instanceof JsonArray) {
                JsonArray arr = parsed.getAsJsonArray();
                ArrayList<Category> out = new ArrayList<>();
                // A non-object element makes getAsJsonObject throw outside the try, so the
                // exception propagates out of onResponse. Element order is kept, and a reply of []
                // delivers an empty list.
                for (JsonElement el : arr) out.add(ServiceLocator.getGson().fromJson(el.getAsJsonObject(), Category.class));
                MainThreadCallbacks.deliverSuccess(callback, out);
            } else {
                // An empty body parses to JsonNull and reaches this branch, as does a top-level
                // object.
                d_2.h(new IOException("Expected a JSON array"), callback);
            }
        }
    }

    // Called when the request failed.
    @Override public void onFailure(Call call, IOException ex) { d_2.h(ex, callback); }
}
