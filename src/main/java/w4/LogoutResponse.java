/*
 * Holds the decoded logout protobuf sent by the server as a ChatResponse payload.
 */
package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The server's logout packet (272).
 */
public class LogoutResponse extends ChatResponse<ChatModels.LogoutResponse> {

    public LogoutResponse(byte[] body) throws InvalidProtocolBufferException {
        // Malformed bytes throw before the object exists.
        super(ChatModels.LogoutResponse.parseFrom(body));
    }
}
