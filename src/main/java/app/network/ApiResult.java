/*
 * Holds the outcome of one network call, either a transport failure or an HTTP response, and reads
 * fields out of the response body on demand. The getters parse the JSON body again on each call.
 * They fall back to null or the stored message when the body is absent, malformed or lacks the
 * field.
 */
package app.network;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public class ApiResult {
    /**
     * Code -1 with no body stands for a call that got no response; getAction then returns null and
     * getMessage returns error.
     */
    public static ApiResult networkError(String error) {
        return new ApiResult(-1, "com.example.apikit.network",
                error, null);
    }

    public static ApiResult fromResponse(int code, String message, String body) {
        return new ApiResult(code, "com.ralmevan.geappkit.apikit.network_response", message, body);
    }

    public ApiResult(int code, String source, String message, String body) {
        this.code = code;
        this.source = source;
        this.message = message;
        this.body = body;
    }

    /**
     * Returns the top-level action field as text. A body that is null, invalid JSON or not an
     * object gives null, and so does an action that is missing or not a primitive. A numeric
     * action such as 5 comes back as "5".
     */
    public String getAction() {
        if (body == null) {
            return null;
        }
        JsonElement element;
        try {
            element = JsonParser.parseString(body);
            if (element instanceof JsonObject) {
                JsonObject object = element.getAsJsonObject();
                JsonPrimitive action = object.get("action") instanceof JsonPrimitive ? object.getAsJsonPrimitive("action") : null;
                return null == action ? null : action.getAsString();
            }
        } catch (JsonSyntaxException ignore) {
        }
        return null;
    }

    /**
     * Prefers a non-empty top-level message field in the body. For example {"message":""}, a body
     * with no message field or a non-object body falls back to the message passed to the
     * constructor.
     */
    public String getMessage() {
        if (body == null) {
            return message;
        }
        JsonElement element;
        try {
            element = JsonParser.parseString(body);
            if (element instanceof JsonObject) {
                JsonObject object = element.getAsJsonObject();
                JsonPrimitive message = object.get("message") instanceof JsonPrimitive ? object.getAsJsonPrimitive("message") : null;
                if (null == message) {
                    return this.message;
                } else {
                    String text = message.getAsString();
                    return TextUtils.isEmpty(text) ? this.message : text;
                }
            }
        } catch (JsonSyntaxException ignore) {
        }
        return this.message;
    }

    public int code;
    public String source;
    public String message;
    public String body;
}
