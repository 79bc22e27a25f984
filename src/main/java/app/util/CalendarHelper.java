package app.util;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Tells the device's calendar provider that its events changed, so calendar views that watch it
 * (the phone's calendar, the appointment reminders) read them again.
 */
public class CalendarHelper {
    private final Context context;

    public CalendarHelper(Context context) {
        this.context = context;
    }

    public void refresh() {
        context.getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
    }
}
