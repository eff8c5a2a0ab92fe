/*
 * Holds the full classified record as Gson reads it from the server. update overwrites every field
 * with the newer copy, nulls and zeros included, while updateStatus, updateType and setFavorite
 * patch single values in place. Classified.update reads these getters to refresh the list version
 * of the same classified, and getFormattedPhone turns the stored phone into its national number
 * for the edit form.
 */
package model;

import app.model.AttributeGroupValue;
import app.model.ListingImage;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The full classified record: the detail page, and the result of publishing, updating,
 * archiving or changing the status of a classified.
 */
public class ClassifiedActionResult {

    @SerializedName("id") private int id;
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("name") private String name;
    @SerializedName("address") private String address;
    @SerializedName("postal_code") private String postalCode;
    /**
     * Latitude and longitude read as 0.0 when the JSON leaves them out, as every missing primitive
     * here reads as its default.
     */
    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;
    @SerializedName("store_name") private String storeName;
    @SerializedName("phone") private String phone;
    @SerializedName("share_text") private String shareText;
    @SerializedName("archive_title") private String archiveTitle;
    /**
     * May be null; Classified.update takes its id only when it is present.
     */
    @SerializedName("category") private Category category;
    @SerializedName("category_name") private String categoryName;
    @SerializedName("form_type") private City formType;
    @SerializedName("price") private int price;
    @SerializedName("price_unit") private String priceUnit;
    @SerializedName("currency") private String currency;
    @SerializedName("currency_symbol") private String currencySymbol;
    @SerializedName("is_price_visible") private boolean isPriceVisible;
    @SerializedName("is_archivable") private boolean isArchivable;
    @SerializedName("is_favorited") private boolean isFavorited;
    @SerializedName("status") private int status;
    /**
     * statusDetail is copied into the list record's statusText.
     */
    @SerializedName("status_detail") private String statusDetail;
    @SerializedName("type_name") private String typeName;
    @SerializedName("type_id") private int typeId;
    @SerializedName("listing_type") private int listingType;
    @SerializedName("view_count") private int viewCount;
    @SerializedName("created_at") private Date createdAt;
    /**
     * The owner's full profile; Classified.update stores this same object as its User.
     */
    @SerializedName("user") private ProductModel user;
    /**
     * Classified.update takes the URL of the first image as the list thumbnail, and skips it when
     * this is null or empty.
     */
    @SerializedName("images") private List<ListingImage> images;
    @SerializedName("attribute_groups") private List<AttributeGroupValue> attributeGroups;

    /**
     * Takes every value of the server's newer copy of this record.
     */
    public void update(ClassifiedActionResult result) {
        // Object and list fields are assigned by reference, so after update this record shares
        // category, formType, user, images and attributeGroups with the argument; changing one of
        // those lists later changes it in both.
        id = result.id;
        title = result.title;
        description = result.description;
        name = result.name;
        address = result.address;
        postalCode = result.postalCode;
        latitude = result.latitude;
        longitude = result.longitude;
        storeName = result.storeName;
        phone = result.phone;
        shareText = result.shareText;
        archiveTitle = result.archiveTitle;
        category = result.category;
        categoryName = result.categoryName;
        formType = result.formType;
        price = result.price;
        priceUnit = result.priceUnit;
        currency = result.currency;
        currencySymbol = result.currencySymbol;
        isPriceVisible = result.isPriceVisible;
        isArchivable = result.isArchivable;
        isFavorited = result.isFavorited;
        status = result.status;
        statusDetail = result.statusDetail;
        typeName = result.typeName;
        typeId = result.typeId;
        listingType = result.listingType;
        viewCount = result.viewCount;
        createdAt = result.createdAt;
        user = result.user;
        images = result.images;
        attributeGroups = result.attributeGroups;
    }

    /**
     * Changes only the status and its text; every other field keeps its value.
     */
    public void updateStatus(int status, String statusDetail) {
        this.status = status;
        this.statusDetail = statusDetail;
    }

    public void updateType(String typeName, int typeId) {
        this.typeName = typeName;
        this.typeId = typeId;
    }

    /**
     * Gets the phone number without its country code, as the edit form shows it.
     *
     * @param util The phone number library.
     * @return The national number, or the stored text when it does not parse.
     */
    public String getFormattedPhone(PhoneNumberUtil util) {
        try {
            // With a null default region, libphonenumber parses only numbers written with a
            // leading plus and country code: "+61412345678" gives the national number 412345678,
            // returned as "412345678".
            return String.valueOf(util.parse(phone, null).getNationalNumber());
        } catch (NumberParseException e) {
            // A number without a country code, such as "0412345678", fails to parse with no region
            // and comes back as stored.
            return phone;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getShareText() {
        return shareText;
    }

    public String getArchiveTitle() {
        return archiveTitle;
    }

    public Category getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public City getFormType() {
        return formType;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public boolean isPriceVisible() {
        return isPriceVisible;
    }

    public boolean isArchivable() {
        return isArchivable;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    /**
     * Changes only the local flag; nothing here tells the server.
     */
    public void setFavorite(boolean favorited) {
        isFavorited = favorited;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    /**
     * Set from JSON or by updateType; Classified.update copies it together with typeId.
     */
    public String getTypeName() {
        return typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getListingType() {
        return listingType;
    }

    public int getViewCount() {
        return viewCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the ProductModel, which callers that need only a User can use as one.
     */
    public ProductModel getUser() {
        return user;
    }

    /**
     * Null when the JSON has no images key; Classified.update checks for null and for an empty
     * list.
     */
    public List<ListingImage> getImages() {
        return images;
    }

    public List<AttributeGroupValue> getAttributeGroups() {
        return attributeGroups;
    }
}
