/*
 * Builds the heartbeat packet: type 273 with the builder's fields serialized as its body.
 */
package w4;

import proto.ChatModels;

/**
 * Keeps the connection alive (packet 273).
 */
public class HeartbeatRequest extends ChatRequest {

    public final ChatModels.HeartbeatRequest.Builder builder = ChatModels.HeartbeatRequest.newBuilder();

    @Override
    public int type() {
        return 273;
    }

    @Override
    public byte[] body() {
        // Built afresh on each call from the builder's current state.
        return builder.build().toByteArray();
    }
}
