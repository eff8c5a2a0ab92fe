/*
 * Parses a 2xx body as a JSON array and delivers an ArrayList of ListingItem to the stored
 * ResultCallback. The body is first read into a Gson tree through a JsonReader, and trailing
 * content is rejected. Each array element is then mapped to a ListingItem with
 * ServiceLocator.getJson(). A non-2xx status reaches deliverError as an ApiResult, while parse
 * errors, a non-array body and transport failures all end in d_2.h.
 */
package api.callbacks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

import androidx.activity.result.d_2;

import app.core.ServiceLocator;
import listing.ListingItem;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import com.google.gson.stream.JsonReader;

public class ListCallback implements Callback {
    public final ResultCallback callback;

    public ListCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The body is read into a string once, and the reader works over that in-memory
                // copy.
                StringReader reader = new StringReader(body.string());
                JsonElement rawDoc;
                // the body must hold exactly one JSON document
                try {
                    JsonReader jsonReader = new JsonReader(reader);
                    rawDoc = JsonParser.parseReader(jsonReader);
                    Objects.requireNonNull(rawDoc);
                    // Unless the document is a JsonNull, anything but the end of the document after
                    // the first value is rejected as trailing content.
                    if (!(rawDoc instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        // For a body such as [1] [2], the second value means the reader is not at
                        // the end of the document, so the body is rejected through one of the
                        // catch branches below instead of being delivered.
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e1) {
                    // MalformedJsonException extends IOException, so it has to be caught before
                    // the general IOException clause; both branches pass the exception on
                    // unwrapped.
                    d_2.h(e1, callback);
                    return;
                } catch (IOException e1) {
                    d_2.h(e1, callback);
                    return;
                } catch (NumberFormatException | JsonSyntaxException | JsonIOException e1) {
                    // These unchecked Gson and number exceptions are wrapped so that d_2.h
                    // receives an IOException on every failure path in this class.
                    d_2.h(new IOException(e1), callback);
                    return;
                }

                // A body that is not a JsonArray delivers an error.
                if (rawDoc instanceof JsonArray) {
                    JsonArray jsonArray = rawDoc.getAsJsonArray();
                    ArrayList<ListingItem> itemsList = new ArrayList<>();
                    // An empty array yields an empty list, which is still delivered as a success;
                    // elements are added in array order.
                    for (JsonElement jsonElement : jsonArray) {
                        ListingItem item = (ListingItem) ServiceLocator.getJson().fromJson(jsonElement.getAsJsonObject(), ListingItem.class);
                        itemsList.add(item);
                    }
                    MainThreadCallbacks.deliverSuccess(callback, itemsList);
                } else {
                    // A valid document that is not an array, such as an object or a number, is
                    // routed through onFailure, so it ends in d_2.h like the other errors.
                    onFailure(call, new IOException("Expected a JSON array body"));
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
