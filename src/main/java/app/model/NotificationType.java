/*
 * Gives each notification target the int that Notification.getType carries, 0 to 4 in declaration
 * order.
 */
package app.model;

/**
 * What a notification opens when tapped.
 */
public enum NotificationType {
    NotificationTypeLink(0),
    NotificationTypeUser(1),
    NotificationTypeReview(2),
    NotificationTypeClassified(3),
    NotificationTypeCategory(4);

    private final int mValue;

    private NotificationType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
