/*
 * Receives one request's outcome: a parsed value on success, or an ApiResult on error.
 */
package app.network;

public interface ResultCallback<E> {
    void onSuccess(E object);

    void onError(ApiResult error);
}
