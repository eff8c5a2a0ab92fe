package d4;

import java.io.IOException;

/**
 * Decodes the body of one packet type and hands it on.
 */
public interface PacketHandler {

    void handle(byte[] body) throws IOException;
}
