/*
 * Turns a delete reply body into a DeleteMessageResponse and posts it, inside a DeleteEvent, on
 * the default EventBus.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.DeleteMessageResponse;

/**
 * Packet 291: the delete reply.
 */
public class StatusHandler implements PacketHandler {

    public static final StatusHandler INSTANCE = new StatusHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        // A malformed body throws while parsing, before anything is posted.
        EventBus.getDefault().post(new DeleteEvents.DeleteEvent(new DeleteMessageResponse(body)));
    }
}
