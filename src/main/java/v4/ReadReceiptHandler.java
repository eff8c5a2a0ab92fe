/*
 * Turns a pushed-message body into a NewMessageResponse and posts it, inside a ChatEvent, on the
 * default EventBus.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.NewMessageResponse;

/**
 * Packet 288: a message pushed to this user.
 */
public class ReadReceiptHandler implements PacketHandler {

    public static final ReadReceiptHandler INSTANCE = new ReadReceiptHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        // A malformed body throws while parsing, so nothing is posted.
        EventBus.getDefault().post(new ChatEvents.ChatEvent(new NewMessageResponse(body)));
    }
}
