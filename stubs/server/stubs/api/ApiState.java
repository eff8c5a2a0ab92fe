package stubs.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the classifieds API server's database: users and tokens, categories with their
 * attribute forms, cities, listings, follows, blocks, favourites, reviews, notifications, the
 * community board, chat offers and images, all in memory and loaded from seed.json. Callers lock
 * on this object while they read or write; the chat stand-in can share it through
 * {@link #userForToken(String)} and {@link #blocked(int, int)}.
 */
public class ApiState {

    /** Reads the seed and the request parts: snake_case JSON keys to camelCase fields. */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** Image URLs are kept under this name; a started server answers them under its own address. */
    public static final String MEDIA = "https://classifieds.example/media/";

    public static final int ACTIVE = 1, RESERVED = 5, PENDING = 6, ARCHIVED = 7;
    public static final int OFFER_PENDING = 0, OFFER_ACCEPTED = 1, OFFER_DECLINED = 2, OFFER_CANCELED = 3;

    /** The push-setting keys of the app's notification settings screen. */
    public static final String[] PUSH_KEYS = {"is_chat_on", "is_announcement_on", "is_favorite_change_on",
            "is_new_follower_on", "is_new_review_on", "is_new_reply_on", "is_new_like_on"};

    public static class User {
        public int id;
        public String username, name, email, password, token, description, phoneNumber, avatarUrl;
        public String facebookToken, createdAt;
        public int cityId;
        public boolean admin, verified, emailVerified, phoneVerified, active = true;
        /** The last codes sent by email and SMS, for a test to read. */
        public String emailCode, smsCode, pendingPhone, deviceToken;
        /** A number whose code was checked without saving it, which stays verified when the profile saves it. */
        public String verifiedPhone;
        public Map<String, Boolean> push = new LinkedHashMap<>();
    }

    public static class Field {
        public int id, type, fieldType, maxLength;
        public String name, description, unit;
        public boolean required;
        public List<Option> options;
    }

    public static class Option {
        public int id;
        public String name;
    }

    public static class Group {
        public int id, type;
        public String name;
        public List<Field> attributes;
    }

    public static class Category {
        public int id;
        public String name, imageUrl;
        public boolean featured;
        public List<Field> attributes;
        public List<Category> children = new ArrayList<>();
        transient Category parent;
    }

    public static class City {
        public int id;
        public String name;
    }

    public static class CityGroup {
        public String name;
        public List<City> cities;
    }

    public static class Listing {
        public int id, userId, categoryId, cityId, price, status = ACTIVE, viewCount;
        public String title, description, address, placeName, postalCode, phone, priceUnit, createdAt;
        public Double latitude, longitude;
        public List<String> images = new ArrayList<>();
        /** Attribute id to its values (option ids or text), as the form sends them. */
        public Map<String, List<String>> attributes = new LinkedHashMap<>();
    }

    public static class Review {
        public int id, authorId, userId, listingId;
        public float rating;
        public String content, createdAt;
    }

    public static class Notification {
        public int id, userId, type, actorId, listingId, categoryId, topicId, replyId;
        public boolean community, unread = true;
        public String text, link, createdAt;
    }

    public static class Node {
        public int id;
        public String title;
    }

    public static class Topic {
        public int id, nodeId, userId, hits;
        public String title, content, createdAt;
        public Set<Integer> likes = new HashSet<>();
        public Set<Integer> favoritedBy = new LinkedHashSet<>();
    }

    public static class Reply {
        public int id, topicId, userId, floor;
        public String content, createdAt;
        public Set<Integer> likes = new HashSet<>();
    }

    public static class Offer {
        public int id, listingId, buyerId, sellerId, status = OFFER_PENDING;
        public double price;
        public String message, responseAt, currency;
    }

    public static class ChatImage {
        public int id, ownerId, toUserId;
        public byte[] bytes;
    }

    public static class Store {
        public String name, address;
        public double latitude, longitude;
    }

    public static class Banner {
        public int id, type, classifiedId, categoryId, userId, clicks;
        public String imageUrl, link;
    }

    /** A report of a listing, user, topic or reply. */
    public static class Report {
        public String kind;
        public int reporterId, targetId;
        public String reason;
    }

    /** The seed file's shape. */
    static class Seed {
        JsonObject country;
        int defaultCityId;
        List<CityGroup> states;
        Map<String, List<Group>> forms;
        List<Category> categories;
        List<User> users;
        List<int[]> follows, favorites;
        List<Listing> listings;
        List<Review> reviews;
        List<Store> stores;
        List<Banner> banners;
        List<Integer> ads;
        List<Node> nodes;
        List<Topic> topics;
        List<Reply> replies;
    }

    public JsonObject country;
    public int defaultCityId;
    public List<CityGroup> states;
    public Map<String, List<Group>> forms;
    public List<Category> categories;
    public final Map<Integer, Category> categoryById = new HashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Listing> listings = new LinkedHashMap<>();
    /** follower -> followed, blocker -> blocked, user -> favourite listings (newest last). */
    public final Map<Integer, Set<Integer>> follows = new HashMap<>(), blocks = new HashMap<>(),
            favorites = new HashMap<>();
    public final Map<Integer, Review> reviews = new LinkedHashMap<>();
    public final Map<Integer, Notification> notifications = new LinkedHashMap<>();
    public final Map<Integer, Node> nodes = new LinkedHashMap<>();
    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Reply> replies = new LinkedHashMap<>();
    public final Map<Integer, Offer> offers = new LinkedHashMap<>();
    public final Map<Integer, ChatImage> chatImages = new HashMap<>();
    /** Uploaded files by their path under /media/. */
    public final Map<String, byte[]> media = new HashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public List<Store> stores;
    public List<Banner> banners;
    public List<Integer> ads;
    /** Ad impressions counted by GET /api/v2/access-ad/{id}/. */
    public final Map<Integer, Integer> adClicks = new HashMap<>();
    /** Is told of each new notification (the chat stand-in sends it on as a message). */
    public java.util.function.Consumer<Notification> onNotify = n -> { };
    /** Ids start past 1001: users 1000 and 1001 are the app's notification threads. */
    private int nextId = 1001;

    /** Loads stubs/api/seed.json from the class path. */
    public static ApiState seeded() {
        try (Reader reader = new InputStreamReader(ApiState.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            return new ApiState(GSON.fromJson(reader, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    ApiState(Seed seed) {
        country = seed.country;
        defaultCityId = seed.defaultCityId;
        states = seed.states;
        forms = seed.forms;
        categories = seed.categories;
        for (Category top : categories) {
            categoryById.put(top.id, top);
            for (Category child : top.children) {
                child.parent = top;
                categoryById.put(child.id, child);
            }
        }
        for (User u : seed.users) {
            users.put(u.id, u);
            tokens.put(u.token, u.id);
        }
        for (int[] pair : seed.follows) {
            set(follows, pair[0]).add(pair[1]);
        }
        for (int[] pair : seed.favorites) {
            set(favorites, pair[0]).add(pair[1]);
        }
        for (Listing l : seed.listings) {
            listings.put(l.id, l);
        }
        for (Review r : seed.reviews) {
            reviews.put(r.id, r);
        }
        for (Node n : seed.nodes) {
            nodes.put(n.id, n);
        }
        for (Topic t : seed.topics) {
            topics.put(t.id, t);
        }
        for (Reply r : seed.replies) {
            r.floor = (int) replies.values().stream().filter(o -> o.topicId == r.topicId).count() + 1;
            replies.put(r.id, r);
        }
        stores = seed.stores;
        banners = seed.banners;
        ads = seed.ads;
    }

    public synchronized int newId() {
        return ++nextId;
    }

    public static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** The signed-in user of a token, or null for an unknown or revoked token. */
    public synchronized User userForToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        return user != null && user.active ? user : null;
    }

    /** Gives the user a token (the one it has, or a new one) and returns it. */
    public synchronized String issueToken(User user) {
        if (user.token == null) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(user.token, user.id);
        }
        return user.token;
    }

    public synchronized void revokeToken(User user) {
        tokens.remove(user.token);
        user.token = null;
    }

    /** True when {@code blocker} has blocked {@code blocked}. */
    public synchronized boolean blocked(int blocker, int blocked) {
        return set(blocks, blocker).contains(blocked);
    }

    public boolean following(int follower, int followed) {
        return set(follows, follower).contains(followed);
    }

    public User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    public String cityName(int cityId) {
        return city(cityId) == null ? null : city(cityId).name;
    }

    public City city(int cityId) {
        for (CityGroup group : states) {
            for (City city : group.cities) {
                if (city.id == cityId) {
                    return city;
                }
            }
        }
        return null;
    }

    public String stateName(int cityId) {
        for (CityGroup group : states) {
            for (City city : group.cities) {
                if (city.id == cityId) {
                    return group.name;
                }
            }
        }
        return null;
    }

    /** The top-level category of a category; its attributes are the listing form's details. */
    public Category top(int categoryId) {
        Category c = categoryById.get(categoryId);
        return c == null || c.parent == null ? c : c.parent;
    }

    /** True when the listing's category is the given one or one of its children. */
    public boolean inCategory(Listing l, int categoryId) {
        Category c = categoryById.get(l.categoryId);
        return c != null && (c.id == categoryId || c.parent != null && c.parent.id == categoryId);
    }

    public Field field(int attributeId) {
        for (Category c : categories) {
            for (Field f : c.attributes) {
                if (f.id == attributeId) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Adds a notification for {@code userId} unless the actor is that user. */
    public Notification notify(int userId, int actorId, int type, String text) {
        return notify(userId, actorId, type, text, false);
    }

    /** Adds a notification or community notification for {@code userId} unless the actor is that user. */
    public Notification notify(int userId, int actorId, int type, String text, boolean community) {
        if (userId == actorId) {
            return null;
        }
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.actorId = actorId;
        n.type = type;
        n.text = text;
        n.community = community;
        n.createdAt = now();
        notifications.put(n.id, n);
        onNotify.accept(n);
        return n;
    }

    public int unread(int userId, boolean community) {
        int count = 0;
        for (Notification n : notifications.values()) {
            if (n.userId == userId && n.community == community && n.unread) {
                count++;
            }
        }
        return count;
    }

    /** The JSON tree of an object, with snake_case keys. */
    static JsonElement tree(Object value) {
        return value == null ? com.google.gson.JsonNull.INSTANCE : GSON.toJsonTree(value);
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }
}
