package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import x3.DateTypeAdapter;

/**
 * Holds the app's one Gson, which reads and writes dates as ISO-8601 UTC text. The four getters
 * are the names the callers use for the same instance.
 */
public class ServiceLocator {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getJson() {
        return GSON;
    }

    public static Gson jsonParser() {
        return GSON;
    }

    public static Gson getJsonParser() {
        return GSON;
    }
}
