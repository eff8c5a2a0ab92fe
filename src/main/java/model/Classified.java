/*
 * Holds a classified at list level, filled in one of three ways: by Gson from JSON (parse), from
 * the full ClassifiedActionResult through update, or from a chat listing and its owner. update and
 * the patch methods change fields in place, so every holder of the same instance sees the change.
 * Many getters are aliases that return the same field, such as getId and getListingId, or getUser,
 * getOwner and getSeller.
 */
package model;

import java.util.Date;

import app.core.ServiceLocator;

import t4.ChatListing;
import t4.ChatUser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A classified as lists show it (the "simple classified"); the full record is
 * ClassifiedActionResult, whose changes are copied in with update.
 */
public class Classified {

    @SerializedName("id") private int id;
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("currency") private String currency;
    @SerializedName("price") private int price;
    @SerializedName("is_price_visible") private boolean isPriceVisible;
    @SerializedName("listing_type") private int listingType;
    @SerializedName("status") private int status;
    @SerializedName("status_text") private String statusText;
    @SerializedName("type_name") private String typeName;
    @SerializedName("type_id") private int typeId;
    @SerializedName("category_id") private int categoryId;
    /**
     * City, state and country are set only from JSON or a chat listing; update leaves them as they
     * were.
     */
    @SerializedName("city") private String city;
    @SerializedName("state") private String state;
    @SerializedName("country") private String country;
    @SerializedName("address") private String address;
    @SerializedName("created_at") private Date createdAt;
    /**
     * After update this holds the full record's ProductModel, a subclass of User, as the same
     * object.
     */
    @SerializedName("user") private User user;

    public Classified() {
    }

    /**
     * Starts from defaults, so city, state and country stay null, and imageUrl stays null when the
     * record has no images.
     */
    public Classified(ClassifiedActionResult result) {
        update(result);
    }

    /**
     * The listing a chat is about, with its owner, as the chat screen opens it.
     */
    public Classified(ChatListing listing, ChatUser owner) {
        id = listing.getId();
        title = listing.getTitle();
        description = listing.description;
        imageUrl = listing.getImageUrl();
        currency = listing.getCurrency();
        // An int cast, so any fraction is dropped: a price of 19.99 would read as 19. statusText,
        // typeName and typeId are not set in this constructor and keep their defaults.
        price = (int) listing.getPrice();
        isPriceVisible = listing.hasPrice();
        listingType = listing.listingType;
        status = listing.getStatus();
        categoryId = listing.categoryId;
        city = listing.city;
        state = listing.state;
        country = listing.country;
        address = listing.address;
        createdAt = listing.getDate();
        // model.User is read from JSON only, so the owner is built in its JSON shape.
        JsonObject user = new JsonObject();
        user.addProperty("id", owner.getId());
        user.addProperty("username", owner.getUsername());
        // A null display name falls back to the username.
        user.addProperty("name", owner.displayName != null ? owner.displayName : owner.getUsername());
        user.addProperty("description", owner.description);
        user.addProperty("is_verified", owner.verified);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("image_url", owner.getAvatar());
        user.add("avatar", avatar);
        // Written with the app's Gson and read back with the same one below, so the date goes
        // through one format both ways.
        user.add("created_at", ServiceLocator.getGson().toJsonTree(owner.getDate(), Date.class));
        this.user = ServiceLocator.getGson().fromJson(user, User.class);
    }

    /**
     * Reads a classified from its JSON text, as a shared chat card carries it.
     */
    public static Classified parse(String text) {
        // Uses a default Gson, not the one ServiceLocator gives, so any adapters or date format
        // set there do not apply here.
        return new Gson().fromJson(text, Classified.class);
    }

    /**
     * Copies the values the full record shares with this one.
     */
    public void update(ClassifiedActionResult result) {
        id = result.getId();
        title = result.getTitle();
        description = result.getDescription();
        // The thumbnail changes only when the record has at least one image; with a null or empty
        // list the earlier URL stays.
        if (result.getImages() != null && !result.getImages().isEmpty()) {
            imageUrl = result.getImages().get(0).getUrl();
        }
        currency = result.getCurrency();
        price = result.getPrice();
        isPriceVisible = result.isPriceVisible();
        listingType = result.getListingType();
        status = result.getStatus();
        statusText = result.getStatusDetail();
        typeName = result.getTypeName();
        typeId = result.getTypeId();
        // A record without a category keeps the earlier category id.
        if (result.getCategory() != null) {
            categoryId = result.getCategory().getId();
        }
        // From here on values are copied as they are, nulls included.
        address = result.getAddress();
        createdAt = result.getCreatedAt();
        user = result.getUser();
    }

    public void applyActionResult(ClassifiedActionResult result) {
        update(result);
    }

    public void applyResult(ClassifiedActionResult result) {
        update(result);
    }

    /**
     * statusText here is what the full record calls statusDetail.
     */
    public void updateStatus(int status, String statusText) {
        this.status = status;
        this.statusText = statusText;
    }

    public void updateType(String typeName, int typeId) {
        this.typeName = typeName;
        this.typeId = typeId;
    }

    /**
     * Applies a "classified changed" broadcast, whose two values are the type name and id.
     */
    public void updateDetails(String typeName, String typeId) {
        // Integer.parseInt runs before anything is assigned: "12" sets typeId to 12, while a null
        // or non-numeric value throws NumberFormatException and leaves both fields unchanged.
        updateType(typeName, Integer.parseInt(typeId));
    }

    public void updateInfo(String typeName, String typeId) {
        updateDetails(typeName, typeId);
    }

    public void applyChange(String typeName, String typeId) {
        updateDetails(typeName, typeId);
    }

    public int getId() {
        return id;
    }

    public int getListingId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPrice() {
        return price;
    }

    public boolean isPriceVisible() {
        return isPriceVisible;
    }

    public int getListingType() {
        return listingType;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Returns the category id, as getCategoryId does, not a Category object.
     */
    public int getCategory() {
        return categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDate() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public User getOwner() {
        return user;
    }

    /**
     * Returns the owner object itself, the same as getUser.
     */
    public User getUserId() {
        return user;
    }

    public User getSeller() {
        return user;
    }
}
