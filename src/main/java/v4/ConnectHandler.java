/*
 * Decodes the login reply body into a LoginResponse and posts it on the EventBus as a LoginEvent.
 * If decoding throws, nothing is posted.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.LoginResponse;

/**
 * Packet 256: the login reply.
 */
public class ConnectHandler implements PacketHandler {

    public static final ConnectHandler INSTANCE = new ConnectHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        EventBus.getDefault().post(new LoginEvents.LoginEvent(new LoginResponse(body)));
    }
}
