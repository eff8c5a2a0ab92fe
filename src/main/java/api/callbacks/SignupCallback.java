/*
 * Handles a login-style response whose 2xx body is a JSON object carrying a signup_required flag.
 * The body is read once, parsed into a tree and checked for trailing content. The flag is then
 * read into a new LoginResponse. If signup is required, that LoginResponse is delivered as it is.
 * Otherwise the same body text is parsed a second time as a RegisterResponse and attached first. A
 * non-2xx status goes to deliverError as an ApiResult. Malformed JSON, a non-object body and
 * transport failures end in d_2.h.
 */
package api.callbacks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import androidx.activity.result.d_2;

import api.auth.LoginResponse;
import api.auth.RegisterResponse;

import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import com.google.gson.stream.JsonReader;

public class SignupCallback implements Callback {
    public final ResultCallback callback;

    public SignupCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                ApiResult result = ApiResult.fromResponse(response.code(), response.message(), body.string());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The body text is kept in a variable because the body can be consumed only once,
                // and the success branch below parses this same string a second time.
                String jsonResponse = body.string();
                StringReader reader = new StringReader(jsonResponse);
                JsonElement jsonElement;
                // the body must hold exactly one JSON document
                try {
                    JsonReader jsonReader = new JsonReader(reader);
                    jsonElement = JsonParser.parseReader(jsonReader);
                    Objects.requireNonNull(jsonElement);
                    // Unless the element is a JsonNull, anything but the end of the document after
                    // the first value is rejected as trailing content.
                    if (!(jsonElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        // A body like {"a":1} {"b":2} holds a second value after the first object,
                        // so it is rejected by this check or by one of the catch branches, never
                        // delivered.
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e1) {
                    // MalformedJsonException is a subclass of IOException, so its catch clause
                    // must come before the general IOException one; both forward the exception
                    // unwrapped.
                    d_2.h(e1, callback);
                    return;
                } catch (IOException e1) {
                    d_2.h(e1, callback);
                    return;
                } catch (NumberFormatException | JsonSyntaxException | JsonIOException e1) {
                    // These unchecked exceptions are wrapped so that d_2.h always receives an
                    // IOException from this class.
                    d_2.h(new IOException(e1), callback);
                    return;
                }

                // A document that is not a JsonObject delivers an error to callback.
                if (jsonElement instanceof JsonObject) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // getAsJsonPrimitive returns the value stored under signup_required; the flag
                    // decides which of the two deliveries below runs.
                    JsonPrimitive isSignupElement = jsonObject.getAsJsonPrimitive("signup_required");

                    LoginResponse model = new LoginResponse();
                    model.needsRegistration = isSignupElement.getAsBoolean();

                    if (model.needsRegistration) {
                        // When signup is required, the LoginResponse is delivered with its
                        // response field left unset.
                        MainThreadCallbacks.deliverSuccess(callback, model);
                    } else {
                        // The whole body is parsed again from the saved string, so the
                        // RegisterResponse fields are read from the same top-level object as the
                        // flag.
                        model.response = ServiceLocator.getJson().fromJson(jsonResponse, RegisterResponse.class);
                        MainThreadCallbacks.deliverSuccess(callback, model);
                    }
                } else {
                    // A valid document that is not an object, such as an array or a string, is
                    // reported through d_2.h.
                    d_2.h(new IOException("Expected a JSON object"), callback);
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        d_2.h(e, callback);
    }
}
