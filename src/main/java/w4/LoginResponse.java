/*
 * Holds the decoded login-reply protobuf as a ChatResponse payload.
 */
package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to a login (packet 256).
 */
public class LoginResponse extends ChatResponse<ChatModels.LoginResponse> {

    public LoginResponse(byte[] body) throws InvalidProtocolBufferException {
        // Malformed bytes throw before the object exists.
        super(ChatModels.LoginResponse.parseFrom(body));
    }
}
