package content;

import java.util.ArrayList;
import java.util.List;

import model.Topic;
import model.TopicReply;

/**
 * A community user's posts, as the topics-and-replies endpoints return them:
 * {"topics": [...], "replies": [...]}.
 */
public class ContentResponse {

    public List<Topic> topics = new ArrayList<>();

    public List<TopicReply> replies = new ArrayList<>();

    public List<Topic> getTopics() {
        return topics == null ? new ArrayList<Topic>() : topics;
    }

    public List<TopicReply> getReplies() {
        return replies == null ? new ArrayList<TopicReply>() : replies;
    }
}
