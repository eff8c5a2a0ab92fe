package v4;

import w4.HeartbeatResponse;

/**
 * Posted on the EventBus when a heartbeat reply arrives.
 */
public class HeartbeatEvents {

    public static class HeartbeatEvent {

        public final HeartbeatResponse response;

        public HeartbeatEvent(HeartbeatResponse response) {
            this.response = response;
        }
    }
}
