/*
 * Stand-in for the chat server, on loopback: the chat socket of the app (okhttp3 mockwebserver's
 * WebSocket upgrade), speaking the protocol of src/main/proto. It keeps its state in memory: which
 * token is which user comes from the lookup it is given, and so do the blocked pairs, so that it
 * can share one process and one Dispatcher with the HTTP API stand-in.
 */
package stubs.chat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import proto.ChatActionProto;
import proto.ChatModels;
import proto.ChatRequestProto;

public class ChatServer {

    public static final String PATH = "/socket";

    /** Gives the user id of an access token, or null for an unknown token. */
    public final Function<String, Integer> users;
    /** Tells whether the first user blocked the second. */
    public final BiPredicate<Integer, Integer> blocks;

    public final List<ChatModels.ChatMessage> messages = new ArrayList<>();
    /** "user:message" for each message the user has got. */
    public final Set<String> delivered = new HashSet<>();
    /** "owner:partner:listing" to the last message id of a deleted (or archived) chat. */
    public final Map<String, Integer> deleteMarks = new HashMap<>();
    public final Map<String, Integer> archiveMarks = new HashMap<>();
    public final Map<Integer, WebSocket> online = new HashMap<>();
    public final Map<WebSocket, Integer> sockets = new HashMap<>();
    public int lastId;
    public MockWebServer server;

    public ChatServer(Function<String, Integer> users, BiPredicate<Integer, Integer> blocks) {
        this.users = users;
        this.blocks = blocks;
    }

    /** Serves the chat socket alone on a loopback port and returns its ws:// address. */
    public String start() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return PATH.equals(request.getPath()) ? upgrade() : new MockResponse().setResponseCode(404);
            }
        });
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        return "ws://" + server.getHostName() + ":" + server.getPort() + PATH;
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (WebSocket socket : new ArrayList<>(sockets.keySet())) socket.close(1001, null);
        }
        if (server != null) server.shutdown();
    }

    /** The reply to a request for PATH: the socket of one client. */
    public MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Client());
    }

    /** Ends the user's connection from the server side, as a server going away would. */
    public synchronized void drop(int userId) {
        WebSocket socket = online.remove(userId);
        if (socket != null) {
            sockets.remove(socket);
            socket.close(1001, "going away");
        }
    }

    public static void send(WebSocket socket, int type, com.google.protobuf.MessageLite body) {
        socket.send(new Buffer().writeInt(type).write(body.toByteArray()).readByteString());
    }

    public static String key(int... parts) {
        StringBuilder builder = new StringBuilder();
        for (int part : parts) builder.append(part).append(':');
        return builder.toString();
    }

    public synchronized void handle(WebSocket socket, int type, byte[] body) throws IOException {
        if (type == 256) {
            login(socket, ChatModels.LoginRequest.parseFrom(body));
            return;
        }
        Integer user = sockets.get(socket);
        if (user == null) {
            if (type == 276) {
                send(socket, 276, ChatModels.MessageResponse.newBuilder().setErrorCode(1)
                        .setLocalId(ChatModels.SendMessageRequest.parseFrom(body).getLocalId()).build());
            }
            return;
        }
        switch (type) {
            case 273:
                send(socket, 273, ChatModels.HeartbeatResponse.newBuilder()
                        .setTime((int) (System.currentTimeMillis() / 1000)).build());
                break;
            case 276:
                sendMessage(socket, user, ChatModels.SendMessageRequest.parseFrom(body));
                break;
            case 288:
                acknowledge(user, ChatModels.NewMessageRequest.parseFrom(body).getMessageId());
                break;
            case 289:
                sync(socket, user, ChatModels.SyncRequest.parseFrom(body));
                break;
            case 290: {
                ChatActionProto.DeleteChat chat = ChatRequestProto.Request.parseFrom(body).getArchiveChat();
                archiveMarks.merge(key(user, chat.getUserId(), chat.getListingId()), chat.getLastMessageId(), Math::max);
                send(socket, 290, ChatModels.ArchiveResponse.newBuilder().setErrorCode(0)
                        .setArchived(ChatModels.ArchivedMessage.newBuilder().setChatId(chat.getUserId())
                                .setUserId(chat.getListingId()).setMessageId(chat.getLastMessageId())).build());
                break;
            }
            case 291: {
                ChatActionProto.DeleteChat chat = ChatRequestProto.Request.parseFrom(body).getDeleteChat();
                deleteMarks.merge(key(user, chat.getUserId(), chat.getListingId()), chat.getLastMessageId(), Math::max);
                send(socket, 291, ChatModels.DeleteMessageResponse.newBuilder().setErrorCode(0)
                        .setDeleted(ChatModels.DeletedMessage.newBuilder().setChatId(chat.getUserId())
                                .setUserId(chat.getListingId()).setMessageId(chat.getLastMessageId())).build());
                break;
            }
            case 292:
                for (int id : ChatModels.SyncMessageRequest.parseFrom(body).getIdsList()) acknowledge(user, id);
                break;
            default:
                break;
        }
    }

    /** An unknown token is refused; a second login of a user logs the first connection out. */
    public void login(WebSocket socket, ChatModels.LoginRequest request) {
        Integer user = users.apply(request.getAccount());
        if (user == null) {
            send(socket, 256, ChatModels.LoginResponse.newBuilder().setErrorCode(1).build());
            return;
        }
        WebSocket previous = online.put(user, socket);
        if (previous != null && previous != socket) {
            sockets.remove(previous);
            send(previous, 272, ChatModels.LogoutResponse.newBuilder().setErrorCode(1).build());
            previous.close(1000, "duplicated");
        }
        sockets.put(socket, user);
        send(socket, 256, ChatModels.LoginResponse.newBuilder().setErrorCode(0).setUserId(user).build());
    }

    /** Stores the message under the next id and pushes it to the recipient when online. */
    public void sendMessage(WebSocket socket, int from, ChatModels.SendMessageRequest request) {
        if (blocks.test(request.getToUserId(), from)) {
            send(socket, 276, ChatModels.MessageResponse.newBuilder().setErrorCode(2)
                    .setLocalId(request.getLocalId()).build());
            return;
        }
        ChatModels.ChatMessage message = ChatModels.ChatMessage.newBuilder()
                .setId(++lastId)
                .setFromUserId(from)
                .setToUserId(request.getToUserId())
                .setListingId(request.getListingId())
                .setType(request.getType())
                .setContent(request.getContent())
                .setCreatedAt((int) (System.currentTimeMillis() / 1000))
                .build();
        messages.add(message);
        delivered.add(key(from, message.getId()));
        send(socket, 276, ChatModels.MessageResponse.newBuilder().setErrorCode(0)
                .setLocalId(request.getLocalId()).setMessage(message).build());
        WebSocket recipient = online.get(request.getToUserId());
        if (recipient != null) {
            send(recipient, 288, ChatModels.NewMessageResponse.newBuilder().setMessage(message).build());
        }
    }

    /**
     * A notification as a text message from user 1000 (or 1001 for the community), which the app
     * lists as its notification thread: pushed when the user is online, else left for the sync.
     */
    public synchronized void notice(int to, boolean community, String text) {
        ChatModels.ChatMessage message = ChatModels.ChatMessage.newBuilder()
                .setId(++lastId)
                .setFromUserId(community ? 1001 : 1000)
                .setToUserId(to)
                .setType(0)
                .setContent(text)
                .setCreatedAt((int) (System.currentTimeMillis() / 1000))
                .build();
        messages.add(message);
        WebSocket recipient = online.get(to);
        if (recipient != null) {
            send(recipient, 288, ChatModels.NewMessageResponse.newBuilder().setMessage(message).build());
        }
    }

    public void acknowledge(int user, int messageId) {
        for (ChatModels.ChatMessage message : messages) {
            if (message.getId() == messageId && (message.getFromUserId() == user || message.getToUserId() == user)) {
                delivered.add(key(user, messageId));
            }
        }
    }

    /**
     * Keeps the client's watermarks and answers with its messages not yet delivered and not under a
     * delete watermark, oldest first, at most limit; the watermarks go back unchanged.
     */
    public void sync(WebSocket socket, int user, ChatModels.SyncRequest request) {
        for (ChatModels.DeletedMessage mark : request.getDeletedList()) {
            deleteMarks.merge(key(user, mark.getChatId(), mark.getUserId()), mark.getMessageId(), Math::max);
        }
        for (ChatModels.ArchivedMessage mark : request.getArchivedList()) {
            archiveMarks.merge(key(user, mark.getChatId(), mark.getUserId()), mark.getMessageId(), Math::max);
        }
        ChatModels.SyncResponse.Builder response = ChatModels.SyncResponse.newBuilder()
                .addAllDeleted(request.getDeletedList())
                .addAllArchived(request.getArchivedList());
        for (ChatModels.ChatMessage message : messages) {
            if (request.getLimit() > 0 && response.getMessageCount() >= request.getLimit()) break;
            if (message.getFromUserId() != user && message.getToUserId() != user) continue;
            if (delivered.contains(key(user, message.getId()))) continue;
            int partner = message.getFromUserId() == user ? message.getToUserId() : message.getFromUserId();
            Integer mark = deleteMarks.get(key(user, partner, message.getListingId()));
            if (mark != null && message.getId() <= mark) continue;
            response.addMessage(message);
        }
        send(socket, 289, response.build());
    }

    public synchronized void closed(WebSocket socket) {
        Integer user = sockets.remove(socket);
        if (user != null && online.get(user) == socket) online.remove(user);
    }

    /** One client's socket; each frame is a 4-byte big-endian type and a protobuf body. */
    public class Client extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (bytes.size() < 4) return;
            Buffer buffer = new Buffer().write(bytes);
            try {
                handle(webSocket, buffer.readInt(), buffer.readByteArray());
            } catch (IOException e) {
                webSocket.close(1002, "bad packet");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            closed(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed(webSocket);
        }
    }
}
