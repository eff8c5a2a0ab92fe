package d4;

import okhttp3.WebSocket;

/**
 * State of the chat socket: channel is non-null while open; state is 0 disconnected, 1 connecting,
 * 2 connected.
 */
public class Connection {

    public volatile WebSocket channel;
    public volatile int state;
}
