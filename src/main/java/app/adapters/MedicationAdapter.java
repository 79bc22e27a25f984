/*
 * Shows medication groups, one row per ApiMedicationInfo encounter, each row holding a nested list
 * of its Medication entries through MedicationItemsAdapter. showDates controls whether the
 * encounter date and details button appear, and showActions with the ItemActionListener is passed
 * on to the nested adapter. The details button opens the encounter's record through a
 * FragmentNavigator taken from the context in onCreateViewHolder, so the context must implement
 * that interface. A group without an encounter id shows a message dialog instead.
 */
package app.adapters;

import app.R;
import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiMedicationHolder.ApiMedicationInfo;
import om.gov.moh.phr.apimodels.ApiMedicationHolder.Medication;
import om.gov.moh.phr.fragments.HealthRecordDetailsFragment;

public class MedicationAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private FragmentNavigator listener;
    private final Context context;
    private final Boolean showDates;
    private final ItemActionListener itemListener;
    private final boolean showActions;

    /**
     * items must hold ApiMedicationInfo elements and is kept by reference, so setItems or refresh
     * is needed after the caller changes it.
     */
    public MedicationAdapter(ArrayList items, Context context, Boolean showDates, boolean showActions, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        ArrayList<Medication> medicationList = new ArrayList<>();
        for (ApiMedicationInfo element : (ArrayList<ApiMedicationInfo>) items) {
            medicationList.addAll(element.getMedication());
        }
        this.showDates = showDates;
        this.showActions = showActions;
        this.itemListener = listener;
    }

    public static class MedicationViewHolder extends RecyclerView.ViewHolder {

        TextView encounterDateText;
        TextView prescriberText;
        RecyclerView medicationList;
        Button detailsButton;
        public MedicationViewHolder(View itemView) {
            super(itemView);
            this.encounterDateText = itemView.findViewById(R.id.encounter_date);
            this.medicationList = itemView.findViewById(R.id.listView);
            this.detailsButton= itemView.findViewById(R.id.details_button);
            this.prescriberText = itemView.findViewById(R.id.prescriber_text);
        }
    }

    @Override
    public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medications_card, parent, false);
        // Assigned each time a holder is created. This always happens before any bind, and so
        // before a details click can reach onDetailsClicked.
        listener = (FragmentNavigator) context;
        return new MedicationViewHolder(itemView);

    }
    /**
     * The theme follows dark mode. The message and button are styled only after show(), because
     * before that the dialog's views are not yet created.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder messageDialog;
        if (AppUtils.isDarkMode(context)) {
            messageDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else
            messageDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        messageDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog alert = messageDialog.create();
        alert.show();
        //Theme dialog
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTextAppearance(context, R.style.AlertDialogTextTheme);
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextAppearance(context,R.style.AlertDialogButtonTheme);
        positiveButton.setTextColor(ContextCompat.getColor(context,R.color.colorAcceptButton));

    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private void onDetailsClicked(ApiMedicationInfo element, View v) {
        if (element.getEncounterId() == null) {
            showMessageDialog(context.getResources().getString(R.string.no_encounter_details));
        }else {
            listener.loadFragment(
                    HealthRecordDetailsFragment.newInstanceById(element.getEncounterId(), element.getEstFullName()),
                    "HeathRecordsDetails"
            );
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMedicationGroup((MedicationViewHolder) holder, position);
    }
    /**
     * The prescriber line uses the group's first medication, so each group needs at least one
     * entry. Outside "en" the facility name comes from the Nls field.
     */
    public void bindMedicationGroup(MedicationViewHolder holder, int rowPosition) {
        ApiMedicationInfo element = (ApiMedicationInfo) items.get(rowPosition);
        ArrayList<Medication> medicationList = element.getMedication();
        if (this.showDates) {
            holder.encounterDateText.setVisibility(View.VISIBLE);
            holder.detailsButton.setVisibility(View.VISIBLE);
        } else {
            holder.encounterDateText.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.GONE);
        }
        holder.encounterDateText.setText(element.getEncounterDate());
        if (rowPosition < items.size()) {
            if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en")) {
                holder.prescriberText.setText(context.getResources().getString(R.string.prescribed_by) + " " + element.getMedication().get(0).getPrescriberName() + " " + context.getResources().getString(R.string.at) + " " + element.getMedication().get(0).getEstFullname() + ".");
            }
            else
                holder.prescriberText.setText(context.getResources().getString(R.string.prescribed_by) + " " + element.getMedication().get(0).getPrescriberName() + " " + context.getResources().getString(R.string.at) + " " + element.getMedication().get(0).getEstFullnameNls()+ ".");
        }
        // A new nested adapter and layout manager are built on every bind, so a recycled row never
        // shows another group's medications.
        MedicationItemsAdapter subAdapter = new MedicationItemsAdapter(medicationList, context,showActions, itemListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.medicationList.setLayoutManager(layoutManager);

        holder.medicationList.setItemAnimator(new DefaultItemAnimator());
        holder.medicationList.setAdapter(subAdapter);

        holder.detailsButton.setOnClickListener(v -> onDetailsClicked(element, v));

    }
    /**
     * Rebinds every row after the held list was changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
    /**
     * Keeps the new list by reference and rebinds every row.
     */
    public void setItems(ArrayList newItems) {
        this.items = newItems;
        this.notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
