/*
 * Shows clinics in a RecyclerView as cards, each with a name, an icon and an empty-state layout.
 * onCreateViewHolder inflates the row, and ClinicViewHolder finds the child views once per row.
 * onBindViewHolder casts the holder and hands off to bindClinic. bindClinic picks the English or
 * the alternative-language name, then uses the clinic's earliest date to decide whether the card
 * is usable. Clicks on a usable row go to the fragment given to the constructor, through its
 * ItemActionListener side, carrying the clinic and its earliest date as a string.
 */
package app.adapters;

import resources.Ids;
import resources.Layouts;

import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiAppointmentClinicsHolder;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;

public class ClinicAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Untyped list: bindClinic casts each element to ApiAppointmentClinicsHolder.Clinic, so an
     * element of any other type fails with ClassCastException when its row is bound.
     */
    private final ArrayList clinics;
    private final ItemActionListener listener;

    public ClinicAdapter(ArrayList clinics, Context context, SelectInstituteClinicsAppointmentFragment clinicsAppointmentFragment) {
        this.clinics = clinics;
        this.context = context;
        // The fragment is kept only as an ItemActionListener, so it must implement that interface
        // for this assignment to compile.
        this.listener = clinicsAppointmentFragment;
    }

    private void disableCard(CardView cardView) {

        cardView.setClickable(false);
        cardView.setEnabled(false);
        cardView.setFocusable(false);
        // Dimming to 60% opacity marks the card as unavailable; enableCard restores full opacity
        // so a recycled card does not stay faded.
        cardView.setAlpha(0.6f);
    }

    private void enableCard(CardView cardView) {

        cardView.setClickable(true);
        cardView.setEnabled(true);
        cardView.setFocusable(true);
        cardView.setAlpha(1f);
    }

    private void onClinicClick(ApiAppointmentClinicsHolder.Clinic clinic, View view) {

        // The earliest date is passed as its decimal text, and the third argument is always 0; the
        // clicked view itself is not forwarded.
        listener.onItemClicked(clinic, String.valueOf(clinic.getEarliestDate()), 0);
    }

    public void bindClinic(ClinicViewHolder holder, int position) {
        ApiAppointmentClinicsHolder.Clinic clinic = (ApiAppointmentClinicsHolder.Clinic) clinics.get(position);

        // Any language code other than "en" falls through to the alternative-language name.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            ClinicViewHolder.nameTextOf(holder).setText(clinic.getDoctDeptName());
        } else {
            ClinicViewHolder.nameTextOf(holder).setText(clinic.getDoctdeptnameNl());
        }

        ClinicViewHolder.iconViewOf(holder).setImageResource(clinic.getClinicIcon());

        // A positive earliest date means the clinic has a date to offer. Zero or a negative value
        // disables the card and shows the empty-state layout instead.
        if (clinic.getEarliestDate() > 0) {

            ClinicViewHolder.layoutOf(holder).setVisibility(View.GONE);

            enableCard(ClinicViewHolder.cardOf(holder));

            // The click listener goes on the whole row view, not on the card that enableCard and
            // disableCard change.
            holder.itemView.setOnClickListener((view) -> onClinicClick(clinic, view));
        } else {

            disableCard(ClinicViewHolder.cardOf(holder));
            ClinicViewHolder.layoutOf(holder).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ClinicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_clinic, parent, false);

        return new ClinicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return clinics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindClinic((ClinicViewHolder) holder, position);
    }

    public static class ClinicViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has set itemView, so these lookups search
         * the inflated row.
         */
        private final TextView nameText = itemView.findViewById(Ids.clinic_text);
        private final ImageView iconView = itemView.findViewById(Ids.imageView);
        private final CardView card = itemView.findViewById(Ids.card);
        private final ConstraintLayout layout = itemView.findViewById(Ids.empty_state_layout);

        public ClinicViewHolder(View itemView) {
            super(itemView);
        }

        static ConstraintLayout layoutOf(ClinicViewHolder holder) {
            return holder.layout;
        }

        static CardView cardOf(ClinicViewHolder holder) {
            return holder.card;
        }

        static ImageView iconViewOf(ClinicViewHolder holder) {
            return holder.iconView;
        }

        static TextView nameTextOf(ClinicViewHolder holder) {
            return holder.nameText;
        }

    }
}
