/*
 * Lists appointments in a RecyclerView and ties each regular row to an event in the device
 * calendar, found by its reservation id. getItemViewType picks a toggle card or a regular card,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the texts and wires
 * the clicks. On regular rows a Boolean tag on the calendar button, set from hasCalendarEvent at
 * bind time, decides whether a click calls addCalendarEvent or deleteCalendarEvent, and either way
 * a local notification follows. Cancel and reschedule go through a popup menu to the
 * ItemActionListener, which also receives reminder-switch turns and calendar permission requests.
 */
package app.adapters;

import app.R;
import interfaces.ItemActionListener;
import app.util.AppUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder.Appointments;

public class AppointmentsAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Appointments, cast on every access. setItems replaces it by reference.
     */
    private ArrayList items;
    private final Context context;
    private final ItemActionListener listener;
    /**
     * When false, rows never query the calendar provider, and the calendar button asks the
     * listener for permission instead of adding or removing events.
     */
    private final boolean calendarEnabled;
    /**
     * When true, no row gets the toggle card, menu buttons are hidden and calendar buttons are
     * dimmed and disabled.
     */
    private final boolean upcomingOnly;

    public AppointmentsAdapter(ItemActionListener listener, Context context, boolean calendarEnabled, boolean upcomingOnly) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.calendarEnabled = calendarEnabled;
        this.upcomingOnly = upcomingOnly;
    }

    /**
     * Deletes every event in calendar 1 whose description equals the reservation id, so duplicates
     * are removed together. This matches how addCalendarEvent stores the id in DESCRIPTION.
     */
    private void deleteCalendarEvent(String reservationId) {
        context.getContentResolver().delete(
                Uri.parse("content://com.android.calendar/events"),
                "calendar_id=? and description=?",
                new String[] {String.valueOf(1), reservationId});
    }
    /**
     * The 0.4 alpha dims the button so that its disabled state is visible.
     */
    private void setButtonDisabled(ImageButton imageButton) {
        imageButton.setEnabled(false);
        imageButton.setClickable(false);
        imageButton.setAlpha(0.4f);
    }
    private void setButtonEnabled(ImageButton imageButton) {
        imageButton.setEnabled(true);
        imageButton.setClickable(true);
        imageButton.setAlpha(1.0f);
    }


    /**
     * Returns the calendar provider root with a trailing slash, so callers append "events" or
     * "reminders" directly. It returns an empty string only if parsing throws, and
     * addCalendarEvent then does nothing.
     */
    private String getCalendarUriPrefix() {
        Uri calendars = null;

        try {
            calendars = Uri.parse("content://com.android.calendar/");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (calendars != null) {
            return calendars.toString();
        }

        return "";
    }

    /**
     * Inserts a timed, non-all-day event in calendar 1 in the default time zone, with the
     * reservation id as description so that hasCalendarEvent and deleteCalendarEvent can find it
     * again. Two alert reminders are then attached. If the event insert returns null, no reminders
     * are written.
     */
    private void addCalendarEvent(String title, String reservationId, Date date) {
        if (!getCalendarUriPrefix().equals("")) {
            Uri eventsUri = Uri.parse(getCalendarUriPrefix() + "events");
            ContentResolver cr = context.getContentResolver();
            TimeZone timeZone = TimeZone.getDefault();

            // event insert
            ContentValues values = new ContentValues();
            values.put(Events.CALENDAR_ID, 1);
            values.put(Events.TITLE, title);
            values.put(Events.DESCRIPTION, reservationId);
            values.put(Events.ALL_DAY, 0);
            values.put(Events.DTSTART, date.getTime());
            values.put(Events.DTEND, date.getTime() + 60 * 60 * 1000); // ends one hour after the start
            values.put(Events.EVENT_TIMEZONE, timeZone.getID());
            values.put(Events.HAS_ALARM, 1);
            // On success the returned URI ends in the new event's row id, which is parsed at the
            // reminder step to link the reminders.
            Uri event = cr.insert(eventsUri, values);
            if (event == null) {
                return;
            }

            // reminder insert
            Uri remindersUri = Uri.parse(getCalendarUriPrefix() + "reminders");
            // Starts from fresh values because the reminders table takes different columns than
            // events.
            values = new ContentValues();
            values.put(Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
            values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            values.put(Reminders.MINUTES, 24 * 60); // 24 hours before event
            // The same values are reused for the second insert and only MINUTES changes, so the
            // event gets two separate reminder rows.
            cr.insert(remindersUri, values);

            values.put(Reminders.MINUTES, 60); // 1 hour before event
            cr.insert(remindersUri, values);
        }
    }

    /**
     * Inner rather than static so the constructor can read upcomingOnly and call
     * setButtonDisabled. onBindViewHolder sets the button state again on every bind anyway.
     */
    private class AppointmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView clinicText;
        private final TextView startText;
        private final TextView facilityText;
        private final ImageButton menuButton;
        private final ImageButton calendarButton;
        private final ImageView clinicIcon;
        public AppointmentViewHolder(View itemView) {
            super(itemView);
            this.facilityText = itemView.findViewById(R.id.right_text);
            this.clinicText = itemView.findViewById(R.id.left_text);
            this.menuButton = itemView.findViewById(R.id.more);
            this.startText = itemView.findViewById(R.id.button_text);
            this.calendarButton = itemView.findViewById(R.id.calendar_button);
            this.clinicIcon = itemView.findViewById(R.id.right_icon);
            if(upcomingOnly) {
                menuButton.setVisibility(View.GONE);
                setButtonDisabled(calendarButton);
            }
        }
    }

    /**
     * Card for the toggle type, with a reminder switch and a status line instead of a calendar
     * button.
     */
    private class ToggleViewHolder extends RecyclerView.ViewHolder {

        private final ImageButton moreButton;
        private final TextView clinicText;
        private final TextView startText;
        private final TextView facilityText;
        private final TextView statusText;
        private final ImageView clinicIcon;
        private final SwitchMaterial reminderSwitch;
        public ToggleViewHolder(View itemView) {
            super(itemView);
            this.reminderSwitch = itemView.findViewById(R.id.reminder_switch);
            this.statusText = itemView.findViewById(R.id.status_text);
            this.facilityText = itemView.findViewById(R.id.right_text);
            this.clinicText = itemView.findViewById(R.id.left_text);
            this.moreButton = itemView.findViewById(R.id.more);
            this.startText = itemView.findViewById(R.id.button_text);
            this.clinicIcon = itemView.findViewById(R.id.right_icon);
            if(upcomingOnly) {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the row and animates its removal. A position equal to the list size, one past the
     * last row, is ignored.
     */
    public void removeItem(int position) {
        if(items.size()!= position) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Redraws the row, e.g. after its appointment changed. */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Keeps the caller's list itself and rebinds every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Appointments appointment = (Appointments) items.get(position);
        if(appointment.getAppType().equals("12") && appointment.getDateDiffFromNow() != null && appointment.getDateDiffFromNow() < 1 && !appointment.isDateOver() && !upcomingOnly)
            return 0;
        return 1;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Appointments appointment = (Appointments) items.get(position);
        String facilityName, clinicName;
        // Only the "en" language uses the plain names; every other language uses the Nls variants.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            facilityName = appointment.getEstName();
            clinicName = appointment.getClinicName();
        }
        else {
            facilityName = appointment.getEstNameNls();
            clinicName = appointment.getClinicNameNls();
        }

        if(holder instanceof ToggleViewHolder) {
            ToggleViewHolder appointmentHolder = (ToggleViewHolder) holder;
            appointmentHolder.clinicText.setText(clinicName);
            appointmentHolder.facilityText.setText(facilityName);
            appointmentHolder.startText.setText(appointment.getStart());
            appointmentHolder.clinicIcon.setImageResource(appointment.getClinicIcon());
            // The old listener is cleared first. Otherwise, on a recycled holder, the programmatic
            // setChecked below could fire a previous row's onItemAction.
            appointmentHolder.reminderSwitch.setOnCheckedChangeListener(null);
            // An enabled status leaves the switch checked and unclickable, so it cannot be turned
            // off. A disabled status leaves it unchecked and clickable.
            if(appointment.getStatus()) {
                setSwitchState(false, appointmentHolder.reminderSwitch, true);
                appointmentHolder.statusText.setText(context.getResources().getString(R.string.enabled));
            } else {
                appointmentHolder.statusText.setText(context.getResources().getString(R.string.disabled));
                setSwitchState(true, appointmentHolder.reminderSwitch, false);
            }


            // Only switching on is reported, with the holder's current adapter position.
            appointmentHolder.reminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    listener.onItemAction(appointment.getEstCode(), appointment.getReservationId(), appointmentHolder.getAdapterPosition());
                }
            });

            appointmentHolder.moreButton.setOnClickListener(v -> {
                // The position is read when the click happens, not captured at bind, so it stays
                // correct after earlier rows are removed.
                showPopupMenu(appointmentHolder.moreButton, appointment, appointmentHolder.getAdapterPosition());
            });

        } else if (holder instanceof AppointmentViewHolder) {
            AppointmentViewHolder appointmentHolder = (AppointmentViewHolder) holder;
            appointmentHolder.clinicText.setText(clinicName);
            appointmentHolder.facilityText.setText(facilityName);
            appointmentHolder.startText.setText(appointment.getStart());
            appointmentHolder.clinicIcon.setImageResource(appointment.getClinicIcon());
            // Holders are recycled, so the tag, icon and color are reset on every bind. The Boolean tag records
            // whether a calendar event exists for this appointment and decides what the next click
            // does.
            appointmentHolder.calendarButton.setTag(false);
            appointmentHolder.calendarButton.setImageResource(R.drawable.ic_baseline_notifications_none_24);
            appointmentHolder.calendarButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGray));
            // The provider is queried only when calendarEnabled is true, so without access the row
            // keeps the gray "none" state set just above.
            if(calendarEnabled && hasCalendarEvent(appointment.getReservationId())) {
                appointmentHolder.calendarButton.setImageResource(R.drawable.ic_round_notifications_active_24);
                appointmentHolder.calendarButton.setTag(true);
                appointmentHolder.calendarButton.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack));
            }

            appointmentHolder.menuButton.setOnClickListener(v -> {
                showPopupMenu(appointmentHolder.menuButton, appointment, appointmentHolder.getAdapterPosition());
            });

            appointmentHolder.calendarButton.setOnClickListener(v -> {
                if (calendarEnabled) {
                    // A true tag means an event exists, so the click deletes it. A false tag
                    // switches the icon first and then inserts the event with the appointment's
                    // description as its title and its start date.
                    if (appointmentHolder.calendarButton.getTag().equals(true)) {
                        deleteCalendarEvent(appointment.getReservationId());
                        appointmentHolder.calendarButton.setImageResource(R.drawable.ic_baseline_notifications_none_24);
                        appointmentHolder.calendarButton.setTag(false);
                        appointmentHolder.calendarButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGray));
                        showReminderNotification(context, appointment.getDescription() + " | ", context.getResources().getString(R.string.reminder_removed));
                    } else {
                        appointmentHolder.calendarButton.setImageResource(R.drawable.ic_round_notifications_active_24);
                        appointmentHolder.calendarButton.setTag(true);
                        appointmentHolder.calendarButton.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack));
                        addCalendarEvent(appointment.getDescription(), appointment.getReservationId(), appointment.getStartDate());
                        showReminderNotification(context, appointment.getDescription() + " | ", context.getResources().getString(R.string.reminder_added));
                    }
                } else {
                    // Without calendar access no event is touched: the listener is asked for
                    // permission with false and the English clinic name.
                    listener.onPermissionRequired(false, appointment.getClinicName());
                }
            });
            //disable the calendar and more buttons if past date or upcoming only
            if(!upcomingOnly && appointment.getDateDiffFromNow() >=0 ) {
                setButtonEnabled(appointmentHolder.calendarButton);
                appointmentHolder.menuButton.setVisibility(View.VISIBLE);
            } else {
                setButtonDisabled(appointmentHolder.calendarButton);
                appointmentHolder.menuButton.setVisibility(View.INVISIBLE);
            }
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType maps to the ongoing card with the switch, and any other
        // value maps to the regular card.
        if(viewType == 0) {
            return new ToggleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ongoing_appointment_card, parent, false));
        } else {
            return new AppointmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.appointments_card, parent, false));
        }
    }

    /**
     * Shows the cancel and reschedule menu anchored at the row's button. The reflective call
     * forces item icons to show, and if it fails the stack trace is printed and the menu opens
     * without icons.
     */
    private void showPopupMenu(View view, Appointments appointment, int position) {
        Context wrapper = new ContextThemeWrapper(view.getContext(), R.style.CheckBoxPopUpMenu);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.setGravity(Gravity.END);
        popup.getMenuInflater().inflate(R.menu.appointment_popup, popup.getMenu());
        //to make sure the icon's are visible
        try {
            Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(popup.getMenu(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuItem item = popup.getMenu().findItem(R.id.id_do_reschedule);
        SpannableString spanString = new SpannableString(item.getTitle().toString());
        // Colors the whole reschedule title with a fixed color.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#23B64D")), 0, spanString.length(), 0);
        item.setTitle(spanString);

        //set onclick listener here
        item.setOnMenuItemClickListener(menuItem -> onRescheduleSelected(appointment, position, wrapper, menuItem));
        popup.getMenu().findItem(R.id.id_do_cancel).setOnMenuItemClickListener(menuItem -> onCancelSelected(appointment, position, wrapper, menuItem));

        popup.show();

    }

    /**
     * Forwards the cancel action only when the appointment's cancel flag equals "y", ignoring
     * case, and otherwise shows a toast. Returning false leaves the click unconsumed.
     */
    private boolean onCancelSelected(Appointments appointment, int position, Context wrapper, MenuItem menuItem) {
        if (appointment.getCancelAppYn().equalsIgnoreCase("y")) {
            listener.onItemAction(appointment, "ACTION_CANCEL", position);
        } else {
            Toast.makeText(wrapper, context.getResources().getString(R.string.cancel_not_allowed), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Same rule as cancel, based on the reschedule flag.
     */
    private boolean onRescheduleSelected(Appointments appointment, int position, Context wrapper, MenuItem menuItem) {
        if (appointment.getReschAppYn().equalsIgnoreCase("y")) {
            listener.onItemAction(appointment, "ACTION_RESCHEDULE", position);
        } else {
            Toast.makeText(wrapper, context.getResources().getString(R.string.reschedule_not_allowed), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Scans every non-deleted event in calendar 1 and returns true on the first whose description
     * equals the reservation id. The cursor is closed on both return paths.
     */
    private Boolean hasCalendarEvent(String reservationId) {

        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"),
                new String[]{"calendar_id", "title", "description",
                        "dtstart", "dtend", "eventLocation"},
                "((calendar_id = 1) AND ( deleted != 1 ) )",
                null,null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Index 2 is "description" in the projection order above.
                    if (cursor.getString(2) != null && cursor.getString(2).equals(reservationId)) {
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return false;
    }
    /**
     * Sets the checked state before clickability. Callers remove the change listener beforehand so
     * that this call reports nothing.
     */
    private void setSwitchState(boolean isClickable, SwitchMaterial switchMaterial, boolean isChecked) {
        switchMaterial.setChecked(isChecked);
        switchMaterial.setClickable(isClickable);
    }


    /**
     * Posts a high-importance notification on the "Reminders" channel. Its content intent is empty
     * and fires at most once because of FLAG_ONE_SHOT.
     */
    private void showReminderNotification(Context context, String title, String message ){
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Reminders")
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Reminders",
                    "Reminders",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 means each new reminder notification replaces the previous one.
        notificationManager.notify(1, builder.build());
    }

}
