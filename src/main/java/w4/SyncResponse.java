package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to a sync request (packet 289).
 */
public class SyncResponse extends ChatResponse<ChatModels.SyncResponse> {

    public SyncResponse(byte[] body) throws InvalidProtocolBufferException {
        super(ChatModels.SyncResponse.parseFrom(body));
    }
}
