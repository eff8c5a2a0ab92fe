package api.callbacks;

/**
 * Marks an object that starts API requests (the API clients); the response handlers take it as
 * their first argument.
 */
public interface RequestContext {
}
