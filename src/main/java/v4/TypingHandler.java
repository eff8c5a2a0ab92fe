/*
 * Turns an archive reply body into an ArchiveResponse and posts it, inside an ArchiveEvent, on the
 * default EventBus.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.ArchiveResponse;

/**
 * Packet 290: the archive reply.
 */
public class TypingHandler implements PacketHandler {

    public static final TypingHandler INSTANCE = new TypingHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        // A malformed body throws while parsing, before anything is posted.
        EventBus.getDefault().post(new ArchiveEvents.ArchiveEvent(new ArchiveResponse(body)));
    }
}
