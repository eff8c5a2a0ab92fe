package t4;

/**
 * Status of an offer on a listing, as the offers API sends it.
 */
public enum ChatListingOfferStatus {
    ChatListingOfferStatusPending(0),
    ChatListingOfferStatusAccepted(1),
    ChatListingOfferStatusDeclined(2),
    ChatListingOfferStatusCanceled(3);

    private final int value;

    ChatListingOfferStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
