package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to an archive request (packet 290).
 */
public class ArchiveResponse extends ChatResponse<ChatModels.ArchiveResponse> {

    public ArchiveResponse(byte[] body) throws InvalidProtocolBufferException {
        super(ChatModels.ArchiveResponse.parseFrom(body));
    }
}
