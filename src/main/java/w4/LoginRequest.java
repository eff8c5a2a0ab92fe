package w4;

import proto.ChatModels;

/**
 * Logs in with the account's access token (packet 256).
 */
public class LoginRequest extends ChatRequest {

    public final ChatModels.LoginRequest.Builder builder = ChatModels.LoginRequest.newBuilder();

    @Override
    public int type() {
        return 256;
    }

    @Override
    public byte[] body() {
        return builder.build().toByteArray();
    }
}
