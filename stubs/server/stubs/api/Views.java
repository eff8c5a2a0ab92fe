/*
 * Static builders turn ApiState records into Gson trees. obj pairs names with values, passes
 * JsonElements through unchanged, and converts other values with ApiState.tree. Richer views
 * extend plainer ones: profile and account add to user, detail adds to classified, notice adds to
 * topic, and topicReply adds to reply. Follower counts, ratings and reply totals are computed by
 * scanning the state maps on every call. A null user becomes JSON null, and viewer-dependent flags
 * are false when there is no viewer.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import stubs.api.ApiState.Category;
import stubs.api.ApiState.Field;
import stubs.api.ApiState.Listing;
import stubs.api.ApiState.Option;
import stubs.api.ApiState.Reply;
import stubs.api.ApiState.Review;
import stubs.api.ApiState.Topic;
import stubs.api.ApiState.User;

/**
 * Stand-in for the API server's serializers: stored records to the JSON the app's models read
 * (snake_case keys as their @SerializedName, booleans as is_*, dates as ISO-8601 UTC text).
 */
public final class Views {

    private Views() {
    }

    /** An object from name/value pairs; values become JSON through Gson. */
    public static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : ApiState.tree(value));
        }
        return object;
    }

    static JsonElement image(int id, String url, String createdAt, boolean primary) {
        return url == null ? JsonNull.INSTANCE
                : obj("id", id, "image_url", url, "date_created", createdAt, "is_primary", primary);
    }

    /** model.User. */
    public static JsonElement user(ApiState s, User u) {
        if (u == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject country = obj("region_code", s.country.get("region_code"),
                "display_name", s.country.get("display_name"));
        JsonObject profile = obj("avatar_url", avatar(u), "city", s.city(u.cityId), "phone_number", u.phoneNumber != null ? u.phoneNumber : "",
                "is_email_locked", u.facebookToken != null, "country", country);
        return obj("id", u.id, "username", u.username, "name", u.name != null ? u.name : u.username,
                "avatar", image(u.id, avatar(u), u.createdAt, true), "description", u.description,
                "created_at", u.createdAt, "is_admin", u.admin, "is_online", false, "is_verified", u.verified,
                "profile", profile);
    }

    /** The user's avatar, or the default picture for a user who has none. */
    public static String avatar(User u) {
        return u.avatarUrl != null ? u.avatarUrl : "https://classifieds.example/media/avatars/default.jpg";
    }

    /** model.ProductModel: a user's profile as {@code viewer} sees it. */
    public static JsonObject profile(ApiState s, User u, User viewer) {
        JsonObject json = user(s, u).getAsJsonObject();
        json.addProperty("status", u.active ? 1 : 0);
        json.addProperty("followers_count", followers(s, u.id));
        json.addProperty("following_count", ApiState.set(s.follows, u.id).size());
        json.addProperty("is_blocked", viewer != null && s.blocked(viewer.id, u.id));
        json.addProperty("is_following", viewer != null && s.following(viewer.id, u.id));
        addRating(s, u.id, json);
        return json;
    }

    /** "rating" (the mean of the reviews of the user, 0 with none) and "review_count". */
    static void addRating(ApiState s, int userId, JsonObject json) {
        float sum = 0;
        int count = 0;
        for (Review r : s.reviews.values()) {
            if (r.userId == userId) {
                sum += r.rating;
                count++;
            }
        }
        json.addProperty("rating", count == 0 ? 0 : sum / count);
        json.addProperty("review_count", count);
    }

    static int followers(ApiState s, int userId) {
        int count = 0;
        for (Map.Entry<Integer, java.util.Set<Integer>> e : s.follows.entrySet()) {
            count += e.getValue().contains(userId) ? 1 : 0;
        }
        return count;
    }

    /** app.model.AccountModel: the signed-in user's own account. */
    public static JsonObject account(ApiState s, User u) {
        JsonObject json = user(s, u).getAsJsonObject();
        json.addProperty("email", u.email);
        addRating(s, u.id, json);
        json.addProperty("follower_count", followers(s, u.id));
        json.addProperty("following_count", ApiState.set(s.follows, u.id).size());
        json.addProperty("role_id", u.admin ? 1 : 0);
        json.addProperty("is_active", u.active);
        json.addProperty("is_valid", true);
        json.addProperty("is_email_verified", u.emailVerified);
        json.addProperty("is_email_pending", !u.emailVerified && u.emailCode != null);
        json.addProperty("is_phone_verified", u.phoneVerified);
        json.addProperty("is_identity_verified", u.verified);
        json.addProperty("notification_count", s.unread(u.id, false));
        json.addProperty("community_notification_count", s.unread(u.id, true));
        return json;
    }

    /** The register/login answer: {"account", "token"}. */
    public static JsonObject signedIn(ApiState s, User u) {
        return obj("signup_required", false, "account", account(s, u), "token", s.issueToken(u));
    }

    public static String statusText(int status) {
        switch (status) {
            case ApiState.RESERVED: return "Reserved";
            case ApiState.PENDING: return "Pending";
            case ApiState.ARCHIVED: return "Sold";
            default: return "Active";
        }
    }

    /** model.Category, with its children. */
    public static JsonObject category(Category c) {
        JsonArray children = new JsonArray();
        for (Category child : c.children) {
            children.add(category(child));
        }
        return obj("id", c.id, "name", c.name, "image_url", c.imageUrl, "is_featured", c.featured,
                "children", children);
    }

    /** model.Classified: a listing in a list. */
    public static JsonObject classified(ApiState s, Listing l) {
        Category c = s.categoryById.get(l.categoryId);
        return obj("id", l.id, "title", l.title, "description", l.description,
                "image_url", l.images.isEmpty() ? null : l.images.get(0),
                "currency", s.country.get("currency_symbol"), "price", l.price, "is_price_visible", l.price > 0,
                "listing_type", 0, "status", l.status, "status_text", statusText(l.status),
                "type_id", l.categoryId, "type_name", c == null ? null : c.name, "category_id", l.categoryId,
                "city", s.cityName(l.cityId), "state", s.stateName(l.cityId),
                "country", s.country.get("display_name"), "address", l.address, "created_at", l.createdAt,
                "user", user(s, s.users.get(l.userId)));
    }

    /** model.ClassifiedActionResult: a listing's full record as {@code viewer} sees it. */
    public static JsonObject detail(ApiState s, Listing l, User viewer) {
        JsonObject json = classified(s, l);
        Category c = s.categoryById.get(l.categoryId);
        boolean own = viewer != null && viewer.id == l.userId;
        JsonArray images = new JsonArray();
        for (int i = 0; i < l.images.size(); i++) {
            images.add(image(i + 1, l.images.get(i), l.createdAt, i == 0));
        }
        JsonObject more = obj("name", l.placeName, "postal_code", l.postalCode, "latitude", l.latitude,
                "longitude", l.longitude, "store_name", l.placeName, "phone", l.phone,
                "share_text", l.title + " https://listings.example/classifieds/" + l.id + "/",
                "archive_title", "Mark as sold", "category", c == null ? null : category(c),
                "category_name", c == null ? null : c.name,
                "form_type", obj("id", l.categoryId, "name", c == null ? null : c.name),
                "price_unit", l.priceUnit, "currency_symbol", s.country.get("currency_symbol"),
                "is_archivable", own && l.status != ApiState.ARCHIVED,
                "is_favorited", viewer != null && ApiState.set(s.favorites, viewer.id).contains(l.id),
                "status_detail", statusText(l.status), "view_count", l.viewCount,
                "user", profile(s, s.users.get(l.userId), viewer), "images", images,
                "attribute_groups", attributeValues(s, l));
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        return json;
    }

    /** app.model.AttributeGroupValue list: the listing's attribute values, one group. */
    static JsonArray attributeValues(ApiState s, Listing l) {
        JsonArray values = new JsonArray();
        for (Map.Entry<String, List<String>> e : l.attributes.entrySet()) {
            Field field = s.field(Integer.parseInt(e.getKey()));
            if (field == null) {
                continue;
            }
            JsonArray options = new JsonArray();
            StringBuilder text = new StringBuilder();
            if (field.options != null) {
                // Only the chosen options: the app reads "options" as the selections.
                for (Option o : field.options) {
                    if (e.getValue().contains(Integer.toString(o.id))) {
                        options.add(obj("option", o, "selected", true));
                        text.append(text.length() == 0 ? "" : ", ").append(o.name);
                    }
                }
            } else {
                text.append(String.join(", ", e.getValue()));
            }
            String value = text.toString();
            if (value.isEmpty()) {
                continue;
            }
            JsonObject json = obj("attribute", field, "options", options, "value", value);
            if (value.matches("-?\\d+")) {
                json.addProperty("integer_value", Integer.parseInt(value));
            }
            if (value.matches("-?\\d+(\\.\\d+)?")) {
                json.addProperty("decimal_value", Double.parseDouble(value));
            }
            json.addProperty("boolean_value", "true".equals(value));
            values.add(json);
        }
        // A pick-up store field (of the address type) shows the listing's place.
        addFormRows(s, l, s.top(l.categoryId).attributes, values);
        // The publish form's groups, the details second, with the rows that hold a value; the title and
        // price rows are left to the page's header.
        JsonArray groups = new JsonArray();
        for (ApiState.Group g : s.forms.get("creating")) {
            JsonArray rows = new JsonArray();
            addFormRows(s, l, g.attributes, rows);
            groups.add(obj("id", g.id, "type", g.type, "name", g.name, "attributes", rows));
            if (groups.size() == 1) {
                groups.add(obj("id", 4, "type", 4, "name", "Details", "attributes", values));
            }
        }
        // The seller's rows: the user (field type 12) and their rating (13), as the listing page lays them out.
        JsonArray seller = new JsonArray();
        seller.add(obj("attribute", obj("id", 0, "name", "Seller", "field_type", 12), "options", new JsonArray()));
        seller.add(obj("attribute", obj("id", 0, "name", "Rating", "field_type", 13), "options", new JsonArray()));
        groups.add(obj("id", 5, "type", 5, "name", "Seller", "attributes", seller));
        return groups;
    }

    /** Adds a row for each field that holds one of the listing's own values (see formValue). */
    private static void addFormRows(ApiState s, Listing l, List<Field> fields, JsonArray rows) {
        for (Field f : fields) {
            String value = formValue(s, l, f);
            if (value != null && !value.isEmpty()) {
                rows.add(obj("attribute", f, "options", new JsonArray(), "value", value));
            }
        }
    }

    /** The listing's value for a field of a type other than 0 (null for those, the title and the price). */
    private static String formValue(ApiState s, Listing l, Field f) {
        switch (f.type) {
            case 1: return s.categoryById.get(l.categoryId).name;
            case 4: return f.fieldType == 10 ? l.placeName : l.address;
            case 5: return l.description;
            case 6: return l.phone;
            case 10: return l.postalCode;
            default: return null;
        }
    }

    /** model.Topic. */
    public static JsonObject topic(ApiState s, Topic t) {
        Reply last = null;
        int count = 0;
        for (Reply r : s.replies.values()) {
            if (r.topicId == t.id) {
                last = r;
                count++;
            }
        }
        return obj("id", t.id, "title", t.title, "node", s.nodes.get(t.nodeId), "user", user(s, s.users.get(t.userId)),
                "reply_count", count, "last_reply_user", last == null ? null : user(s, s.users.get(last.userId)),
                "last_replied_at", last == null ? t.createdAt : last.createdAt, "created_at", t.createdAt);
    }

    /** model.Notice: a topic with its content, as {@code viewer} sees it. */
    public static JsonObject notice(ApiState s, Topic t, User viewer) {
        JsonObject json = topic(s, t);
        json.addProperty("content", t.content);
        json.addProperty("hits", t.hits);
        json.addProperty("like_count", t.likes.size());
        json.addProperty("is_favorite", viewer != null && t.favoritedBy.contains(viewer.id));
        json.addProperty("is_liked", viewer != null && t.likes.contains(viewer.id));
        return json;
    }

    /** model.Reply. */
    public static JsonObject reply(ApiState s, Reply r, User viewer) {
        return obj("id", r.id, "content", r.content, "floor", r.floor, "like_count", r.likes.size(),
                "is_liked", viewer != null && r.likes.contains(viewer.id),
                "user", user(s, s.users.get(r.userId)), "created_at", r.createdAt);
    }

    /** model.TopicReply: a reply with its topic. */
    public static JsonObject topicReply(ApiState s, Reply r, User viewer) {
        JsonObject json = reply(s, r, viewer);
        json.addProperty("topic_id", r.topicId);
        json.add("topic", topic(s, s.topics.get(r.topicId)));
        return json;
    }

    /** model.ChatReview. */
    public static JsonObject review(ApiState s, Review r) {
        return obj("id", r.id, "rating", r.rating, "content", r.content, "user", user(s, s.users.get(r.authorId)),
                "listing_id", r.listingId, "is_published", true, "is_edit_period_expired", false,
                "created_at", r.createdAt);
    }

    /** model.ChatOffer. */
    public static JsonObject offer(ApiState.Offer o) {
        return o == null ? null : obj("id", o.id, "listing_id", o.listingId, "user_id", o.buyerId,
                "buyer_id", o.buyerId, "seller_id", o.sellerId, "price", o.price, "message", o.message,
                "status", o.status, "response_at", o.responseAt, "currency", o.currency);
    }

    /** app.model.Notification or community.CommunityNotification. */
    public static JsonObject notification(ApiState s, ApiState.Notification n, User viewer) {
        if (n.community) {
            return obj("id", n.id, "type", n.type, "text", n.text, "actor", user(s, s.users.get(n.actorId)),
                    "topic", s.topics.containsKey(n.topicId) ? topic(s, s.topics.get(n.topicId)) : null,
                    "reply", s.replies.containsKey(n.replyId) ? topicReply(s, s.replies.get(n.replyId), viewer) : null,
                    "is_unread", n.unread, "created_at", n.createdAt);
        }
        Listing l = s.listings.get(n.listingId);
        Category c = s.categoryById.get(n.categoryId);
        return obj("id", n.id, "type", n.type, "text", n.text, "link", n.link, "user", user(s, s.users.get(n.actorId)),
                "classified", l == null ? null : classified(s, l), "category", c == null ? null : category(c),
                "is_unread", n.unread, "created_at", n.createdAt);
    }
}
