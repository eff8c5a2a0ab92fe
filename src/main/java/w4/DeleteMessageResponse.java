/*
 * Holds the decoded delete-reply protobuf as a ChatResponse payload.
 */
package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to a delete request (packet 291).
 */
public class DeleteMessageResponse extends ChatResponse<ChatModels.DeleteMessageResponse> {

    public DeleteMessageResponse(byte[] body) throws InvalidProtocolBufferException {
        // Malformed bytes throw InvalidProtocolBufferException, so no response is built.
        super(ChatModels.DeleteMessageResponse.parseFrom(body));
    }
}
