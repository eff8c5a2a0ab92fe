package androidx.activity.result;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.io.IOException;

import app.broadcast.ReceiverRegistry;
import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

/**
 * The app's own shared helpers under this name (not part of androidx.activity): JSON decoding,
 * receiver registration and network-error delivery.
 */
public class d_2 {

    /**
     * Decodes json into an object of the given class with the app's Gson.
     */
    public static Object a(String json, Class<?> type) {
        return ServiceLocator.getGson().fromJson(json, type);
    }

    /**
     * Registers receiver for action on registry and returns registry, so calls can be chained.
     */
    public static ReceiverRegistry g(String action, ReceiverRegistry registry, BroadcastReceiver receiver) {
        registry.registerReceiver(receiver, new IntentFilter(action));
        return registry;
    }

    /**
     * Delivers a failed request to callback, on the main thread, as a network error.
     */
    public static void h(IOException e, ResultCallback<?> callback) {
        MainThreadCallbacks.deliverError(callback, ApiResult.networkError(e.getMessage()));
    }
}
