/*
 * Builds the new-message acknowledgement: type 288 with the builder's fields serialized as its
 * body.
 */
package w4;

import proto.ChatModels;

/**
 * Acknowledges a sent or pushed message (packet 288).
 */
public class NewMessageRequest extends ChatRequest {

    public final ChatModels.NewMessageRequest.Builder builder = ChatModels.NewMessageRequest.newBuilder();

    @Override
    public int type() {
        return 288;
    }

    @Override
    public byte[] body() {
        // Reflects the builder's state at the time of each call.
        return builder.build().toByteArray();
    }
}
