/*
 * Appends a formatted path to a caller's base StringBuilder and sets the result as the URL of a
 * caller's Request.Builder, with or without an explicit method and body. Two cores do the work:
 * build appends and builds with the builder's current method, and buildWithMethod also calls
 * method(method, body). Every other overload only forwards to one of these two.
 */
package app.request;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a request whose URL is a base (already in the StringBuilder) followed by a path made
 * with String.format, e.g. base "https://service.example" and "/api/v2/user/%d/" with 42 give
 * "https://service.example/api/v2/user/42/". The other names are the ones callers use.
 */
public class RequestTemplates {

    public static Request build(Locale locale, String pathFormat, Object[] args, StringBuilder base,
            Request.Builder requestBuilder) {
        // The base builder is changed in place, so using the same one for a second request would
        // append a second path after the first.
        base.append(String.format(locale, pathFormat, args));
        // With no method set, OkHttp's Request.Builder uses GET, so buildGetRequest, which
        // forwards here, gives a GET.
        return requestBuilder.url(base.toString()).build();
    }

    public static Request buildWithMethod(Locale locale, String pathFormat, Object[] args,
            StringBuilder base, Request.Builder requestBuilder, String method, RequestBody body) {
        base.append(String.format(locale, pathFormat, args));
        // OkHttp throws IllegalArgumentException here for a null body with POST or PUT, or for a
        // body with GET.
        return requestBuilder.url(base.toString()).method(method, body).build();
    }

    public static Request build(Locale locale, String pathFormat, Object[] args, StringBuilder base,
            Request.Builder requestBuilder, String method, RequestBody body) {
        return buildWithMethod(locale, pathFormat, args, base, requestBuilder, method, body);
    }

    public static Request buildGetRequest(Locale locale, String pathFormat, Object[] args,
            StringBuilder base, Request.Builder requestBuilder) {
        return build(locale, pathFormat, args, base, requestBuilder);
    }

    public static Request buildRequest(Locale locale, String pathFormat, Object[] args,
            StringBuilder base, Request.Builder requestBuilder) {
        return build(locale, pathFormat, args, base, requestBuilder);
    }

    public static Request buildRequest(Locale locale, String pathFormat, Object[] args,
            StringBuilder base, Request.Builder requestBuilder, String method, RequestBody body) {
        return buildWithMethod(locale, pathFormat, args, base, requestBuilder, method, body);
    }

    public static Request create(Locale locale, String pathFormat, Object[] args, StringBuilder base,
            Request.Builder requestBuilder, String method, RequestBody body) {
        return buildWithMethod(locale, pathFormat, args, base, requestBuilder, method, body);
    }
}
