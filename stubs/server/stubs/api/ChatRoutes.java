package stubs.api;

import java.util.Locale;

import stubs.api.ApiState.ChatImage;
import stubs.api.ApiState.Listing;
import stubs.api.ApiState.Offer;
import stubs.api.ApiState.Review;
import stubs.api.ApiState.User;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's chat routes (the HTTP side of chat): a conversation's header
 * (partner, listing, latest offer, own review), price offers and their answers, and chat images
 * (upload, then a URL to fetch the bytes from /media/chat/).
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("GET", "/api/v2/chats/{user_id}/listing/{listing_id}/", ex -> {
            User me = ex.me();
            User other = PeopleRoutes.user(s, ex.pathInt(1));
            Listing l = s.listings.get(ex.pathInt(2));
            // The caller is the buyer unless the listing is theirs; "is_buyer" tells the seller that
            // the partner is a buyer (the screen offers archiving the sold listing on it).
            boolean buyer = l == null || l.userId != me.id;
            int buyerId = buyer ? me.id : other.id;
            Offer offer = null;
            boolean reviewable = false;
            for (Offer o : s.offers.values()) {
                if (l != null && o.listingId == l.id && o.buyerId == buyerId) {
                    offer = o;
                    reviewable |= o.status == ApiState.OFFER_ACCEPTED;
                }
            }
            Review review = null;
            for (Review r : s.reviews.values()) {
                if (r.authorId == me.id && r.userId == other.id && l != null && r.listingId == l.id) {
                    review = r;
                }
            }
            String alert = s.blocked(me.id, other.id) ? "You have blocked this user."
                    : s.blocked(other.id, me.id) ? "This user is not accepting your messages."
                    : l != null && l.status == ApiState.ARCHIVED ? "This listing has been sold." : null;
            return Views.obj("title", l != null ? l.title : other.username, "alert", alert,
                    "user", Views.user(s, other), "listing", l == null ? null : Views.classified(s, l),
                    "offer", Views.offer(offer), "review", review == null ? null : Views.review(s, review),
                    "is_buyer", !buyer, "is_open", l != null && ListingRoutes.visible(l) && alert == null,
                    "is_reviewable", reviewable, "is_review_period_expired", false);
        });
        d.route("POST", "/api/v2/listing-offers/", ex -> {
            User me = ex.me();
            Listing l = ListingRoutes.find(s, ex.intParam("listing_id", 0));
            if (l.userId == me.id || !ListingRoutes.visible(l)) {
                throw new ApiError(400, "You cannot make an offer on this listing.");
            }
            if (s.blocked(l.userId, me.id)) {
                throw new ApiError(403, "This user is not accepting your offers.");
            }
            Offer o = new Offer();
            o.id = s.newId();
            o.listingId = l.id;
            o.buyerId = me.id;
            o.sellerId = l.userId;
            o.currency = s.country.get("currency_symbol").getAsString();
            price(ex, o);
            s.offers.put(o.id, o);
            return Views.offer(o);
        });
        d.route("POST", "/api/v2/listing-offer/{id}/", ex -> {
            Offer o = pending(ex, true);
            price(ex, o);
            o.status = ApiState.OFFER_PENDING;
            o.responseAt = null;
            return Views.offer(o);
        });
        d.route("POST", "/api/v2/listing-offer/{id}/mark-as-canceled/", ex -> answer(pending(ex, true), ApiState.OFFER_CANCELED));
        d.route("POST", "/api/v2/listing-offer/{id}/mark-as-accepted/", ex -> answer(pending(ex, false), ApiState.OFFER_ACCEPTED));
        d.route("POST", "/api/v2/listing-offer/{id}/mark-as-declined/", ex -> answer(pending(ex, false), ApiState.OFFER_DECLINED));
        d.route("POST", "/api/v2/images/", ex -> {
            User me = ex.me();
            User to = PeopleRoutes.user(s, ex.intParam("to_user_id", 0));
            byte[] bytes = ex.files.get("image");
            if (bytes == null || bytes.length == 0) {
                throw new ApiError(400, "No image.");
            }
            if (s.blocked(to.id, me.id)) {
                throw new ApiError(403, "This user is not accepting your messages.");
            }
            ChatImage image = new ChatImage();
            image.id = s.newId();
            image.ownerId = me.id;
            image.toUserId = to.id;
            image.bytes = bytes;
            s.chatImages.put(image.id, image);
            return Views.obj("image_id", image.id);
        });
        d.route("GET", "/api/v2/images/{id}/", ex -> {
            User me = ex.me();
            ChatImage image = s.chatImages.get(ex.pathInt(1));
            if (image == null || image.ownerId != me.id && image.toUserId != me.id) {
                throw new ApiError(404, "No such image.");
            }
            return Views.obj("url", ListingRoutes.store(s, "chat/" + image.id + ".jpg", image.bytes));
        });
    }

    private static void price(Exchange ex, Offer o) {
        double price;
        try {
            price = Double.parseDouble(ex.required("price_value"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Enter a valid price.");
        }
        if (price <= 0) {
            throw new ApiError(400, "Enter a valid price.");
        }
        o.price = price;
        o.message = String.format(Locale.US, "Offered %s%,.0f", ex.state.country.get("currency_symbol").getAsString(), price);
    }

    /**
     * The pending offer of the path, if the caller is its buyer (or, for an answer, its seller); the
     * buyer may also edit or cancel a declined offer, which an edit makes pending again.
     */
    private static Offer pending(Exchange ex, boolean byBuyer) {
        User me = ex.me();
        Offer o = ex.state.offers.get(ex.pathInt(1));
        if (o == null || o.buyerId != me.id && o.sellerId != me.id) {
            throw new ApiError(404, "No such offer.");
        }
        if ((byBuyer ? o.buyerId : o.sellerId) != me.id) {
            throw new ApiError(403, "You do not have permission to perform this action.");
        }
        if (o.status != ApiState.OFFER_PENDING && !(byBuyer && o.status == ApiState.OFFER_DECLINED)) {
            throw new ApiError(400, "This offer has already been answered.");
        }
        return o;
    }

    private static Object answer(Offer o, int status) {
        o.status = status;
        o.responseAt = ApiState.now();
        return Views.offer(o);
    }
}
