/*
 * Wraps the classifieds service's HTTP endpoints in asynchronous methods. Each method builds an
 * OkHttp request, enqueues it on one shared client and, in most cases, reports the outcome to a
 * ResultCallback. The client is created by getInstance through the constructor's call to
 * initClient. initClient derives it from HttpClientProvider's client, adding a persistent cookie
 * jar and a TokenInterceptor that stamps headers on every call. In each request method, an
 * anonymous Callback reads the body once, sends non-2xx answers to
 * MainThreadCallbacks.deliverError, and maps JSON into model objects for deliverSuccess. Methods
 * that parse are wrapped in deliveringParseErrors, so Gson failures come back to the caller
 * instead of escaping on OkHttp's thread.
 */
package api.callbacks;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.a1_2;

import app.broadcast.AppHolder;
import community.CommunityNotification;
import model.Reply;
import model.Topic;
import model.TopicReply;
import app.model.AccountModel;
import model.ChatReview;
import model.Classified;
import model.ClassifiedActionResult;
import app.model.Notification;
import model.User;
import model.ProductModel;
import http.HttpClientProvider;
import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AttributeOption;
import app.model.AttributeType;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;
import app.request.RequestTemplates;
import app.core.ServiceLocator;
import account.AccountStore;
import session.SessionManager;
import app.util.PriceFormatter;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds a single OkHttpClient that every request method shares. Callers normally get the shared
 * instance through getInstance, but the public constructor and the public instance field also let
 * code build or replace another one.
 */
public class ApiClient implements RequestContext {
    /**
     * Created lazily by getInstance under LOCK. Because it is public and non-final, any code can
     * overwrite it or set it to null; the next getInstance call then returns that value or builds
     * a fresh client.
     */
    public static ApiClient instance;
    /**
     * Monitor for getInstance, so two threads calling it at the same moment cannot each construct
     * an ApiClient, each with its own cookie jar and OkHttpClient.
     */
    public static final Object LOCK = new Object();
    /**
     * Every call takes LOCK, even after the first, so each read of instance happens under the same
     * monitor that guarded its write.
     */
    public static ApiClient getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ApiClient();
            }
            return instance;
        }
    }

    /**
     * Built by initClient and read by every request method through newCall. Calling initClient
     * again swaps it; calls already enqueued keep running on the client they were made from.
     */
    public OkHttpClient client;

    /** The same client as {@link #client}, under the name some callers read. */
    public OkHttpClient httpClient;

    /**
     * Runs initClient at once, so client is non-null as soon as construction finishes.
     */
    public ApiClient() {
        AccountStore accountStore = AccountStore.getInstance();
        // The value read from AccountStore's baseUrl field is what initClient stores as the
        // TokenInterceptor's token. Whatever that field holds when this object is built is sent as
        // the Authorization value whenever it is non-empty.
        this.initClient(accountStore.baseUrl);
    }

    /**
     * Sends a GET with no parameters. On a 2xx answer the caller receives an empty string, and the
     * body text is never read.
     */
    public void requestEmailVerifyCode(ResultCallback<String> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // ensureLoggedIn runs on the calling thread before the URL is set; the network call only
        // starts after it returns.
        SessionManager.getInstance().ensureLoggedIn();

        String url = "https://api.classifieds.example/api/v2/email-verify-code/";
        // No method is set, so OkHttp's builder sends this as a GET.
        requestBuilder.url(url);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early return for
                // errors, so the connection is released whether or not the answer was read.
                try (ResponseBody body = response.body()) {
                    // isSuccessful covers codes 200 through 299. A 304 and a 404 both take this
                    // branch, with the raw body text passed along.
                    if (!response.isSuccessful()) {
                        // The status code, reason phrase and body text all go to
                        // ApiResult.fromResponse. For a 429 answer, that is 429, its message and
                        // whatever text the server returned.
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }
                    MainThreadCallbacks.deliverSuccess(callback, "");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as a timeout or a refused connection arrive here
                // instead of onResponse. The exception and the caller's callback are handed to
                // d_2.h unchanged.
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // enqueue returns at once; the Callback runs later on an OkHttp dispatcher thread, never
        // on the caller's thread.
        call.enqueue(callCallback);
    }

    /**
     * Posts the device token as form data and reports nothing back. The response is closed unread
     * and failures are dropped, so the caller never learns whether the server stored it.
     */
    public void registerDeviceToken(String token) {
        Objects.requireNonNull("device_token", "name == null");
        // A null token throws NullPointerException here on the caller's thread, before the session
        // check or any network work.
        Objects.requireNonNull(token, "value == null");
        // This is the only field in this form.
        FormBody formBody = new FormBody.Builder().add("device_token", token).build();

        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().ensureLoggedIn();

        String url = "https://api.classifieds.example/api/v2/gcm-device-token/";
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response without reading it releases the connection; nothing in the
                // answer, including its status, is looked at.
                response.close();
            }

            // Left empty, so a failed registration is neither retried nor reported.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        };

        // Enqueued without deliveringParseErrors, since this handler parses nothing and has no
        // ResultCallback to report to.
        call.enqueue(callCallback);
    }

    /**
     * Posts phone_number as a form field. As in requestEmailVerifyCode, a 2xx answer yields an
     * empty string and the body is not parsed.
     */
    public void requestPhoneVerifyCode(String phoneNumber, ResultCallback<String> callback) {
        // Checked on the caller's thread, so a null number throws before the session check or any
        // request is built.
        Objects.requireNonNull(phoneNumber, "value == null");
        FormBody formBody = new FormBody.Builder().add("phone_number", phoneNumber).build();

        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().ensureLoggedIn();

        String url = "https://api.classifieds.example/api/v2/phone-verify-code/";
        requestBuilder.url(url);
        // FormBody URL-encodes the value, so a leading plus sign in the number is sent as %2B
        // rather than turning into a space.
        requestBuilder.method("POST", formBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }
                    MainThreadCallbacks.deliverSuccess(callback, "");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // Enqueued directly rather than through deliveringParseErrors, because this handler throws
        // no Gson exceptions.
        call.enqueue(callCallback);
    }

    /**
     * Posts user_id as form data and reports the server's blocked flag. The answer must be a JSON
     * object with a blocked member. Gson's getAsBoolean reads a string member with
     * Boolean.parseBoolean, so "true" gives true and "yes" gives false.
     */
    public void blockUser(int userId, ResultCallback<Boolean> callback) {
        // String.valueOf of an int is never null, so the check below always passes. For example,
        // 42 becomes the form field user_id=42.
        String value = String.valueOf(userId);
        Objects.requireNonNull(value, "value == null");
        // user_id is the only field; no other data about the block is sent.
        FormBody formBody = new FormBody.Builder().add("user_id", value).build();

        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().ensureLoggedIn();

        String url = "https://api.classifieds.example/api/v2/blockships/";
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }
                    // string() consumes the body, so the text is kept in json and parsed from this
                    // copy. The body cannot be read a second time.
                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        // An empty body parses to JsonNull rather than throwing. It then skips the
                        // trailing-content check and falls to the Expected a JSON object branch
                        // below.
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            // Reached when content follows the first JSON value, for example a
                            // body of "{}{}". The check is skipped when the parsed value is a
                            // JsonNull.
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        // MalformedJsonException extends IOException, so it must be caught before
                        // the IOException clause. In the other order the later clause would be
                        // unreachable and the code would not compile.
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        // Other read errors from peek become JsonIOException, which
                        // deliveringParseErrors also catches and reports.
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        // A number that cannot be converted surfaces as NumberFormatException. It
                        // is turned into a syntax error so that the wrapper routes it to the
                        // caller like any other bad body.
                        throw new JsonSyntaxException(e);
                    }
                    // The literal null, an empty body, an array or a bare value such as true all
                    // land in the else branch instead of being read as an object.
                    if (element instanceof JsonObject) {
                        JsonObject object = element.getAsJsonObject();
                        // Only the blocked member is read; any other members in the object are
                        // ignored.
                        JsonPrimitive primitive = object.getAsJsonPrimitive("blocked");
                        MainThreadCallbacks.deliverSuccess(callback, primitive.getAsBoolean());
                    } else {
                        // A fresh IOException puts a wrong JSON shape on the same path as a
                        // network failure.
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON object"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // The wrapper catches the JsonSyntaxException and JsonIOException thrown above, after
        // try-with-resources has closed the body, and reports them through callback.
        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Posts an empty form to the archive path of one classified and delivers the server's answer
     * mapped onto ClassifiedActionResult.
     */
    public void archiveClassified(int classifiedId, ResultCallback<ClassifiedActionResult> callback) {
        // An empty FormBody is still a body, which OkHttp requires for a POST; a null body would
        // throw when the method is set.
        FormBody body = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlText = new StringBuilder();
        // urlText and the host string go to a1_2.j before urlText is passed to RequestTemplates
        // together with the path pattern and the POST body.
        a1_2.j(urlText, "https://api.classifieds.example");
        // Locale.US keeps %d in ASCII digits whatever the device locale. For example, id 42 yields
        // /api/v10/classified/42/mark-as-archived/ rather than a path with locale-specific
        // numerals.
        final Request request = RequestTemplates.buildWithMethod(Locale.US, "/api/v10/classified/%d/mark-as-archived/",
                new Object[]{classifiedId}, urlText, requestBuilder, "POST", body);

        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The error branch reads the body text for ApiResult and returns; the success path
                // below reads it once for Gson.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    // Gson maps the whole body onto ClassifiedActionResult. An empty body gives
                    // null, which is still delivered as a success. Malformed text throws
                    // JsonSyntaxException, which reaches the caller through deliveringParseErrors.
                    ClassifiedActionResult result = ServiceLocator.getGson()
                            .fromJson(body.string(), ClassifiedActionResult.class);
                    MainThreadCallbacks.deliverSuccess(callback, result);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // Wrapped so that a body Gson cannot map ends as an error for the caller instead of an
        // exception on the dispatcher thread.
        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Builds its POST the same way as archiveClassified, but reads the answer the way blockUser
     * does. The answer is a JSON object whose favorited member gives the Boolean delivered to
     * callback.
     */
    public void favoriteClassified(int classifiedId, ResultCallback<Boolean> callback) {
        FormBody body = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        final Request request = RequestTemplates.buildWithMethod(Locale.US, "/api/v10/classified/%d/favorites/",
                new Object[]{classifiedId}, urlText, requestBuilder, "POST", body);

        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }
                    // Read once into json; from here on the parse works only on this string.
                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // Anything other than a JSON object, including an empty body that parsed to
                    // JsonNull, is reported as Expected a JSON object.
                    if (element instanceof JsonObject) {
                        JsonObject object = element.getAsJsonObject();
                        // The caller receives the server's favorited value rather than an assumed
                        // true, so the result matches whatever state the server reports after the
                        // POST.
                        JsonPrimitive primitive = object.getAsJsonPrimitive("favorited");
                        MainThreadCallbacks.deliverSuccess(callback, primitive.getAsBoolean());
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON object"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // Parse failures above come back through callback because of this wrapper; network
        // failures still go through onFailure.
        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Searches classifieds in the account's stored city and turns a JSON array answer into a list
     * of Classified. Only filters that are set are added; attribute filters are built from the
     * groups' form fields.
     */
    public void searchClassifieds(String query, int categoryId, int minPrice, int maxPrice,
                                  List<AttributeGroup> attributeGroups, int offset, int limit,
                                  ResultCallback<List<Classified>> callback) {
        // a_2.i takes the endpoint string and returns the HttpUrl.Builder that every query
        // parameter below is added to.
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v10/classifieds/");
        // city_id is read from AccountStore at call time rather than passed in, so each search
        // uses whatever city is stored when it is made.
        builder.addQueryParameter("city_id", Integer.toString(AccountStore.getInstance().getCityId()));
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));
        // A null query leaves the parameter out, but an empty string is still sent as query with
        // an empty value.
        if (query != null) builder.addQueryParameter("query", query);
        // Zero or a negative value means no filter. For example, categoryId 0, minPrice 0 and
        // maxPrice 500 add only max_price=500 after city_id, offset and limit.
        if (categoryId > 0) builder.addQueryParameter("category_id", Integer.toString(categoryId));
        if (minPrice > 0) builder.addQueryParameter("min_price", Integer.toString(minPrice));
        if (maxPrice > 0) builder.addQueryParameter("max_price", Integer.toString(maxPrice));

        // A null list skips all attribute filters. addQueryParameter appends rather than replaces,
        // so one attribute can appear many times in the URL.
        if (attributeGroups != null) {
            for (AttributeGroup attributeGroup : attributeGroups) {
                for (AttributeFormField field : attributeGroup.getAttributes()) {
                    // Fields whose type differs from AttributeTypeDefault send no parameter at
                    // all, whatever their selection.
                    if (field.getType() != AttributeType.AttributeTypeDefault.getValue()) continue;
                    // The parameter name is built from the field id, for example attribute_7 for
                    // id 7; Locale.US keeps those digits ASCII.
                    final String fieldName = String.format(Locale.US, "attribute_%d", field.getId());
                    if (field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                        // A non-null selection wins even when it is empty, so an empty list sends
                        // nothing and the default is not used. Only a null selection falls back to
                        // defaultOption.
                        if (field.selectedOptions != null) {
                            // Options are sent as repeated parameters in list order; selected ids
                            // 3 and 5 give attribute_7=3&attribute_7=5.
                            for (AttributeOption option : field.selectedOptions) {
                                builder.addQueryParameter(fieldName, Integer.toString(option.getId()));
                            }
                        } else if (field.defaultOption != null) {
                            builder.addQueryParameter(fieldName, Integer.toString(field.defaultOption.getId()));
                        }
                    } else if (field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue() ||
                            field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                        // Multiple-choice and grid fields have no default fallback; with a null
                        // selection they add nothing.
                        if (field.selectedOptions != null) {
                            for (AttributeOption option : field.selectedOptions) {
                                builder.addQueryParameter(fieldName, Integer.toString(option.getId()));
                            }
                        }
                    } else if (field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                        // Boolean fields always send a value, taken from editable. Each one adds
                        // attribute_N=true or attribute_N=false even when nothing was chosen.
                        builder.addQueryParameter(fieldName, Boolean.toString(field.editable));
                    } else if (!TextUtils.isEmpty(field.defaultValue)) {
                        if (field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                            // Integer fields have their text passed through PriceFormatter.format
                            // before sending; other types go out exactly as stored.
                            builder.addQueryParameter(fieldName, PriceFormatter.format(field.defaultValue));
                        } else {
                            builder.addQueryParameter(fieldName, field.defaultValue);
                        }
                    }
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        // a1_2.i receives the finished URL builder and a fresh Request.Builder, and its returned
        // Request is what gets enqueued.
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer skips all parsing; the body text goes to ApiResult as is,
                    // even when it is JSON.
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    // The body is turned into a string once. A large page of results is therefore
                    // held in memory in full before parsing starts.
                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // An empty array delivers an empty list as a success. A JSON object or bare
                    // value goes to the else branch instead.
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Classified> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            // Every element must be a JSON object; getAsJsonObject throws
                            // IllegalStateException for a number, string or nested array.
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element is mapped separately with the shared Gson from
                            // ServiceLocator, and the list keeps the server's order.
                            Classified classified = (Classified) ServiceLocator.getGson().fromJson(jsonObject, Classified.class);
                            results.add(classified);
                        }
                        // The list is delivered only after every element has been mapped, so a
                        // failure part-way through never yields a partial list.
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        // Shape errors become an IOException with a fixed message, so the caller
                        // cannot tell them apart from a network failure by type.
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // Same wrapper as the other parsing methods, so bad JSON anywhere in the page reaches
        // callback.
        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Uses the same paging and array parsing as searchClassifieds, but the city comes from the
     * caller rather than AccountStore and no filters are sent.
     */
    public void getRecommendedClassifieds(int cityId, int offset, int limit,
                                          ResultCallback<List<Classified>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v10/recommend-classifieds/");
        // Unlike searchClassifieds, cityId is taken as given, so a caller can ask for a city other
        // than the stored one.
        builder.addQueryParameter("city_id", Integer.toString(cityId));
        builder.addQueryParameter("offset", Integer.toString(offset));
        // offset and limit are sent as given. No range check is made here, so a negative value
        // reaches the server unchanged.
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Classified> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Classified classified = (Classified) ServiceLocator.getGson().fromJson(jsonObject, Classified.class);
                            results.add(classified);
                        }
                        // Delivers Classified objects built field by field by Gson; members the
                        // model does not declare are ignored.
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Lists one user's classifieds, with the user id in the path and paging in the query.
     */
    public void getUserClassifieds(int userId, int offset, int limit, ResultCallback<List<Classified>> callback) {
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        // HttpUrl.get throws IllegalArgumentException on the caller's thread for text that is not
        // a well-formed http or https URL. userId 9 gives /api/v10/user/9/classifieds/.
        HttpUrl.Builder builder = HttpUrl.get(urlText.append(String.format(Locale.US, "/api/v10/user/%d/classifieds/",
                Integer.valueOf(userId))).toString()).newBuilder();
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Classified> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Classified classified = (Classified) ServiceLocator.getGson().fromJson(jsonObject, Classified.class);
                            results.add(classified);
                        }
                        // Results arrive on the callback through MainThreadCallbacks, like every
                        // other list here.
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Pages through the account's favourites. The path names no user, so the request sends no user
     * id, only the cookies and headers that initClient's cookie jar and TokenInterceptor add.
     */
    public void getFavoriteClassifieds(int offset, int limit, ResultCallback<List<Classified>> callback) {
        // No city_id is sent here, unlike searchClassifieds, so the list does not depend on the
        // stored city.
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v10/me/favorite-classifieds/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Classified> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Classified classified = (Classified) ServiceLocator.getGson().fromJson(jsonObject, Classified.class);
                            results.add(classified);
                        }
                        // An empty favourites list arrives as an empty list, not as an error.
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Same request and parsing as getFavoriteClassifieds, against the following-classifieds path;
     * items map onto Classified.
     */
    public void getFollowingClassifieds(int offset, int limit, ResultCallback<List<Classified>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v10/me/following-classifieds/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Classified> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Classified classified = (Classified) ServiceLocator.getGson().fromJson(jsonObject, Classified.class);
                            results.add(classified);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Pages through topics on the v3 path and maps the array onto Topic objects. It uses the same
     * parse and error path as the classified lists.
     */
    public void getMyTopics(int offset, int limit, ResultCallback<List<Topic>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v3/me/topics/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Topic> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element becomes one Topic through the shared Gson; a JSON null
                            // element fails at getAsJsonObject before this line.
                            Topic topic = (Topic) ServiceLocator.getGson().fromJson(jsonObject, Topic.class);
                            results.add(topic);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Same paging as getMyTopics, against the favourite-topics path; the answer is mapped onto
     * Topic in the same way.
     */
    public void getFavoriteTopics(int offset, int limit, ResultCallback<List<Topic>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v3/me/favorite-topics/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Topic> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Topic topic = (Topic) ServiceLocator.getGson().fromJson(jsonObject, Topic.class);
                            results.add(topic);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Searches topics with optional query and node filters. Unlike searchClassifieds, no city_id
     * is added.
     */
    public void searchTopics(String query, int nodeId, int offset, int limit, ResultCallback<List<Topic>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v3/topics/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));
        // A null query is left out; an empty string is sent as query with an empty value.
        if (query != null) builder.addQueryParameter("query", query);
        // nodeId of 0 or below sends no node_id, so no node filter reaches the server.
        if (nodeId > 0) builder.addQueryParameter("node_id", Integer.toString(nodeId));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Topic> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            Topic topic = (Topic) ServiceLocator.getGson().fromJson(jsonObject, Topic.class);
                            results.add(topic);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Lists the replies of one topic, with the topic id in the path and paging in the query.
     */
    public void getTopicReplies(int topicId, int offset, int limit, ResultCallback<List<Reply>> callback) {
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        // Locale.US formatting gives /api/v3/topic/12/replies/ for topicId 12; HttpUrl.get then
        // parses that text into a URL.
        HttpUrl.Builder builder = HttpUrl.get(urlText.append(String.format(Locale.US, "/api/v3/topic/%d/replies/",
                Integer.valueOf(topicId))).toString()).newBuilder();
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Reply> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element maps onto Reply; the list stays in the order the server
                            // sent.
                            Reply reply = (Reply) ServiceLocator.getGson().fromJson(jsonObject, Reply.class);
                            results.add(reply);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Searches users in the stored city; city_id comes from AccountStore at call time, as in
     * searchClassifieds.
     */
    public void searchUsers(String query, int offset, int limit, ResultCallback<List<User>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v2/users/");
        // The stored city is always sent, so a user search is never made without a city filter.
        builder.addQueryParameter("city_id", Integer.toString(AccountStore.getInstance().getCityId()));
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));
        // Only a null query is left out; an empty string still adds query to the URL.
        if (query != null) builder.addQueryParameter("query", query);

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<User> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            User user = (User) ServiceLocator.getGson().fromJson(jsonObject, User.class);
                            results.add(user);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Builds the path with RequestTemplates.build, without an explicit method, and maps the whole
     * body onto ProductModel. fetchUser targets the same path but leaves parsing to its caller.
     */
    public void getUserProfile(int userId, ResultCallback<ProductModel> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        // userId 15 gives /api/v2/user/15/ once RequestTemplates has formatted the pattern with
        // Locale.US.
        final Request request = RequestTemplates.build(Locale.US, "/api/v2/user/%d/", new Object[]{userId},
                urlText, requestBuilder);

        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    // As in archiveClassified, an empty body gives a null result that is still
                    // delivered as success.
                    ProductModel result = ServiceLocator.getGson()
                            .fromJson(body.string(), ProductModel.class);
                    MainThreadCallbacks.deliverSuccess(callback, result);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Lists the reviews written about one user, mapped onto ChatReview objects.
     */
    public void getUserReviews(int userId, int offset, int limit, ResultCallback<List<ChatReview>> callback) {
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        // userId 9 gives /api/v3/user/9/reviews/; offset and limit are added below as query
        // parameters.
        HttpUrl.Builder builder = HttpUrl.get(urlText.append(String.format(Locale.US, "/api/v3/user/%d/reviews/",
                Integer.valueOf(userId))).toString()).newBuilder();
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<ChatReview> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each array element maps onto one ChatReview; a non-object element
                            // makes getAsJsonObject throw before this line.
                            ChatReview review = (ChatReview) ServiceLocator.getGson().fromJson(jsonObject, ChatReview.class);
                            results.add(review);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Mirrors blockUser: posts user_id to the followships path after the session check and
     * delivers the followed member of the answer.
     */
    public void followUser(int userId, ResultCallback<Boolean> callback) {
        // Integer.toString gives the same text as blockUser's String.valueOf; 42 becomes
        // user_id=42.
        String value = Integer.toString(userId);
        Objects.requireNonNull(value, "value == null");
        FormBody formBody = new FormBody.Builder().add("user_id", value).build();

        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().ensureLoggedIn();

        String url = "https://api.classifieds.example/api/v2/followships/";
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }
                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonObject) {
                        JsonObject object = element.getAsJsonObject();
                        // The caller receives the server's followed value, so the result reflects
                        // what the server reports after the POST.
                        JsonPrimitive primitive = object.getAsJsonPrimitive("followed");
                        MainThreadCallbacks.deliverSuccess(callback, primitive.getAsBoolean());
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON object"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * getFollowers and getFollowing request the same followships URL. They differ only in which
     * parameter carries the id: to_user_id here, from_user_id in getFollowing.
     */
    public void getFollowers(int toUserId, int offset, int limit, ResultCallback<List<User>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v2/followships/");
        // The id is always sent, even 0; no check skips it as searchClassifieds does for its
        // filters.
        builder.addQueryParameter("to_user_id", Integer.toString(toUserId));
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<User> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            User user = (User) ServiceLocator.getGson().fromJson(jsonObject, User.class);
                            results.add(user);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Same URL, paging and User parsing as getFollowers; only the id parameter's name differs.
     */
    public void getFollowing(int fromUserId, int offset, int limit, ResultCallback<List<User>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v2/followships/");
        // from_user_id is the only filter; offset and limit page through the result.
        builder.addQueryParameter("from_user_id", Integer.toString(fromUserId));
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<User> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            User user = (User) ServiceLocator.getGson().fromJson(jsonObject, User.class);
                            results.add(user);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Fetches the signed-in account after the session check and maps the body onto AccountModel.
     * It and requestEmailVerifyCode are the GET methods here that call ensureLoggedIn.
     */
    public void getProfile(ResultCallback<AccountModel> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // The session check runs on the caller's thread before the request is built.
        SessionManager.getInstance().ensureLoggedIn();
        String url = "https://api.classifieds.example/api/v2/me/";
        requestBuilder.url(url);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    // Gson maps the whole body; an empty body gives null, delivered as success
                    // like the other single-object reads.
                    AccountModel result = ServiceLocator.getGson()
                            .fromJson(body.string(), AccountModel.class);
                    MainThreadCallbacks.deliverSuccess(callback, result);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Loads the attribute form for a category as AppConfig. form_type is added only for a
     * non-empty eventType, while city_id is always sent.
     */
    public void getCategoryAttributes(int categoryId, String eventType, int cityId,
                                      ResultCallback<AppConfig> callback) {
        StringBuilder urlText = new StringBuilder();
        a1_2.j(urlText, "https://api.classifieds.example");
        HttpUrl.Builder builder = HttpUrl.get(urlText.append(String.format(Locale.US, "/api/v10/category/%d/attributes/",
                Integer.valueOf(categoryId))).toString()).newBuilder();
        // TextUtils.isEmpty treats null and the empty string alike, so either leaves form_type out
        // of the query.
        if (!TextUtils.isEmpty(eventType)) {
            builder.addQueryParameter("form_type", eventType);
        }
        // The city comes from the caller rather than AccountStore, unlike searchClassifieds.
        builder.addQueryParameter("city_id", Integer.toString(cityId));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    // The whole body maps onto AppConfig; a body Gson cannot map reaches the
                    // caller through deliveringParseErrors.
                    AppConfig result = ServiceLocator.getGson()
                            .fromJson(body.string(), AppConfig.class);
                    MainThreadCallbacks.deliverSuccess(callback, result);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Pages through account notifications and maps each array element onto Notification.
     */
    public void getNotifications(int offset, int limit, ResultCallback<List<Notification>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v2/notifications/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<Notification> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element becomes one Notification, in server order; the list is
                            // delivered only when all are mapped.
                            Notification notification = (Notification) ServiceLocator.getGson()
                                    .fromJson(jsonObject, Notification.class);
                            results.add(notification);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Pages through the account's replies together with their topics, mapped onto TopicReply.
     */
    public void getRepliesWithTopic(int offset, int limit, ResultCallback<List<TopicReply>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v3/me/replies-with-topic/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<TopicReply> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element becomes one TopicReply; a non-object element stops the
                            // whole page before delivery.
                            TopicReply topicReply = (TopicReply) ServiceLocator.getGson()
                                    .fromJson(jsonObject, TopicReply.class);
                            results.add(topicReply);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /**
     * Pages through community notifications on the v3 path, mapped onto CommunityNotification.
     */
    public void getCommunityNotifications(int offset, int limit, ResultCallback<List<CommunityNotification>> callback) {
        HttpUrl.Builder builder = android.support.v4.media.a_2.i("https://api.classifieds.example/api/v3/community-notifications/");
        builder.addQueryParameter("offset", Integer.toString(offset));
        builder.addQueryParameter("limit", Integer.toString(limit));

        Request.Builder requestBuilder = new Request.Builder();
        final Request request = a1_2.i(builder, requestBuilder);
        final Call call = client.newCall(request);

        final Callback callCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(
                                response.code(), response.message(), body.string()));
                        return;
                    }

                    String json = body.string();
                    StringReader reader = new StringReader(json);
                    JsonElement element;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
                        // 10 is the end-of-document token
                        if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    if (element instanceof JsonArray) {
                        JsonArray array = element.getAsJsonArray();
                        List<CommunityNotification> results = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // Each element becomes one CommunityNotification through the shared
                            // Gson; order is kept.
                            CommunityNotification communityNotification = (CommunityNotification) ServiceLocator.getGson()
                                    .fromJson(jsonObject, CommunityNotification.class);
                            results.add(communityNotification);
                        }
                        MainThreadCallbacks.deliverSuccess(callback, results);
                    } else {
                        androidx.activity.result.d_2.h(new IOException("Expected a JSON array"), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                androidx.activity.result.d_2.h(e, callback);
            }
        };

        // The last parsing method to use the wrapper; a bad page here is reported through callback
        // like the others.
        call.enqueue(deliveringParseErrors(callCallback, callback));
    }

    /** Adds the client, language and authorization headers to every request. */
    public class TokenInterceptor implements Interceptor {
        /**
         * Set when initClient builds the interceptor. intercept reads it on every request, so
         * changing this public field later changes the header on requests made after that.
         */
        public String token;

        /**
         * The token may be null or empty; intercept then sends no Authorization header.
         */
        public TokenInterceptor(String token) {
            this.token = token;
        }

        /**
         * Runs for every request made through client and rewrites only headers. The URL, method
         * and body pass through untouched.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Built fresh on each request from AppHolder's name and version and the Android
            // release; X, Y and Z give X/Y (Android Z).
            String userAgent = String.format("%s/%s (Android %s)",
                    AppHolder.getInstance().name,
                    AppHolder.getInstance().version,
                    Build.VERSION.RELEASE);
            // header replaces any User-Agent already on the request. The addHeader calls below
            // append instead, so a request that already had one of those headers would send both
            // values.
            builder.header("User-Agent", userAgent);
            // q=1 ranks zh-Hans above en at 0.9; this preference is fixed and does not follow the
            // device locale.
            builder.addHeader("Accept-Language", "zh-Hans;q=1, en;q=0.9");

            // null and the empty string both skip this header; a token abc is sent as Token abc.
            if (!TextUtils.isEmpty(token)) {
                String header = String.format("Token %s", token);
                builder.addHeader("Authorization", header);
            }

            String versionName = AppHolder.getInstance().version;
            // X-Client-Version carries the same version string used in User-Agent.
            builder.addHeader("X-Client-Version", versionName);

            // The rebuilt request is passed on down the chain.
            return chain.proceed(builder.build());
        }
    }

    /**
     * Each call builds a new client from HttpClientProvider's shared one and replaces both fields.
     * The token given here is fixed into that client's TokenInterceptor.
     */
    public final void initClient(String token) {
        // A new PersistentCookieJar is made on each call, but it stores cookies in the
        // application's SharedPreferences. Cookies set through an earlier client therefore carry
        // over, and they survive restarts.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(AppHolder.getInstance().application));

        // newBuilder keeps the provider client's connection pool, dispatcher, timeouts and
        // existing interceptors, so this client shares those with it.
        OkHttpClient networkClient = HttpClientProvider.getInstance().client;
        // The builder is made from HttpClientProvider's client each time; initClient does not reuse
        // this class's earlier client.
        OkHttpClient.Builder builder = networkClient.newBuilder();
        // Replaces any cookie jar the provider's client had, for this client only.
        builder.cookieJar(cookieJar);

        TokenInterceptor interceptor = new TokenInterceptor(token);
        // addInterceptor appends, so this interceptor runs after any application interceptors
        // already on the provider's client and sees their changes.
        builder.addInterceptor(interceptor);

        // Calls already enqueued on the previous client are not moved; only later calls use this
        // one.
        this.client = builder.build();
        // httpClient is set in the same step, so after initClient returns both names refer to one
        // client.
        this.httpClient = this.client;
    }

    /**
     * MediaType.parse returns null for text it cannot parse; image/jpeg is well-formed, so this is
     * non-null.
     */
    public static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");
    /**
     * IMAGE_MEDIA_TYPE and MEDIA_TYPE_JPEG are the same object as IMAGE_JPEG, so an == comparison
     * between any of the three holds.
     */
    public static final MediaType IMAGE_MEDIA_TYPE = IMAGE_JPEG;
    public static final MediaType MEDIA_TYPE_JPEG = IMAGE_JPEG;

    /** Loads a user's profile and hands the raw response to the given handler. */
    public void fetchUser(int userId, Callback handler) {
        // No ensureLoggedIn call is made and no wrapper is used. The handler gets the raw Response
        // on OkHttp's thread and must close it and do any thread switch itself.
        Request request = new Request.Builder()
                .url(String.format(Locale.US, "https://api.classifieds.example/api/v2/user/%d/", userId))
                .build();
        // The handler receives onFailure directly for network errors; nothing here converts them
        // to ApiResult.
        client.newCall(request).enqueue(handler);
    }

    /**
     * Passes each answer to handler. A body that handler cannot parse reaches callback as an
     * error, instead of escaping on OkHttp's thread with no answer for the caller.
     */
    public static Callback deliveringParseErrors(final Callback handler, final ResultCallback<?> callback) {
        // Only Gson's two parse exceptions are caught; any other runtime exception from handler
        // still propagates on the dispatcher thread.
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The handler's try-with-resources has already closed the body by the time an
                    // exception reaches this catch.
                    handler.onResponse(call, response);
                } catch (JsonSyntaxException | JsonIOException e) {
                    // The Gson exception becomes the cause of an IOException, so the caller sees
                    // the same type as a network failure and can read getCause for the detail.
                    androidx.activity.result.d_2.h(new IOException(e), callback);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are forwarded unchanged, leaving handler to decide how to report them.
                handler.onFailure(call, e);
            }
        };
    }

}
