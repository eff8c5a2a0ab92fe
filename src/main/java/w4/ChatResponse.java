package w4;

/**
 * A packet the server sent: its decoded protobuf body.
 */
public class ChatResponse<T> {

    public final T payload;

    public ChatResponse(T payload) {
        this.payload = payload;
    }
}
