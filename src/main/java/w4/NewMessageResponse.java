/*
 * Holds the decoded pushed-message protobuf as a ChatResponse payload.
 */
package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * A message pushed to the recipient (packet 288).
 */
public class NewMessageResponse extends ChatResponse<ChatModels.NewMessageResponse> {

    public NewMessageResponse(byte[] body) throws InvalidProtocolBufferException {
        // Malformed bytes throw before the object exists.
        super(ChatModels.NewMessageResponse.parseFrom(body));
    }
}
