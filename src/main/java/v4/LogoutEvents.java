package v4;

import w4.LogoutResponse;

/**
 * Posted on the EventBus when the server logs this client out.
 */
public class LogoutEvents {

    public static class LogoutEvent {

        public final LogoutResponse response;

        public LogoutEvent(LogoutResponse response) {
            this.response = response;
        }
    }
}
