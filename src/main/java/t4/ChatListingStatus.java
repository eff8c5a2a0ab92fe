package t4;

/**
 * Status of a listing, as the classifieds API sends it.
 */
public enum ChatListingStatus {
    ChatListingStatusActive(1),
    ChatListingStatusBumping(2),
    ChatListingStatusSpotlighting(3),
    ChatListingStatusPromoting(4),
    ChatListingStatusReserved(5),
    ChatListingStatusPending(6),
    ChatListingStatusArchived(7);

    private final int value;

    ChatListingStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
