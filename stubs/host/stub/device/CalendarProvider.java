/*
 * Calls reach SQLite directly, without the platform provider's checks on event values, its
 * sync-adapter handling or its other tables such as instances and attendees.
 */
package stub.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

/**
 * Stands in for the device's calendar provider (CalendarContract's authority, which the
 * Robolectric host lacks): the calendars, events and their reminders, in an in-memory SQLite
 * database that holds the phone's own local calendar (id 1). Insert, query, update and delete, on a
 * table (content://com.android.calendar/events) or one row (.../events/7); deleting an event
 * deletes its reminders. Host support for the tests and the start, put in place by HostApp.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_access_level INTEGER,"
                + " ownerAccount TEXT, visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1)");
        database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                + " duration TEXT, rrule TEXT, allDay INTEGER DEFAULT 0, eventTimezone TEXT,"
                + " hasAlarm INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " method INTEGER DEFAULT 0, minutes INTEGER DEFAULT -1)");
        ContentValues phone = new ContentValues();
        phone.put(CalendarContract.Calendars.ACCOUNT_NAME, "Phone");
        phone.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        phone.put(CalendarContract.Calendars.NAME, "Phone");
        phone.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Phone");
        phone.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        phone.put(CalendarContract.Calendars.OWNER_ACCOUNT, "Phone");
        database.insert("calendars", null, phone);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any columns are accepted, whereas the platform provider rejects an event without a start
        // time or time zone and sets hasAlarm when a reminder is added.
        long id = database.insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        if (table.equals("events")) {
            database.delete("reminders", "event_id IN (SELECT _id FROM events"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        int count = database.delete(table, where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider gives a MIME type for each table and row URI; this stub gives
        // null.
        return null;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !List.of("calendars", "events", "reminders").contains(path.get(0))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return path.get(0);
    }

    /** A row's URI (events/7) narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs) : selectionArgs;
    }
}
