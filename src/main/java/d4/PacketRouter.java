package d4;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.Buffer;
import okio.ByteString;

import u4.ChatSession;

/**
 * Opens the chat WebSocket on the app's OkHttpClient and routes each packet to the handler
 * registered for its type. A packet is one binary frame: a 4-byte big-endian type, then the
 * protobuf body.
 */
public class PacketRouter {

    public final Map<Integer, PacketHandler> handlers = new ConcurrentHashMap<>();
    public final OkHttpClient client;
    public final ChatSession.ClientListener listener;

    public PacketRouter(OkHttpClient client, ChatSession.ClientListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public WebSocket open(String url) {
        return client.newWebSocket(new Request.Builder().url(url).build(), listener);
    }

    /**
     * Queues one packet; false when the socket is closing or its queue is full.
     */
    public static boolean send(WebSocket socket, int type, byte[] body) {
        return socket.send(new Buffer().writeInt(type).write(body).readByteString());
    }

    /**
     * Frames shorter than a type and types with no handler are dropped.
     */
    public void dispatch(ByteString frame) throws IOException {
        if (frame.size() < 4) return;
        Buffer buffer = new Buffer().write(frame);
        PacketHandler handler = handlers.get(buffer.readInt());
        if (handler != null) {
            handler.handle(buffer.readByteArray());
        }
    }
}
