/*
 * Kinds of community notification with their int codes, 0 to 4 in declaration order, of the same
 * kind as CommunityNotification's type.
 */
package community;

/**
 * What a community notification is about.
 */
public enum CommunityNotificationType {
    CommunityNotificationTypeTopic(0),
    CommunityNotificationTypeTopicLike(1),
    CommunityNotificationTypeReply(2),
    CommunityNotificationTypeMention(3),
    CommunityNotificationTypeReplyLike(4);

    private final int mValue;

    private CommunityNotificationType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
