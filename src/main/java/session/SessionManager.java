package session;

/**
 * A stand-in for the settings and session helpers that screens call just before a request, with
 * a fixed URL, or when they show; their results are never used and nothing here does any work.
 */
public class SessionManager {

    public static final Object LOCK = new Object();

    public static SessionManager instance;

    /**
     * Gets the singleton SessionManager instance.
     *
     * @return The singleton instance.
     */
    public static SessionManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SessionManager();
            }
            return instance;
        }
    }

    public void refresh() {}

    public void refreshToken() {}

    public void prepare() {}

    public void ensureLoggedIn() {}

    public void getBaseUrl() {}

    public void getApiBaseUrl() {}

    public void getApiHost() {}

    public void getSettings() {}

    public void getCity() {}
}
