/*
 * Holds a listing's data in public fields that callers may set directly or through the setters.
 * Every accessor reads or writes one field unchanged, so alias pairs such as getImageUrl and
 * getThumbnailUrl always agree. getStatusText is the only method that does more than pass a field
 * through.
 */
package t4;

import java.util.Date;

/**
 * A listing a chat is about, as stored in chat_listing and passed between screens as JSON. Several
 * callers name the same datum differently, so some getters and setters are aliases.
 */
public class ChatListing {

    public int id;
    public int userId;
    public String thumbnail;
    public String title;
    /**
     * hasPrice and displayPrice() return the displayPrice flag, not a test on this value, so a
     * listing priced at 0 can still report that it has a price.
     */
    public double price;
    public boolean displayPrice;
    public String currency;
    public int status;
    public String description;
    public Date dateCreated;
    public Date updated;
    public int listingType;
    public int categoryId;
    public String city;
    public String address;
    public String country;
    public String state;

    public int id() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int userId() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSellerId(int userId) {
        this.userId = userId;
    }

    /**
     * thumbnail(), getImageUrl and getThumbnailUrl all read this one field, and setImageUrl is its
     * only setter.
     */
    public String thumbnail() {
        return thumbnail;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public void setImageUrl(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String title() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double price() {
        return price;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean displayPrice() {
        return displayPrice;
    }

    public boolean hasPrice() {
        return displayPrice;
    }

    public void setPriceVisible(boolean displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String currency() {
        return currency;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the stored currency string as it is; no code is turned into a symbol here.
     */
    public String getCurrencySymbol() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int status() {
        return status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** A label for the statuses the chat screens show: pending, reserved and archived. */
    public String getStatusText() {
        // The status is checked against three codes in turn. For example, status 5 yields
        // "Reserved", while 1 (active) or any code outside the three yields null, so callers must
        // handle a missing label.
        if (status == ChatListingStatus.ChatListingStatusPending.getValue()) return "Pending";
        if (status == ChatListingStatus.ChatListingStatusReserved.getValue()) return "Reserved";
        if (status == ChatListingStatus.ChatListingStatusArchived.getValue()) return "Archived";
        return null;
    }

    public String description() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date dateCreated() {
        return dateCreated;
    }

    /**
     * getPostedAt, getDate and dateCreated() all return the creation date, and setCreatedAt is the
     * only way to change it.
     */
    public Date getPostedAt() {
        return dateCreated;
    }

    public Date getDate() {
        return dateCreated;
    }

    public void setCreatedAt(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date updated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * setUpdated, setUpdatedAt and setLastSynced all overwrite the same field, so the last one
     * called wins and a sync time cannot be told apart from an edit time.
     */
    public void setUpdatedAt(Date updated) {
        this.updated = updated;
    }

    public void setLastSynced(Date updated) {
        this.updated = updated;
    }

    /**
     * listingType, categoryId, city, address, country and state have setters but no getters here,
     * so reading them goes through the public fields.
     */
    public void setListingType(int listingType) {
        this.listingType = listingType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * setCategory takes the category id, the same as setCategoryId, not a category object.
     */
    public void setCategory(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }
}
