/*
 * Lists blood-donation appointments in a RecyclerView, each row showing the establishment name in
 * the app's language, the donation type and the formatted appointment time. The items are the
 * caller's own untyped ArrayList, cast to BloodDonationAppt on each bind. The Cancel button passes
 * the appointment, ACTION_CANCEL and the row's current position to the listener, and removeItem
 * drops a row from that same list and animates its removal.
 */
package app.adapters;

import app.R;
import app.util.AppUtils;
import interfaces.ItemActionListener;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.BloodDonationApptApiHolder.BloodDonationAppt;

/**
 * The donor's upcoming blood-donation appointments: the blood bank, the donation type and the
 * time, with a Cancel button that reports ACTION_CANCEL and the row's position to the listener.
 */
public class BloodDonationAppointmentsAdapter extends BaseRecyclerAdapter {
    /**
     * Shared with the caller, not copied; every element must be a BloodDonationAppt or the cast in
     * onBindViewHolder throws.
     */
    private final ArrayList items;
    private final ItemActionListener listener;
    private final Context context;

    static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        final TextView placeText;
        final TextView typeText;
        final TextView timeText;
        final View cancelButton;

        AppointmentViewHolder(View itemView) {
            super(itemView);
            placeText = itemView.findViewById(R.id.appointment_place);
            typeText = itemView.findViewById(R.id.appointment_type);
            timeText = itemView.findViewById(R.id.appointment_time);
            cancelButton = itemView.findViewById(R.id.appointment_cancel);
        }
    }

    public BloodDonationAppointmentsAdapter(ArrayList items, ItemActionListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /** Drops the row of a cancelled appointment. */
    public void removeItem(int position) {
        // Index-based removal on the shared list, so the position must be in range;
        // notifyItemRemoved shifts the later rows without rebinding the whole list.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppointmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blood_donation_appointment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppointmentViewHolder holder = (AppointmentViewHolder) viewHolder;
        BloodDonationAppt appointment = (BloodDonationAppt) items.get(position);
        // Only the exact code "en" shows the English name; any other language shows the NLS name.
        holder.placeText.setText(AppUtils.getSelectedLanguage(context).equals("en") ? appointment.getEstName() : appointment.getEstNameNls());
        holder.typeText.setText(appointment.getDonationType());
        // The pattern gives an abbreviated weekday, then day-month-year with a short month name,
        // then a 12-hour time with AM/PM.
        holder.timeText.setText(DateFormat.format("E , dd-MMM-yyyy hh:mm a", appointment.getAppointmentDate()));
        // The position is read when clicked, not when bound, so it follows rows shifted by earlier
        // removals; it is NO_POSITION (-1) while the row is being removed.
        holder.cancelButton.setOnClickListener(v -> listener.onItemAction(appointment, "ACTION_CANCEL", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
