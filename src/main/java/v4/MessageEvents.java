package v4;

import w4.MessageResponse;

/**
 * Posted on the EventBus when the reply to a sent message arrives.
 */
public class MessageEvents {

    public static class MessageEvent {

        public final MessageResponse response;

        public MessageEvent(MessageResponse response) {
            this.response = response;
        }
    }
}
