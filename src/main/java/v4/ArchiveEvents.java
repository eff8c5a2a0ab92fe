package v4;

import w4.ArchiveResponse;

/**
 * Posted on the EventBus when the archive reply arrives.
 */
public class ArchiveEvents {

    public static class ArchiveEvent {

        public final ArchiveResponse response;

        public ArchiveEvent(ArchiveResponse response) {
            this.response = response;
        }
    }
}
