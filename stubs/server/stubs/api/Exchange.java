package stubs.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One request to the stand-in API server: path values, query, urlencoded or multipart form
 * (repeated keys kept, files apart) and the user of the {@code Authorization: Token ...} header.
 */
public class Exchange {

    /** An error answer: the status and the {"message": ...} body the app's ApiResult reads. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public final RecordedRequest request;
    public final ApiState state;
    public final HttpUrl url;
    private final Matcher path;
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The signed-in user, or null with no token. */
    public final ApiState.User user;

    Exchange(RecordedRequest request, Matcher path, ApiState state) {
        this.request = request;
        this.state = state;
        this.url = request.getRequestUrl();
        this.path = path;
        String auth = request.getHeader("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            user = state.userForToken(auth.substring(6).trim());
            if (user == null) {
                throw new ApiError(401, "Invalid token.");
            }
        } else {
            user = null;
        }
        byte[] body = request.getBody().readByteArray();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    /** The signed-in user; 401 without one. */
    public ApiState.User me() {
        if (user == null) {
            throw new ApiError(401, "Authentication credentials were not provided.");
        }
        return user;
    }

    public String path(int group) {
        return path.group(group);
    }

    public int pathInt(int group) {
        return Integer.parseInt(path.group(group));
    }

    /** A query value, else a form value, else null. */
    public String param(String name) {
        List<String> values = params(name);
        return values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name) {
        List<String> values = url.queryParameterValues(name);
        if (values.isEmpty() && form.containsKey(name)) {
            values = form.get(name);
        }
        return values;
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number.");
        }
    }

    /** A required text value; 400 when it is missing or blank. */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, "This field is required: " + name + ".");
        }
        return value.trim();
    }

    /** The offset/limit page of a list (limit 20 when none is given). */
    public <T> List<T> page(List<T> items) {
        int offset = Math.max(0, intParam("offset", 0));
        int limit = Math.max(0, intParam("limit", 20));
        if (offset >= items.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + limit)));
    }

    private void parseUrlEncoded(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            add(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void add(String name, String value) {
        form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** Splits a multipart/form-data body at its boundary lines; parts with a file name are files. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            int headersEnd = indexOf(body, blank, partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers.replace("\r\n", ";"));
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), content);
                } else {
                    add(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
