/*
 * Shows a list of institutions as rows, each with a localized name and a category icon, and
 * reports a tapped row to a listener. The list is raw and read by position through casts, so every
 * element must be an ApiGetEnabledAppointmentInstitutions.Patients. Binding sets the name before
 * it sets the click handler. The handler reads the name back from the row's text view, so the
 * listener receives whichever language variant was shown.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;
import app.resources.R;

import app.util.AppUtils;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetEnabledAppointmentInstitutions;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;

public class AppointmentClinicAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList institutions;
    /**
     * Typed as ItemActionListener, but the constructor accepts only a
     * SelectInstituteClinicsAppointmentFragment, which must therefore implement that interface.
     */
    private final ItemActionListener listener;

    public AppointmentClinicAdapter(ArrayList institutions, Context context, SelectInstituteClinicsAppointmentFragment listener) {
        this.context = context;
        this.institutions = institutions;
        this.listener = listener;
    }

    /**
     * Sends the institution's code together with the displayed name rather than a model name
     * field; only the holder's name view is read, and the view argument is not used.
     */
    private void notifySelection(ApiGetEnabledAppointmentInstitutions.Patients institution, ClinicViewHolder holder, View view) {
        listener.onItemSelected(institution.getEstCode(),holder.nameView.getText().toString());
    }


    public static class ClinicViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView;

        public ClinicViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameView);
            iconView = itemView.findViewById(R.id.iconView);
        }
    }

    public void bindPatient(ClinicViewHolder holder, int position) {

        // The raw list forces a cast here, and an element of any other type throws
        // ClassCastException.
        ApiGetEnabledAppointmentInstitutions.Patients institution = (ApiGetEnabledAppointmentInstitutions.Patients) institutions.get(position);

        // Any language code other than "en" falls back to the NLS name.
        if(AppUtils.getSelectedLanguage(context).equals("en")){
            holder.nameView.setText(institution.getEstName());
        }else {
            holder.nameView.setText(institution.getEstNameNls());
        }

        // Lower-casing lets "Hospital" or "HOSPITAL" match a case label; the category must be
        // non-null, since toLowerCase is called on it.
        switch(institution.getEstCodeCategory().toLowerCase()) {
            case "hospital":
                holder.iconView.setImageResource(R.drawable.hospitalicon);
                break;
            case "polyclinic":
                holder.iconView.setImageResource(R.drawable.polyclinic);
                break;
            case "health center":
                holder.iconView.setImageResource(R.drawable.healthcenter);
                break;
            // Every other category, including an empty one, gets the general logo, so a recycled
            // row never keeps the icon of its previous item.
            default:
                holder.iconView.setImageResource(R.drawable.logo);
        }

        // Each bind replaces the previous listener, so a recycled row reports its current
        // institution.
        holder.itemView.setOnClickListener(v -> notifySelection(institution,holder,v));
    }

    @NonNull
    @Override
    public ClinicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClinicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clinic_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return institutions.size();
    }

    /**
     * The cast holds because onCreateViewHolder only returns ClinicViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPatient((ClinicViewHolder) holder, position);
    }
}
