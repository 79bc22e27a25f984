package state;

import om.gov.moh.phr.apimodels.ChatNotification;

/** The latest chat notification's sender, kept while the app runs. */
public final class NotificationState {

    public static String senderId;
    public static String senderName;
    public static String prevMessageId;
    public static String gender;
    /** A chat notification waiting to be opened; a chat list that shows its rows clears it. */
    public static ChatNotification pending;

    private NotificationState() {
    }
}
