/*
 * Lists vaccinations and, when showDates is on, lets the user toggle a calendar reminder for each
 * scheduled dose. Each dose is keyed by its trimmed vaccine name followed by its run id.
 * insertCalendarEvent stores that key as the event description in calendar 1, hasCalendarEvent
 * looks for it during bind to set the button state, and deleteCalendarEvent removes events by it.
 * The reminder button's tag holds a Boolean mirroring whether the event exists, so onReminderClick
 * toggles without querying, and each toggle also posts a local notification. filter rebuilds the
 * shown list from a snapshot taken in the constructor.
 */
package app.adapters;

import resources.ColorIds;
import resources.DrawableIds;
import resources.IconIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import compat.NotificationChannels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import interfaces.ItemActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import om.gov.moh.phr.apimodels.ApiImmunizationHolder;

public class VaccinationAdapter extends RecyclerView.Adapter
{
    public static class VaccinationViewHolder extends RecyclerView.ViewHolder
    {
        TextView vaccineNameView;
        TextView estNameView;
        TextView scheduledView;
        ImageButton reminderButton;

        public VaccinationViewHolder(View itemView)
        {
            super(itemView);

            vaccineNameView = itemView.findViewById(ViewIds.vaccineNameText);
            estNameView = itemView.findViewById(ViewIds.institutionText);
            scheduledView = itemView.findViewById(ViewIds.dateText);
            reminderButton = itemView.findViewById(ViewIds.reminderButton);
        }
    }

    /**
     * This flag is fixed per adapter. When true, rows show scheduled dates with reminder buttons;
     * when false, they show the given date and hide the button.
     */
    private final boolean showDates;
    /**
     * When false, reminder taps are reported to the listener instead of touching the calendar.
     */
    private final boolean calendarEnabled;
    /**
     * This is the caller's list itself. filter clears and refills it, so the caller sees the
     * filtered contents.
     */
    private final ArrayList items;
    private final ArrayList allItems;
    private final Context context;
    private final ItemActionListener listener;

    public VaccinationAdapter(ArrayList items, Context context, boolean showDates, boolean calendarEnabled,
                              ItemActionListener listener)
    {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // This snapshot of the initial items is what filter restores from; items added to the list
        // later are not included.
        this.allItems = new ArrayList();
        this.allItems.addAll(items);
        this.showDates = showDates;
        this.calendarEnabled = calendarEnabled;
    }

    private void deleteCalendarEvent(String eventKey)
    {
        // This deletes every event in calendar 1 whose description equals the key, so duplicate
        // events with the same key are all removed.
        Uri eventUri = Uri.parse("content://com.android.calendar/events");
        context.getContentResolver()
                .delete(eventUri, "calendar_id=? and description=?", new String[]{"1", eventKey});
    }

    /**
     * Returns the calendar provider's base URI with a trailing slash, or an empty string if
     * building it throws. insertCalendarEvent appends "events" and "reminders" to this base.
     */
    private String getCalendarUri()
    {
        String calendarUriBase = null;
        Uri calendars = null;
        try
        {
            calendars = Uri.parse("content://com.android.calendar/");

            calendarUriBase = calendars.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return calendarUriBase != null ? calendarUriBase : "";
    }

    private void insertCalendarEvent(String title, String eventKey, Date startDate)
    {
        // The empty-string check skips insertion entirely when getCalendarUri produced no base.
        if (!getCalendarUri().equals(""))
        {
            String eventUriString = getCalendarUri() + "events";
            ContentValues eventValues = new ContentValues();
            Uri eventUri = Uri.parse(eventUriString);
            ContentResolver cr = context.getContentResolver();
            // The event is stored in the device's default time zone, so DTSTART's instant is shown
            // in local time.
            TimeZone timeZone = TimeZone.getDefault();

            eventValues.put(Events.CALENDAR_ID, 1);
            eventValues.put(Events.TITLE, title);
            eventValues.put(Events.DESCRIPTION, eventKey);
            eventValues.put(Events.ALL_DAY, 0);
            eventValues.put(Events.DTSTART, startDate.getTime()); // event starts at
            eventValues.put(Events.DTEND, startDate.getTime() + 60 * 60 * 1000); // ends 60 minutes later
            eventValues.put(Events.EVENT_TIMEZONE, timeZone.getID());
            eventValues.put(Events.HAS_ALARM, 1);

            Uri event = cr.insert(eventUri, eventValues);
            if (event == null)
            {
                return;
            }

            Uri remindersUri = Uri.parse(getCalendarUri() + "reminders");

            ContentValues reminderValues = new ContentValues();
            // The new event's id is the last path segment of the URI returned by insert, and the
            // reminder rows must reference that id.
            reminderValues.put(Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
            reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            // Two alerts are inserted from the same values, with MINUTES changed between the
            // inserts. The first fires 24 * 60 = 1440 minutes (one day) before the start, and the
            // second 60 minutes before.
            reminderValues.put(Reminders.MINUTES, 24 * 60);

            cr.insert(remindersUri, reminderValues);

            reminderValues.put(Reminders.MINUTES, 60);

            cr.insert(remindersUri, reminderValues);
        }
    }

    private void onReminderClick(VaccinationViewHolder holder, ApiImmunizationHolder.ApiImmunizationInfo vaccine, String vaccineName, View v)
    {
        if (calendarEnabled)
        {
            // bind sets the tag to a Boolean before installing this listener, and bind is the only
            // place it is installed, so getTag is not null here.
            if (holder.reminderButton.getTag().equals(true))
            {
                // The key is built exactly as in insertCalendarEvent and hasCalendarEvent, so the
                // same events are matched.
                deleteCalendarEvent(vaccine.getVaccineName().trim() + vaccine.getRunId());
                holder.reminderButton.setImageResource(DrawableIds.reminderOffIcon);
                holder.reminderButton.setColorFilter(ContextCompat.getColor(context,
                        ColorIds.reminderOff));
                holder.reminderButton.setTag(false);
                showReminderNotification(context, vaccineName + " | ",
                        context.getResources().getString(StringIds.reminderRemoved));
            }
            else
            {
                insertCalendarEvent(vaccineName,
                        vaccine.getVaccineName().trim() + vaccine.getRunId(), vaccine.getScheduledOn());
                holder.reminderButton.setImageResource(DrawableIds.reminderOnIcon);
                holder.reminderButton.setTag(true);
                holder.reminderButton.setColorFilter(ContextCompat.getColor(context,
                        ColorIds.reminderOn));
                showReminderNotification(context, vaccineName + " | ",
                        context.getResources().getString(StringIds.reminderAdded));
            }
        }
        else
        {
            // With the calendar off, the tap is passed to the listener with false and the
            // facility's full name.
            listener.onItemClicked(false, vaccine.getEstFullName());
        }
    }

    private boolean hasCalendarEvent(Context context, String eventKey)
    {
        Cursor cursor;
        boolean eventExists = false;
        // The query selects every non-deleted event in calendar 1 and matches the description in
        // Java. The projection places DESCRIPTION at column index 2, which is the column the loop
        // reads.
        cursor = context.getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"),
                new String[]{
                        Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
                        Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION},
                "((" + Events.CALENDAR_ID + " = 1) AND ( " + Events.DELETED + " != 1 ) )",
                null, null);

        // getCount() > 0 skips an empty result, and moveToFirst places the do-while loop on the
        // first row.
        if (cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                // An exact match on the description, the key that insertCalendarEvent stores and
                // deleteCalendarEvent deletes by.
                if (cursor.getString(2) != null && cursor.getString(2).equals(eventKey))
                {
                    eventExists = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop, including when a match breaks out early.
        cursor.close();
        return eventExists;
    }

    private void showReminderNotification(Context context, String title, String text)
    {
        // The content intent wraps an empty Intent. FLAG_IMMUTABLE is required for PendingIntents
        // on recent Android versions, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "Reminders")
                        .setSmallIcon(IconIds.notificationIcon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O onward. The channel id "Reminders" matches
        // the one given to the builder, and creating an existing channel again does not duplicate
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = NotificationChannels.createChannel("Reminders", "Reminders", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A fixed id means each new reminder notification replaces the previous one instead of
        // stacking.
        int notificationId = 1;
        notificationManager.notify(notificationId, builder.build());
    }

    public void filter(String text)
    {
        // Matching is case-insensitive: the query and each vaccine name are lowercased with the
        // default locale, then compared with contains. For example, "POL" becomes "pol" and
        // matches a vaccine named "Polio".
        text = text.toLowerCase(Locale.getDefault());
        items.clear();
        // An empty query restores every snapshot item in its original order.
        if (text.length() == 0)
        {
            items.addAll(allItems);
        }
        else
        {
            for (ApiImmunizationHolder.ApiImmunizationInfo vaccine : (ArrayList<ApiImmunizationHolder.ApiImmunizationInfo>) allItems)
            {
                if (vaccine.getVaccineName().toLowerCase(Locale.getDefault()).contains(text))
                {
                    items.add(vaccine);
                }
            }
        }
        // A full rebind is needed because the list contents were replaced in place.
        notifyDataSetChanged();
    }

    public void bind(VaccinationViewHolder holder, final int position)
    {
        final ApiImmunizationHolder.ApiImmunizationInfo vaccine = (ApiImmunizationHolder.ApiImmunizationInfo) items.get(position);
        holder.vaccineNameView.setText(vaccine.getVaccineName());
        if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
            holder.estNameView.setText(vaccine.getEstFullName());
        else
            holder.estNameView.setText(vaccine.getEstFullNameNls());

        if (showDates)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            if (vaccine.getScheduledOn() != null)
            {
                String vaccineName = "(" + vaccine.getVaccineName() + ")";
                // The button is reset to the off state before the lookup, because a recycled
                // holder may still show another dose's on state.
                holder.reminderButton.setTag(false);
                holder.reminderButton.setImageResource(DrawableIds.reminderOffIcon);
                holder.reminderButton.setColorFilter(ContextCompat.getColor(context,
                        ColorIds.reminderOff));
                if (calendarEnabled)
                {
                    // This runs one content-provider query per bind for each scheduled dose.
                    if (hasCalendarEvent(context, vaccine.getVaccineName().trim() + vaccine.getRunId()))
                    {
                        holder.reminderButton.setImageResource(DrawableIds.reminderOnIcon);
                        holder.reminderButton.setColorFilter(ContextCompat.getColor(context,
                                ColorIds.reminderOn));
                        holder.reminderButton.setTag(true);
                    }
                }
                holder.reminderButton.setOnClickListener(v -> onReminderClick(holder, vaccine, vaccineName, v));
            }
            else
            {
                // Rows without a scheduled date get no click handler, so a handler left over from
                // another dose cannot fire on this row.
                holder.reminderButton.setOnClickListener(null);
            }
            holder.scheduledView.setText(vaccine.getScheduledOnString());
        }
        else
        {
            // The button is hidden here and never made visible again, which holds together because
            // showDates is the same for every row of this adapter.
            holder.reminderButton.setVisibility(View.GONE);
            if (vaccine.getGivenOn() != null)
            {
                holder.scheduledView.setText(vaccine.getGivenOn());
            }
            else
            {
                // Without a given date, the row shows "--" in place of a date.
                holder.scheduledView.setText("--");
            }
        }
    }

    @Override
    public VaccinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.vaccinationItem, parent, false);
        return new VaccinationViewHolder(itemView);
    }

    public void refresh()
    {
        // This rebinds every row, which repeats the calendar lookup so the reminder icons follow
        // the calendar's current state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates VaccinationViewHolder.
        bind((VaccinationViewHolder) holder, position);
    }
}
