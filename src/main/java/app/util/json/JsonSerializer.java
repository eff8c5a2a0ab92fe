package app.util.json;

import java.lang.reflect.Type;

import app.core.ServiceLocator;

/**
 * Writes objects as JSON with the app's Gson, for intent extras that the receiving screen reads
 * back with the same Gson.
 */
public class JsonSerializer {

    public String toJson(Object object, Type type) {
        return ServiceLocator.getGson().toJson(object, type);
    }

    public String serialize(Object object, Type type) {
        return toJson(object, type);
    }
}
