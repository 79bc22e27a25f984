/*
 * Shows each appointment as one text row built from localized strings plus the appointment's
 * facility, clinic and start date, and sends every row tap to the same appointments screen. The
 * RecyclerView asks getItemCount for the size and onCreateViewHolder for new rows, and
 * onBindViewHolder hands each row to bindAppointment. setAppointments swaps the backing list and
 * redraws all rows.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
import om.gov.moh.phr.fragments.AppointmentsListFragment;

public class AppointmentsListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the list shows no rows until setAppointments is called.
     */
    private ArrayList appointments = new ArrayList<>();
    private final Context context;
    private final ItemActionListener navigator;

    public AppointmentsListAdapter(Context context, ItemActionListener itemActionListener) {
        this.context = context;
        this.navigator = itemActionListener;
    }

    /**
     * The tapped view is not used: every row opens a new AppointmentsListFragment titled with the
     * localized appointments string.
     */
    private void openAppointmentsFragment(View view) {
        this.navigator.openFragment(AppointmentsListFragment.newInstance(), this.context.getResources().getString(StringIds.appointmentsTitle));
    }

    public void bindAppointment(AppointmentViewHolder holder, int position) {
        String estName;
        String clinicName;
        // Language "en" picks the plain names, and any other language picks the Nls variants.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            estName = ((ApiAppointmentsListHolder.Appointments) appointments.get(position)).getEstName();
            clinicName = ((ApiAppointmentsListHolder.Appointments) appointments.get(position)).getClinicName();
        } else {
            estName = ((ApiAppointmentsListHolder.Appointments) appointments.get(position)).getEstNameNls();
            clinicName = ((ApiAppointmentsListHolder.Appointments) appointments.get(position)).getClinicNameNls();
        }
        // With facility A, clinic B and date D the text reads: intro, space, A, line break, clinic
        // label, space, B in double quotes, space, date label, space, D, period.
        String description = context.getResources().getString(StringIds.appointmentIntro) + " " + estName + "\n" + context.getResources().getString(StringIds.clinicLabel) + " \"" + clinicName + "\" " + context.getResources().getString(StringIds.onDateLabel) + " " + ((ApiAppointmentsListHolder.Appointments) appointments.get(position)).getStartDateString() + ".";
        AppointmentViewHolder.getDescriptionView(holder).setText(description);
        holder.itemView.setOnClickListener(v -> openAppointmentsFragment(v));
    }

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppointmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.appointmentItem, parent, false));
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged makes every
     * visible row rebind.
     */
    public void setAppointments(ArrayList appointments) {
        this.appointments = appointments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.appointments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppointment((AppointmentViewHolder) holder, position);
    }

    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) has set itemView, so the lookup searches the
         * inflated row.
         */
        private final TextView descriptionView = itemView.findViewById(AppResourceIds.appointmentDescription);

        public AppointmentViewHolder(View view) {
            super(view);
        }

        static TextView getDescriptionView(AppointmentViewHolder holder) {
            return holder.descriptionView;
        }
    }
}
