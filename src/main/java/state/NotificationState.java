package state;

/**
 * The chat push that arrived last (MyFirebaseMessagingService): its sender, thread and the
 * sender's gender. The chat lists clear it (pending) when they show the chats again.
 */
public final class NotificationState {
    private NotificationState() {
    }

    public static String senderId;
    public static String senderName;
    public static String prevMessageId;
    public static String gender;
    public static Object pending;
}
