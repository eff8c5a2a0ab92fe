/*
 * Holds the decoded heartbeat-reply protobuf as a ChatResponse payload.
 */
package w4;

import com.google.protobuf.InvalidProtocolBufferException;

import proto.ChatModels;

/**
 * The reply to a heartbeat (packet 273).
 */
public class HeartbeatResponse extends ChatResponse<ChatModels.HeartbeatResponse> {

    public HeartbeatResponse(byte[] body) throws InvalidProtocolBufferException {
        // Malformed bytes throw before the object exists.
        super(ChatModels.HeartbeatResponse.parseFrom(body));
    }
}
