package v4;

import w4.NewMessageResponse;

/**
 * Posted on the EventBus when a message is pushed to this user.
 */
public class ChatEvents {

    public static class ChatEvent {

        public final NewMessageResponse response;

        public ChatEvent(NewMessageResponse response) {
            this.response = response;
        }
    }
}
