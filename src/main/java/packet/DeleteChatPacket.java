package packet;

import proto.ChatRequestProto;

import w4.ChatRequest;

/**
 * Asks the server to delete a chat up to a message id (packet 291).
 */
public class DeleteChatPacket extends ChatRequest {

    public final ChatRequestProto.Request.Builder request = ChatRequestProto.Request.newBuilder();

    @Override
    public int type() {
        return 291;
    }

    @Override
    public byte[] body() {
        return request.build().toByteArray();
    }
}
