/*
 * Lists medicines by name, each with a reminder bell whose state comes from the device calendar
 * through the CalendarContract provider. Reminders are daily recurring events in calendar id 1
 * whose description is the trimmed medicine name: hasReminder queries by that description,
 * addReminder inserts the event and then an alert row keyed by the new event id, and
 * removeReminder deletes by the same description. The bell's on/off state is kept in its view tag,
 * which onReminderClick reads to choose between adding and removing.
 */
package app.adapters;

import app.R;
import interfaces.ItemActionListener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import om.gov.moh.phr.apimodels.ApiMedicationHolder.Medication;

/**
 * The medicines of one prescription group, each with a daily reminder in the phone's calendar.
 * With calendar access (calendarEnabled) the bell adds or removes the reminder; without it, the
 * bell asks the screen for access (requestCalendarPermissions), and the screen rebuilds the list
 * once access is granted.
 */
public class MedicationItemsAdapter extends RecyclerView.Adapter {

    /**
     * Literal provider URIs for the events and reminders tables, used for query, insert and
     * delete.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    private static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");

    private final ArrayList<Medication> medications;
    private final Context context;
    /**
     * Fixed for the adapter's life; when false no calendar query runs and every bell shows off.
     */
    private final boolean calendarEnabled;
    private final ItemActionListener listener;

    public MedicationItemsAdapter(ArrayList<Medication> medications, Context context, boolean calendarEnabled,
                                  ItemActionListener listener) {
        this.medications = medications;
        this.context = context;
        this.calendarEnabled = calendarEnabled;
        this.listener = listener;
    }

    public static class MedicationItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageButton reminderButton;

        public MedicationItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.medicine_name);
            reminderButton = itemView.findViewById(R.id.medicine_reminder);
        }
    }

    /**
     * The event's description is the medicine name, which finds and removes it again.
     */
    private boolean hasReminder(String key) {
        // Rows flagged deleted are left out, since the provider can keep them until sync; any
        // event in calendar 1 with the same description counts as a match.
        Cursor cursor = context.getContentResolver().query(EVENTS, new String[]{Events._ID},
                Events.CALENDAR_ID + " = 1 AND " + Events.DELETED + " != 1 AND " + Events.DESCRIPTION + " = ?",
                new String[]{key}, null);
        // A null cursor, when the provider gives none, reads as no reminder.
        if (cursor == null)
            return false;
        boolean found = cursor.getCount() > 0;
        cursor.close();
        // Only the row count matters; the _ID column is never read.
        return found;
    }

    /**
     * A daily event from the next full hour, with an alert at its start.
     */
    private void addReminder(String title, String key) {
        // Start is the next full hour: at 14:37, adding one hour gives 15:37, and zeroing minutes
        // and seconds gives 15:00:00.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 1);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, 1);
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, key);
        event.put(Events.DTSTART, start.getTimeInMillis());
        // A recurring event takes a DURATION instead of an end time; PT15M is fifteen minutes, and
        // FREQ=DAILY repeats the event every day with no end.
        event.put(Events.DURATION, "PT15M");
        event.put(Events.RRULE, "FREQ=DAILY");
        // The provider needs a time zone on insert; the device's default zone is used.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(Events.HAS_ALARM, 1);
        Uri uri = context.getContentResolver().insert(EVENTS, event);
        // A null URI means the event was not inserted, so no alert row is added either.
        if (uri == null)
            return;
        ContentValues reminder = new ContentValues();
        // The new event's id is the last path segment of the URI that insert returned.
        reminder.put(Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        // Zero minutes before the start: the alert fires when the event begins.
        reminder.put(Reminders.MINUTES, 0);
        context.getContentResolver().insert(REMINDERS, reminder);
    }

    private void removeReminder(String key) {
        // Deletes every event in calendar 1 with that description, so duplicates from repeated
        // adds go together.
        context.getContentResolver().delete(EVENTS, Events.CALENDAR_ID + " = 1 AND " + Events.DESCRIPTION + " = ?",
                new String[]{key});
    }

    private void showReminderState(MedicationItemViewHolder holder, boolean on) {
        holder.reminderButton.setImageResource(on ? R.drawable.reminder_on_icon : R.drawable.reminder_off_icon);
        // The tag, a Boolean, is the state onReminderClick reads back; getTag().equals(true)
        // compares it with the boxed true.
        holder.reminderButton.setTag(on);
    }

    private void onReminderClick(MedicationItemViewHolder holder, Medication medication) {
        // Trimmed so the same key is used for lookup, add and delete; the event title keeps the
        // untrimmed name.
        String key = medication.getMedicineName().trim();
        if (!calendarEnabled) {
            // Without access the row is left as it is; the listener gets the medication and its
            // key.
            listener.requestCalendarPermissions(medication, key);
        } else if (holder.reminderButton.getTag().equals(true)) {
            removeReminder(key);
            showReminderState(holder, false);
        } else {
            addReminder(medication.getMedicineName(), key);
            showReminderState(holder, true);
        }
    }

    public void bindMedication(MedicationItemViewHolder holder, int position) {
        Medication medication = medications.get(position);
        holder.nameText.setText(medication.getMedicineName());
        // Queries the calendar provider on every bind, but only when calendarEnabled is true.
        showReminderState(holder, calendarEnabled && hasReminder(medication.getMedicineName().trim()));
        holder.reminderButton.setOnClickListener(v -> onReminderClick(holder, medication));
    }

    @Override
    public MedicationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medication_item, parent, false);
        return new MedicationItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMedication((MedicationItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return medications.size();
    }
}
