package w4;

import proto.ChatModels;

/**
 * Asks for the undelivered messages and hands over the local watermarks (packet 289).
 */
public class SyncRequest extends ChatRequest {

    public final ChatModels.SyncRequest.Builder builder = ChatModels.SyncRequest.newBuilder();

    @Override
    public int type() {
        return 289;
    }

    @Override
    public byte[] body() {
        return builder.build().toByteArray();
    }
}
