/*
 * Decodes the logout packet's body into a LogoutResponse and posts it on the EventBus as a
 * LogoutEvent. If decoding throws, nothing is posted.
 */
package v4;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import d4.PacketHandler;

import w4.LogoutResponse;

/**
 * Packet 272: the server's logout.
 */
public class AuthHandler implements PacketHandler {

    public static final AuthHandler INSTANCE = new AuthHandler();

    @Override
    public void handle(byte[] body) throws IOException {
        EventBus.getDefault().post(new LogoutEvents.LogoutEvent(new LogoutResponse(body)));
    }
}
