/*
 * Registers handlers that read and change the shared ApiState. User search keeps active users
 * whose username plus name contains the query, ignoring case, and optionally matches a city.
 * Follows and blocks toggle the target's id in the caller's set, so a second call removes it. A
 * new follow or review adds a notification. Reviews and notifications are collected in reverse of
 * the map's iteration order by inserting at index 0, then paged. Listing notifications marks only
 * the returned page as read.
 */
package stubs.api;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.api.ApiState.Notification;
import stubs.api.ApiState.Review;
import stubs.api.ApiState.User;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's people endpoints: user search and profiles, follows and blocks
 * (toggles), user reports, reviews, and the two notification lists (read when listed).
 */
final class PeopleRoutes {

    private PeopleRoutes() {
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("GET", "/api/v2/users/", ex -> {
            String query = ex.param("query") == null ? "" : ex.param("query").toLowerCase(Locale.ROOT);
            int cityId = ex.intParam("city_id", 0);
            List<User> found = new ArrayList<>();
            for (User u : s.users.values()) {
                String names = (u.username + " " + (u.name == null ? "" : u.name)).toLowerCase(Locale.ROOT);
                if (u.active && names.contains(query) && (cityId <= 0 || u.cityId == cityId)) {
                    found.add(u);
                }
            }
            return users(s, ex, found);
        });
        d.route("GET", "/api/v2/user/{id}/", ex -> Views.profile(s, user(s, ex.pathInt(1)), ex.user));
        d.route("POST", "/api/v2/followships/", ex -> {
            User me = ex.me();
            User target = user(s, ex.intParam("user_id", 0));
            if (target == me) {
                throw new ApiError(400, "You cannot follow yourself.");
            }
            Set<Integer> following = ApiState.set(s.follows, me.id);
            boolean followed = following.add(target.id);
            if (followed) {
                s.notify(target.id, me.id, 1, me.username + " started following you");
            } else {
                following.remove(target.id);
            }
            return Views.obj("followed", followed);
        });
        d.route("GET", "/api/v2/followships/", ex -> {
            int toUserId = ex.intParam("to_user_id", 0);
            int fromUserId = ex.intParam("from_user_id", 0);
            List<User> found = new ArrayList<>();
            for (User u : s.users.values()) {
                if (toUserId > 0 ? s.following(u.id, toUserId) : s.following(fromUserId, u.id)) {
                    found.add(u);
                }
            }
            return users(s, ex, found);
        });
        d.route("POST", "/api/v2/blockships/", ex -> {
            User me = ex.me();
            User target = user(s, ex.intParam("user_id", 0));
            Set<Integer> blocked = ApiState.set(s.blocks, me.id);
            boolean added = target != me && blocked.add(target.id);
            if (!added) {
                blocked.remove(target.id);
            }
            return Views.obj("blocked", added);
        });
        d.route("POST", "/api/v2/user-reports/", ex -> ListingRoutes.report(ex, "user",
                user(s, ex.intParam("user_id", 0)).id));
        d.route("GET", "/api/v3/user/{id}/reviews/", ex -> {
            int userId = ex.pathInt(1);
            List<Review> found = new ArrayList<>();
            for (Review r : s.reviews.values()) {
                if (r.userId == userId) {
                    found.add(0, r);
                }
            }
            JsonArray list = new JsonArray();
            for (Review r : ex.page(found)) {
                list.add(Views.review(s, r));
            }
            return list;
        });
        d.route("POST", "/api/v3/reviews/", ex -> {
            Review r = new Review();
            r.id = s.newId();
            r.authorId = ex.me().id;
            r.createdAt = ApiState.now();
            writeReview(ex, r);
            s.reviews.put(r.id, r);
            Notification n = s.notify(r.userId, r.authorId, 2, ex.me().username + " reviewed you");
            if (n != null) {
                n.listingId = r.listingId;
            }
            return Views.review(s, r);
        });
        d.route("POST", "/api/v3/reviews/{id}/", ex -> {
            Review r = s.reviews.get(ex.pathInt(1));
            if (r == null) {
                throw new ApiError(404, "No such review.");
            }
            if (r.authorId != ex.me().id) {
                throw new ApiError(403, "You do not have permission to perform this action.");
            }
            writeReview(ex, r);
            return Views.review(s, r);
        });
        d.route("GET", "/api/v2/notifications/", ex -> notifications(ex, false));
        d.route("GET", "/api/v3/community-notifications/", ex -> notifications(ex, true));
    }

    static User user(ApiState s, int id) {
        User u = s.users.get(id);
        if (u == null || !u.active) {
            throw new ApiError(404, "No such user.");
        }
        return u;
    }

    private static JsonArray users(ApiState s, Exchange ex, List<User> found) {
        JsonArray list = new JsonArray();
        for (User u : ex.page(found)) {
            list.add(Views.user(s, u));
        }
        return list;
    }

    /** Sets a review from its form: the reviewed user, the listing, a 1-5 rating and the text. */
    private static void writeReview(Exchange ex, Review r) {
        User target = user(ex.state, ex.intParam("user_id", 0));
        if (target.id == r.authorId) {
            throw new ApiError(400, "You cannot review yourself.");
        }
        int rating = ex.intParam("rating", 0);
        if (rating < 1 || rating > 5) {
            throw new ApiError(400, "Rating must be between 1 and 5.");
        }
        r.userId = target.id;
        r.listingId = ex.intParam("listing_id", 0);
        r.rating = rating;
        r.content = ex.param("content");
    }

    /** The caller's notifications, newest first; the page listed becomes read. */
    private static JsonArray notifications(Exchange ex, boolean community) {
        User me = ex.me();
        List<Notification> found = new ArrayList<>();
        for (Notification n : ex.state.notifications.values()) {
            if (n.userId == me.id && n.community == community) {
                found.add(0, n);
            }
        }
        JsonArray list = new JsonArray();
        for (Notification n : ex.page(found)) {
            list.add(Views.notification(ex.state, n, me));
            n.unread = false;
        }
        return list;
    }
}
