package v4;

import w4.DeleteMessageResponse;

/**
 * Posted on the EventBus when the delete reply arrives.
 */
public class DeleteEvents {

    public static class DeleteEvent {

        public final DeleteMessageResponse response;

        public DeleteEvent(DeleteMessageResponse response) {
            this.response = response;
        }
    }
}
