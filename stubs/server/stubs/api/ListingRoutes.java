package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stubs.api.ApiState.Category;
import stubs.api.ApiState.Listing;
import stubs.api.ApiState.User;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's classified listings: search with filters, recommendations, a
 * user's, favourite and followed users' listings, detail, publishing and editing with photos and
 * attributes, status changes, category change, favourites and reports.
 */
final class ListingRoutes {

    private ListingRoutes() {
    }

    /** Listings that show in searches: neither pending review nor sold. */
    static boolean visible(Listing l) {
        return l.status < ApiState.PENDING;
    }

    /** Keeps an uploaded file under /media/ and returns its URL. */
    static String store(ApiState s, String path, byte[] bytes) {
        s.media.put(path, bytes);
        return ApiState.MEDIA + path;
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("GET", "/api/v10/classifieds/", ex -> {
            String query = ex.param("query") == null ? "" : ex.param("query").toLowerCase(Locale.ROOT);
            int cityId = ex.intParam("city_id", 0);
            int categoryId = ex.intParam("category_id", 0);
            int min = ex.intParam("min_price", 0);
            int max = ex.intParam("max_price", 0);
            return list(s, ex, newest(s, l -> visible(l) && (cityId <= 0 || l.cityId == cityId)
                    && (l.title + " " + l.description).toLowerCase(Locale.ROOT).contains(query)
                    && (categoryId <= 0 || s.inCategory(l, categoryId))
                    && (min <= 0 || l.price >= min) && (max <= 0 || l.price <= max) && attributesMatch(ex, l)));
        });
        d.route("GET", "/api/v10/recommend-classifieds/", ex -> {
            int cityId = ex.intParam("city_id", 0);
            List<Listing> found = newest(s, l -> visible(l) && (cityId <= 0 || l.cityId == cityId));
            found.sort(Comparator.comparingInt((Listing l) -> -l.viewCount));
            return list(s, ex, found);
        });
        d.route("GET", "/api/v10/user/{id}/classifieds/", ex -> {
            int userId = ex.pathInt(1);
            boolean own = ex.user != null && ex.user.id == userId;
            return list(s, ex, newest(s, l -> l.userId == userId && (own || visible(l))));
        });
        d.route("GET", "/api/v10/me/favorite-classifieds/", ex -> {
            List<Listing> found = new ArrayList<>();
            for (int id : ApiState.set(s.favorites, ex.me().id)) {
                found.add(0, s.listings.get(id));
            }
            found.removeIf(l -> l == null);
            return list(s, ex, found);
        });
        d.route("GET", "/api/v10/me/following-classifieds/", ex -> {
            User me = ex.me();
            return list(s, ex, newest(s, l -> visible(l) && s.following(me.id, l.userId)));
        });
        d.route("GET", "/api/v10/classifieds/{id}/", ex -> {
            Listing l = find(s, ex.pathInt(1));
            if (ex.user == null || ex.user.id != l.userId) {
                l.viewCount++;
            }
            return Views.detail(s, l, ex.user);
        });
        d.route("GET", "/api/v10/simple-classifieds/{id}/", ex -> Views.classified(s, find(s, ex.pathInt(1))));
        d.route("POST", "/api/v10/classifieds/", ex -> {
            User me = ex.me();
            if (!me.emailVerified && me.emailCode == null && !me.phoneVerified) {
                throw new ApiError(403, "Verify your email address or phone number first.");
            }
            Listing l = new Listing();
            l.id = s.newId();
            l.userId = me.id;
            l.cityId = me.cityId;
            l.createdAt = ApiState.now();
            fill(ex, l);
            s.listings.put(l.id, l);
            for (Map.Entry<Integer, java.util.Set<Integer>> e : s.follows.entrySet()) {
                if (e.getValue().contains(me.id)) {
                    ApiState.Notification n = s.notify(e.getKey(), me.id, 3, me.username + " posted " + l.title);
                    if (n != null) {
                        n.listingId = l.id;
                    }
                }
            }
            return Views.detail(s, l, me);
        });
        d.route("POST", "/api/v10/classifieds/{id}/", ex -> {
            Listing l = owned(ex, false);
            fill(ex, l);
            for (Map.Entry<Integer, java.util.Set<Integer>> e : s.favorites.entrySet()) {
                if (e.getValue().contains(l.id)) {
                    ApiState.Notification n = s.notify(e.getKey(), l.userId, 3, l.title + " was updated");
                    if (n != null) {
                        n.listingId = l.id;
                    }
                }
            }
            return Views.detail(s, l, ex.user);
        });
        d.route("DELETE", "/api/v10/classifieds/{id}/", ex -> {
            Listing l = owned(ex, true);
            s.listings.remove(l.id);
            for (java.util.Set<Integer> favorites : s.favorites.values()) {
                favorites.remove(l.id);
            }
            return new JsonObject();
        });
        d.route("POST", "/api/v10/classified/{id}/mark-as-archived/", ex -> status(ex, ApiState.ARCHIVED, false));
        d.route("POST", "/api/v10/classified/{id}/mark-as-pending/", ex -> status(ex, ApiState.PENDING, true));
        d.route("POST", "/api/v10/classified/{id}/mark-as-active/", ex -> status(ex, ApiState.ACTIVE, true));
        d.route("POST", "/api/v10/classified/{id}/change-category/", ex -> {
            Listing l = owned(ex, true);
            Category c = s.categoryById.get(ex.intParam("category_id", 0));
            if (c == null) {
                throw new ApiError(400, "No such category.");
            }
            if (s.top(c.id) != s.top(l.categoryId)) {
                l.attributes.clear();
            }
            l.categoryId = c.id;
            return Views.detail(s, l, ex.user);
        });
        d.route("POST", "/api/v10/classified/{id}/favorites/", ex -> {
            User me = ex.me();
            Listing l = find(s, ex.pathInt(1));
            java.util.Set<Integer> favorites = ApiState.set(s.favorites, me.id);
            boolean favorited = favorites.add(l.id);
            if (favorited) {
                ApiState.Notification n = s.notify(l.userId, me.id, 3,
                        me.username + " added " + l.title + " to favourites");
                if (n != null) {
                    n.listingId = l.id;
                }
            } else {
                favorites.remove(l.id);
            }
            return Views.obj("favorited", favorited);
        });
        d.route("POST", "/api/v2/classified-reports/", ex -> report(ex, "classified",
                find(s, ex.intParam("classified_id", 0)).id));
    }

    static JsonObject report(Exchange ex, String kind, int targetId) {
        ApiState.Report r = new ApiState.Report();
        r.kind = kind;
        r.reporterId = ex.me().id;
        r.targetId = targetId;
        r.reason = ex.required("reason");
        ex.state.reports.add(r);
        return new JsonObject();
    }

    static Listing find(ApiState s, int id) {
        Listing l = s.listings.get(id);
        if (l == null) {
            throw new ApiError(404, "No such classified.");
        }
        return l;
    }

    /** The listing of the path, if the caller owns it (or, where allowed, is an admin). */
    private static Listing owned(Exchange ex, boolean adminToo) {
        User me = ex.me();
        Listing l = find(ex.state, ex.pathInt(1));
        if (l.userId != me.id && !(adminToo && me.admin)) {
            throw new ApiError(403, "You do not have permission to perform this action.");
        }
        return l;
    }

    /** Archiving is the owner's; review (pending, active again) is an admin's. */
    private static JsonObject status(Exchange ex, int status, boolean review) {
        Listing l = owned(ex, true);
        if (review && !ex.user.admin) {
            throw new ApiError(403, "You do not have permission to perform this action.");
        }
        l.status = status;
        return Views.detail(ex.state, l, ex.user);
    }

    private static List<Listing> newest(ApiState s, Predicate<Listing> filter) {
        List<Listing> found = new ArrayList<>();
        for (Listing l : s.listings.values()) {
            if (filter.test(l)) {
                found.add(l);
            }
        }
        found.sort(Comparator.comparing((Listing l) -> l.createdAt).reversed());
        return found;
    }

    private static JsonArray list(ApiState s, Exchange ex, List<Listing> found) {
        JsonArray list = new JsonArray();
        for (Listing l : ex.page(found)) {
            list.add(Views.classified(s, l));
        }
        return list;
    }

    /** Each attribute_<id> filter must meet one of the listing's values; "false" asks nothing. */
    private static boolean attributesMatch(Exchange ex, Listing l) {
        for (String name : ex.url.queryParameterNames()) {
            if (!name.startsWith("attribute_")) {
                continue;
            }
            List<String> wanted = new ArrayList<>(ex.url.queryParameterValues(name));
            wanted.remove("false");
            wanted.remove("");
            List<String> have = l.attributes.get(name.substring("attribute_".length()));
            if (!wanted.isEmpty() && (have == null || wanted.stream().noneMatch(have::contains))) {
                return false;
            }
        }
        return true;
    }

    /** Sets a listing from the publish/update form: fields, attribute_<id> values and photo_<i> files. */
    private static void fill(Exchange ex, Listing l) {
        ApiState s = ex.state;
        Category c = s.categoryById.get(ex.intParam("category", 0));
        if (c == null) {
            throw new ApiError(400, "Choose a category.");
        }
        l.categoryId = c.id;
        l.title = ex.required("title");
        l.price = ex.intParam("price_value", 0);
        l.description = ex.param("description");
        l.address = ex.param("address");
        l.placeName = ex.param("place_name");
        l.latitude = ex.param("latitude") == null ? null : Double.valueOf(ex.param("latitude"));
        l.longitude = ex.param("longitude") == null ? null : Double.valueOf(ex.param("longitude"));
        l.postalCode = ex.param("postal_code");
        l.phone = ex.param("phone_number");
        l.attributes.clear();
        for (Map.Entry<String, List<String>> e : ex.form.entrySet()) {
            if (e.getKey().startsWith("attribute_")) {
                l.attributes.put(e.getKey().substring("attribute_".length()), new ArrayList<>(e.getValue()));
            }
        }
        List<String> images = new ArrayList<>();
        // Parts are numbered by grid position, kept photos re-sent with the new ones.
        for (int i = 0, left = ex.files.size(); left > 0 && i < 100; i++) {
            if (ex.files.containsKey("photo_" + i)) {
                images.add(store(s, "photos/" + l.id + "-" + s.newId() + ".jpg", ex.files.get("photo_" + i)));
                left--;
            }
        }
        l.images = images;
    }
}
