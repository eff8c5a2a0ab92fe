package v4;

import w4.SyncResponse;

/**
 * Posted on the EventBus when the sync reply arrives.
 */
public class SyncEvents {

    public static class SyncEvent {

        public final SyncResponse response;

        public SyncEvent(SyncResponse response) {
            this.response = response;
        }
    }
}
