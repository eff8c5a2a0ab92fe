package api.auth;

/**
 * The reply to a Facebook sign-in: whether the user must sign up first, and otherwise the
 * account with its token.
 */
public class LoginResponse {

    /**
     * From the reply's "signup_required".
     */
    public boolean needsRegistration;

    /**
     * The whole reply read as a RegisterResponse; null when signup is required.
     */
    public RegisterResponse response;
}
