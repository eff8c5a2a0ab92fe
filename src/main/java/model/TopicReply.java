package model;

import com.google.gson.annotations.SerializedName;

/**
 * A reply together with its topic, as the lists of a user's replies show it.
 */
public class TopicReply extends Reply {

    @SerializedName("topic") private Topic topic;

    public Topic getTopic() {
        return topic;
    }

    public Topic getTopicId() {
        return topic;
    }
}
