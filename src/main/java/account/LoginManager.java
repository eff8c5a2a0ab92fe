package account;

import app.chat.AuthManager;

/**
 * Retries the chat sign-in after it failed.
 */
public class LoginManager {

    public static final Object LOCK = new Object();

    public static LoginManager instance;

    /**
     * Gets the singleton LoginManager instance.
     *
     * @return The singleton instance.
     */
    public static LoginManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    /**
     * Signs in to chat again with the account's access token.
     */
    public void retryLogin() {
        AuthManager.getInstance().login(AccountStore.getInstance().accessToken);
    }

    public void refresh() {
        retryLogin();
    }
}
