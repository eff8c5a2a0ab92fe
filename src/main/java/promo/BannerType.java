package promo;

/**
 * What a banner opens when tapped: a link, a user, a classified or a category.
 */
public enum BannerType {
    BannerTypeLink(0),
    BannerTypeUser(1),
    BannerTypeClassified(2),
    BannerTypeCategory(3);

    private final int mValue;

    private BannerType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
