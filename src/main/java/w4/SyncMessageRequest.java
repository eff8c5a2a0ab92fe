package w4;

import proto.ChatModels;

/**
 * Acknowledges the messages of a sync reply (packet 292).
 */
public class SyncMessageRequest extends ChatRequest {

    public final ChatModels.SyncMessageRequest.Builder builder = ChatModels.SyncMessageRequest.newBuilder();

    @Override
    public int type() {
        return 292;
    }

    @Override
    public byte[] body() {
        return builder.build().toByteArray();
    }
}
