/*
 * Registers handlers that mostly read ApiState: config, categories, banners with their listing,
 * user and category, and ads from the stored listing ids, skipping missing or archived listings.
 * Click counters are kept only in memory. States and cities come back only for the seeded
 * country's id. The attribute form places a "Details" group of the top category's fields second,
 * and an unknown form_type falls back to "creating". Suggestions give distinct matching visible
 * titles (type 0), then matching attribute options (type 1). Media that is not stored, and profile
 * pictures, get a one-colour JPEG whose hue comes from the low 8 bits of the name's hash code.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import stubs.api.ApiState.Banner;
import stubs.api.ApiState.Category;
import stubs.api.ApiState.Field;
import stubs.api.ApiState.Group;
import stubs.api.ApiState.Listing;
import stubs.api.ApiState.Option;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's reference data and browse endpoints: app config, categories,
 * banners and ads (plain stand-ins for the ad service, with click counters), states and cities,
 * category attribute forms, pick-up stores, search suggestions from the stored listings, and the
 * media files (uploads, or a placeholder picture for seed and Facebook images).
 */
final class ReferenceRoutes {

    private ReferenceRoutes() {
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("GET", "/api/v2/config/", ex -> Views.obj("region", s.city(s.defaultCityId),
                "is_banner_ad_enabled", false, "is_native_ad_enabled", false));
        d.route("GET", "/api/v11/categories/", ex -> {
            JsonArray list = new JsonArray();
            for (Category c : s.categories) {
                list.add(Views.category(c));
            }
            return list;
        });
        d.route("GET", "/api/v2/banners/", ex -> {
            JsonArray list = new JsonArray();
            for (Banner b : s.banners) {
                Listing l = s.listings.get(b.classifiedId);
                Category c = s.categoryById.get(b.categoryId);
                list.add(Views.obj("id", b.id, "type", b.type, "image_url", b.imageUrl, "link", b.link,
                        "user", Views.user(s, s.users.get(b.userId)),
                        "classified", l == null ? null : Views.classified(s, l),
                        "category", c == null ? null : Views.category(c)));
            }
            return list;
        });
        d.route("GET", "/api/v2/ads/", ex -> {
            JsonArray list = new JsonArray();
            for (int id : s.ads) {
                Listing l = s.listings.get(id);
                if (l == null || l.status == ApiState.ARCHIVED) {
                    continue;
                }
                ApiState.User owner = s.users.get(l.userId);
                list.add(Views.obj("id", l.id, "title", l.title,
                        "price", String.format(Locale.US, "%s%,d", s.country.get("currency_symbol").getAsString(), l.price),
                        "image_url", l.images.isEmpty() ? null : l.images.get(0), "avatar_url", Views.avatar(owner),
                        "username", owner.username, "location", s.cityName(l.cityId),
                        "url", "https://listings.example/classifieds/" + l.id + "/"));
            }
            return list;
        });
        d.route("GET", "/api/v2/access-ad/{id}/", ex -> {
            s.adClicks.merge(ex.pathInt(1), 1, Integer::sum);
            return new JsonObject();
        });
        d.route("GET", "/api/v2/access-banner/{id}/", ex -> {
            for (Banner b : s.banners) {
                b.clicks += b.id == ex.pathInt(1) ? 1 : 0;
            }
            return new JsonObject();
        });
        d.route("GET", "/api/v2/states-cities/", ex -> ex.intParam("country_id", 1) == s.country.get("id").getAsInt()
                ? ApiState.tree(s.states) : new JsonArray());
        d.route("GET", "/api/v10/category/{id}/attributes/", ex -> {
            Category top = s.top(ex.pathInt(1));
            if (top == null) {
                throw new ApiError(404, "No such category.");
            }
            String formType = ex.param("form_type") == null ? "filtering" : ex.param("form_type");
            List<Group> groups = s.forms.getOrDefault(formType, s.forms.get("creating"));
            Group details = new Group();
            details.id = 4;
            details.type = 4;
            details.name = "Details";
            details.attributes = top.attributes;
            List<Group> form = new ArrayList<>(groups);
            form.add(1, details);
            return Views.obj("attribute_groups", form, "currency_symbol", s.country.get("currency_symbol"),
                    "phone_verify", s.country.get("phone_verify"));
        });
        d.route("GET", "/api/v2/stores/", ex -> ApiState.tree(s.stores));
        d.route("GET", "/api/v10/search-suggestions/", ex -> {
            String query = ex.required("query").toLowerCase(Locale.ROOT);
            int cityId = ex.intParam("city_id", 0);
            int categoryId = ex.intParam("category_id", 0);
            JsonArray suggestions = new JsonArray();
            Set<String> titles = new LinkedHashSet<>();
            for (Listing l : s.listings.values()) {
                if (l.title.toLowerCase(Locale.ROOT).contains(query) && ListingRoutes.visible(l)
                        && (cityId <= 0 || l.cityId == cityId) && (categoryId <= 0 || s.inCategory(l, categoryId))) {
                    titles.add(l.title);
                }
            }
            for (String title : titles) {
                suggestions.add(Views.obj("type", 0, "text", title));
            }
            for (Category c : s.categories) {
                if (categoryId > 0 && s.top(categoryId) != c) {
                    continue;
                }
                for (Field f : c.attributes) {
                    for (Option o : f.options == null ? new ArrayList<Option>() : f.options) {
                        if (o.name.toLowerCase(Locale.ROOT).contains(query)) {
                            suggestions.add(Views.obj("type", 1, "text", o.name, "attribute", f, "option", o));
                        }
                    }
                }
            }
            return Views.obj("query", ex.param("query"), "suggestions", suggestions);
        });
        d.route("GET", "/media/(.+)", ex -> {
            byte[] bytes = s.media.get(ex.path(1));
            return bytes != null ? bytes : placeholder(ex.path(1));
        });
        d.route("GET", "/{facebook_id}/picture", ex -> placeholder(ex.path(1)));
    }

    /** A small solid JPEG whose colour follows the name, so that pictures tell apart. */
    static byte[] placeholder(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
