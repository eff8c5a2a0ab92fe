/*
 * Turns a heartbeat reply body into a HeartbeatResponse and posts it, inside a HeartbeatEvent, on
 * the default EventBus.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.HeartbeatResponse;

/**
 * Packet 273: the heartbeat reply.
 */
public class PingHandler implements PacketHandler {

    public static final PingHandler INSTANCE = new PingHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        // A malformed body throws while parsing, before anything is posted.
        EventBus.getDefault().post(new HeartbeatEvents.HeartbeatEvent(new HeartbeatResponse(body)));
    }
}
