package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to a sent message (packet 276).
 */
public class MessageResponse extends ChatResponse<ChatModels.MessageResponse> {

    public MessageResponse(byte[] body) throws InvalidProtocolBufferException {
        super(ChatModels.MessageResponse.parseFrom(body));
    }
}
