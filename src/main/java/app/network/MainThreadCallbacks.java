/*
 * Hands a ResultCallback its success or error on the Android main thread by posting to the main
 * Looper, so network code may finish on any thread. The callback is always queued, never run
 * inline, even when the caller is already on the main thread.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

public class MainThreadCallbacks {
    public static <E> void deliverError(ResultCallback<E> callback, ApiResult error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        };

        // A new Handler per call; it only needs the main Looper, so nothing is shared between
        // calls.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public static <E> void deliverSuccess(ResultCallback<E> callback, E object) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(object);
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
