package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import stubs.api.ApiState.Notification;
import stubs.api.ApiState.Reply;
import stubs.api.ApiState.Topic;
import stubs.api.ApiState.User;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's community board: topics by node or query, a member's topics,
 * replies and favourites, topic detail and replies, posting, favourites (toggles) and likes (added
 * once: a second like answers "liked": false, as the screens only add likes) with community
 * notifications, reports, and a member's page.
 */
final class CommunityRoutes {

    private CommunityRoutes() {
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("GET", "/api/v3/topics/", ex -> {
            String query = ex.param("query") == null ? "" : ex.param("query").toLowerCase(Locale.ROOT);
            int nodeId = ex.intParam("node_id", 0);
            return topics(ex, t -> (nodeId <= 0 || t.nodeId == nodeId)
                    && (t.title + " " + t.content).toLowerCase(Locale.ROOT).contains(query));
        });
        d.route("GET", "/api/v3/me/topics/", ex -> {
            User me = ex.me();
            return topics(ex, t -> t.userId == me.id);
        });
        d.route("GET", "/api/v3/me/favorite-topics/", ex -> {
            User me = ex.me();
            return topics(ex, t -> t.favoritedBy.contains(me.id));
        });
        d.route("GET", "/api/v3/me/replies-with-topic/", ex -> replies(ex, ex.me().id));
        d.route("GET", "/api/v3/topics/{id}/", ex -> {
            Topic t = topic(s, ex.pathInt(1));
            t.hits++;
            return Views.notice(s, t, ex.user);
        });
        d.route("GET", "/api/v3/topic/{id}/replies/", ex -> {
            int topicId = topic(s, ex.pathInt(1)).id;
            List<Reply> found = new ArrayList<>();
            for (Reply r : s.replies.values()) {
                if (r.topicId == topicId) {
                    found.add(r);
                }
            }
            JsonArray list = new JsonArray();
            for (Reply r : ex.page(found)) {
                list.add(Views.reply(s, r, ex.user));
            }
            return list;
        });
        d.route("POST", "/api/v3/topics/", ex -> {
            Topic t = new Topic();
            t.id = s.newId();
            t.userId = ex.me().id;
            t.nodeId = s.nodes.containsKey(ex.intParam("node_id", 0)) ? ex.intParam("node_id", 0) : 1;
            t.title = ex.required("title");
            t.content = ex.required("content");
            t.createdAt = ApiState.now();
            s.topics.put(t.id, t);
            return Views.notice(s, t, ex.user);
        });
        d.route("POST", "/api/v3/topic/{id}/replies/", ex -> {
            User me = ex.me();
            Topic t = topic(s, ex.pathInt(1));
            Reply r = new Reply();
            r.id = s.newId();
            r.topicId = t.id;
            r.userId = me.id;
            r.content = ex.required("content");
            r.createdAt = ApiState.now();
            r.floor = (int) s.replies.values().stream().filter(o -> o.topicId == t.id).count() + 1;
            s.replies.put(r.id, r);
            community(s, t.userId, me, 2, me.username + " replied to " + t.title, t.id, r.id);
            return Views.reply(s, r, me);
        });
        d.route("POST", "/api/v3/topic/{id}/favorites/", ex -> {
            Topic t = topic(s, ex.pathInt(1));
            boolean favorited = t.favoritedBy.add(ex.me().id);
            if (!favorited) {
                t.favoritedBy.remove(ex.me().id);
            }
            return Views.obj("favorited", favorited);
        });
        d.route("POST", "/api/v2/topic/{id}/likes/", ex -> {
            User me = ex.me();
            Topic t = topic(s, ex.pathInt(1));
            boolean liked = t.likes.add(me.id);
            if (liked) {
                community(s, t.userId, me, 1, me.username + " liked " + t.title, t.id, 0);
            }
            return Views.obj("liked", liked);
        });
        d.route("POST", "/api/v3/reply/{id}/likes/", ex -> {
            User me = ex.me();
            Reply r = reply(s, ex.pathInt(1));
            boolean liked = r.likes.add(me.id);
            if (liked) {
                community(s, r.userId, me, 4, me.username + " liked your reply", r.topicId, r.id);
            }
            return Views.obj("liked", liked);
        });
        d.route("POST", "/api/v2/community-topic-reports/", ex -> ListingRoutes.report(ex, "topic",
                topic(s, ex.intParam("topic_id", 0)).id));
        d.route("POST", "/api/v2/community-reply-reports/", ex -> ListingRoutes.report(ex, "reply",
                reply(s, ex.intParam("reply_id", 0)).id));
        d.route("GET", "/api/v5/community-user/{id}/", ex -> Views.user(s, PeopleRoutes.user(s, ex.pathInt(1))));
        d.route("GET", "/api/v5/community-user-by-username/{username}/", ex -> Views.user(s, byName(s, ex.path(1))));
        d.route("GET", "/api/v3/user/{id}/topics-and-replies/", ex -> posts(ex, PeopleRoutes.user(s, ex.pathInt(1))));
        d.route("GET", "/api/v3/user-by-username/{username}/topics-and-replies/", ex -> posts(ex, byName(s, ex.path(1))));
    }

    private static Topic topic(ApiState s, int id) {
        Topic t = s.topics.get(id);
        if (t == null) {
            throw new ApiError(404, "No such topic.");
        }
        return t;
    }

    private static Reply reply(ApiState s, int id) {
        Reply r = s.replies.get(id);
        if (r == null) {
            throw new ApiError(404, "No such reply.");
        }
        return r;
    }

    private static User byName(ApiState s, String username) {
        User u = s.userByName(username);
        if (u == null || !u.active) {
            throw new ApiError(404, "No such user.");
        }
        return u;
    }

    private static void community(ApiState s, int userId, User actor, int type, String text, int topicId, int replyId) {
        Notification n = s.notify(userId, actor.id, type, text, true);
        if (n != null) {
            n.topicId = topicId;
            n.replyId = replyId;
        }
    }

    /** Topics that pass the filter, newest first, one page. */
    private static JsonArray topics(Exchange ex, Predicate<Topic> filter) {
        List<Topic> found = new ArrayList<>();
        for (Topic t : ex.state.topics.values()) {
            if (filter.test(t)) {
                found.add(0, t);
            }
        }
        JsonArray list = new JsonArray();
        for (Topic t : ex.page(found)) {
            list.add(Views.topic(ex.state, t));
        }
        return list;
    }

    /** A member's replies with their topics, newest first, one page. */
    private static JsonArray replies(Exchange ex, int userId) {
        List<Reply> found = new ArrayList<>();
        for (Reply r : ex.state.replies.values()) {
            if (r.userId == userId) {
                found.add(0, r);
            }
        }
        JsonArray list = new JsonArray();
        for (Reply r : ex.page(found)) {
            list.add(Views.topicReply(ex.state, r, ex.user));
        }
        return list;
    }

    /** A member's page: {"topics": [...], "replies": [...]}. */
    private static JsonObject posts(Exchange ex, User u) {
        return Views.obj("topics", topics(ex, t -> t.userId == u.id), "replies", replies(ex, u.id));
    }
}
