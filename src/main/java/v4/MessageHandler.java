/*
 * Decodes the body of the reply to a sent message into a MessageResponse and posts it on the
 * EventBus as a MessageEvent. If decoding throws, nothing is posted.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.MessageResponse;

/**
 * Packet 276: the reply to a sent message.
 */
public class MessageHandler implements PacketHandler {

    public static final MessageHandler INSTANCE = new MessageHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        EventBus.getDefault().post(new MessageEvents.MessageEvent(new MessageResponse(body)));
    }
}
