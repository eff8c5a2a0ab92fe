/*
 * A community notification as read from JSON. Each field is filled by Gson under the key named in
 * its annotation, and the class offers getters only.
 */
package community;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import model.Topic;
import model.TopicReply;
import model.User;

/**
 * A community notification: a topic, a like, a reply or a mention.
 */
public class CommunityNotification {

    @SerializedName("id") private int id;
    /**
     * An int code; CommunityNotificationType lists the kinds with codes 0 to 4, for example 2 for
     * a reply.
     */
    @SerializedName("type") private int type;
    @SerializedName("text") private String text;
    @SerializedName("actor") private User actor;
    @SerializedName("topic") private Topic topic;
    @SerializedName("reply") private TopicReply reply;
    /**
     * Read from the JSON key "is_unread".
     */
    @SerializedName("is_unread") private boolean isUnread;
    @SerializedName("created_at") private Date createdAt;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public User getActor() {
        return actor;
    }

    public Topic getTopic() {
        return topic;
    }

    public TopicReply getReply() {
        return reply;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
