package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class IconRes {
    private IconRes() {
    }

    public static final int ic_notification = R.drawable.ic_notification;
    public static final int notificationIcon = R.drawable.notification_icon;
}
