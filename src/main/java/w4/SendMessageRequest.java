package w4;

import proto.ChatModels;

/**
 * Sends one message to a user about a listing (packet 276).
 */
public class SendMessageRequest extends ChatRequest {

    public final ChatModels.SendMessageRequest.Builder builder = ChatModels.SendMessageRequest.newBuilder();

    @Override
    public int type() {
        return 276;
    }

    @Override
    public byte[] body() {
        return builder.build().toByteArray();
    }
}
