package v4;

import w4.LoginResponse;

/**
 * Posted on the EventBus when the login reply arrives.
 */
public class LoginEvents {

    public static class LoginEvent {

        public final LoginResponse response;

        public LoginEvent(LoginResponse response) {
            this.response = response;
        }
    }
}
