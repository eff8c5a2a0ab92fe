/*
 * Decodes the sync reply body into a SyncResponse and posts it on the EventBus as a SyncEvent. If
 * decoding throws, nothing is posted.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.SyncResponse;

/**
 * Packet 289: the sync reply.
 */
public class NoticeHandler implements PacketHandler {

    public static final NoticeHandler INSTANCE = new NoticeHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        EventBus.getDefault().post(new SyncEvents.SyncEvent(new SyncResponse(body)));
    }
}
