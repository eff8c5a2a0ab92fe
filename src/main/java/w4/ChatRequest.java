package w4;

/**
 * A packet the client sends on the chat socket: its type code and its protobuf body.
 */
public abstract class ChatRequest {

    public abstract int type();

    public abstract byte[] body();
}
