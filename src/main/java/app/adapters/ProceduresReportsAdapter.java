/*
 * Runs in one of two modes that are fixed at construction. Summary mode shows the date and status
 * of SummaryItem objects. Encounter mode shows each encounter's date and institution, a nested
 * list of its procedures and a details button. summaryMode decides which layout onCreateViewHolder
 * inflates and which list bindView and getItemCount read, so both lists and layouts follow the
 * same flag. Tapping details either opens the encounter's record through the host or, when the
 * encounter has no id, shows a modal error dialog.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.FragmentNavigator;
import app.resources.R;

import app.util.AppUtils;
import app.util.DividerDecoration;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiProceduresReportsHolder;
import om.gov.moh.phr.fragments.HealthRecordDetailsFragment;
import om.gov.moh.phr.fragments.ProceduresReportsDetailsFragment;

public class ProceduresReportsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read only in encounter mode; setEncounters replaces it.
     */
    private ArrayList encounters;
    /**
     * Assigned from context in onCreateViewHolder, so context must implement FragmentNavigator,
     * and a row must exist before any click reaches onEncounterClick.
     */
    private FragmentNavigator host;
    private boolean summaryMode;
    private boolean showProcedures;
    /**
     * Read only in summary mode.
     */
    private ArrayList summaryItems;

    /**
     * Leaves both lists null and summaryMode false, so getItemCount throws NullPointerException
     * until setEncounters supplies a list.
     */
    public ProceduresReportsAdapter()
    {
    }

    /**
     * Summary mode: the given list is read as SummaryItem objects.
     */
    public ProceduresReportsAdapter(ArrayList encounters, Context context) {
        this.summaryItems = encounters;
        this.context = context;
        summaryMode = true;
    }

    /**
     * Selects encounter mode; showProcedures decides whether each row shows its title, details
     * button and institution name.
     */
    public ProceduresReportsAdapter(ArrayList encounters, Context context, boolean summaryMode, boolean showProcedures)
    {
        this.encounters = encounters;
        this.context = context;
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(encounters);
        this.summaryMode = false;
        this.showProcedures = showProcedures;
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside taps, themed to the current
     * dark-mode setting, with one OK button that dismisses it.
     */
    private void showErrorDialog(String message) {

        AlertDialog.Builder dialogBuilder = null;

        if (AppUtils.isDarkMode(context)) {
            dialogBuilder = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            dialogBuilder = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(R.string.menu_ok, (dialog, which) -> dismissDialog(dialog, which));

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // getButton and findViewById return the dialog's views only after show(), which is why the
        // styling comes after it.
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextAppearance(context, R.style.AlertDialogTheme);
        // The colour is set after setTextAppearance so that the primary colour overrides any
        // colour in the style.
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTextAppearance(context, R.style.AlertDialogMessageStyle);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static class ProceduresViewHolder extends RecyclerView.ViewHolder {

        private final Button detailsButton;
        private final TextView statusView;
        private final TextView dateView;
        private final TextView nameView;
        private final TextView titleView;
        private final RecyclerView proceduresList;

        public ProceduresViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            proceduresList = itemView.findViewById(R.id.proceduresListView);
            detailsButton = itemView.findViewById(R.id.detailsButton);
            nameView = itemView.findViewById(R.id.estFullNameView);
            dateView = itemView.findViewById(R.id.dateView);
            statusView = itemView.findViewById(R.id.statusView);
        }
    }


    /**
     * An encounter with a null id cannot be opened, so the user sees a message instead; otherwise
     * the id and the displayed institution name are passed to the record fragment.
     */
    private void onEncounterClick(ApiProceduresReportsHolder.ProceduresByEncounter encounter,ProceduresViewHolder holder,View view){
        if(encounter.getEncounterId() == null){
            showErrorDialog(context.getResources().getString(R.string.message_details_not_available));
        }else {
            host.loadFragment(HealthRecordDetailsFragment.newInstanceById(encounter.getEncounterId(),"" + holder.nameView.getText().toString()), "HeathRecordsDetails");
        }
    }

    public void bindView(ProceduresViewHolder holder, int position) {

        if(summaryMode){
            // Summary rows set only the date and the status.
            ProceduresReportsDetailsFragment.SummaryItem summaryItem =  (ProceduresReportsDetailsFragment.SummaryItem)summaryItems.get(position);
            holder.dateView.setText(summaryItem.getDate());
            holder.statusView.setText(summaryItem.getStatus());
        }else {
            ApiProceduresReportsHolder.ProceduresByEncounter encounter = (ApiProceduresReportsHolder.ProceduresByEncounter) encounters.get(position);
            ArrayList<ApiProceduresReportsHolder.Procedures> procedures = encounter.getProcedures();

            // showProcedures hides or shows three views together; the nested procedure list stays
            // visible in both cases.
            if (showProcedures) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.detailsButton.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
                holder.detailsButton.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
            }

            holder.titleView.setText(encounter.getEncounterDate());

            // The institution name comes from the first procedure only. A null or empty list
            // clears the name.
            if (procedures != null && procedures.size() > 0 && procedures.get(0) != null) {
                if (AppUtils.getSelectedLanguage(context).equals("en")) {
                    holder.nameView.setText(procedures.get(0).getEstFullname());
                } else {
                    holder.nameView.setText(procedures.get(0).getEstFullnameNls());
                }
            } else {
                holder.nameView.setText("");
            }

            // A new nested adapter and layout manager are created on every bind, so the inner list
            // always shows this encounter's procedures.
            ProcedureAdapter adapter = new ProcedureAdapter(procedures, context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            // Without this check, a recycled row would add one more divider each time it is
            // rebound.
            if (holder.proceduresList.getItemDecorationCount() == 0) {
                DividerDecoration decoration = new DividerDecoration(ContextCompat.getDrawable(context, R.drawable.item_divider));
                holder.proceduresList.addItemDecoration(decoration);
            }
            holder.proceduresList.setLayoutManager(layoutManager);
            holder.proceduresList.setItemAnimator(new DefaultItemAnimator());
            holder.proceduresList.setAdapter(adapter);

            // Captures this encounter and holder, replacing the listener left from the row's
            // previous item.
            holder.detailsButton.setOnClickListener(v -> onEncounterClick(encounter,holder,v));
        }
    }

    @Override
    public ProceduresViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reassigned on each row creation; the cast throws ClassCastException if the context is
        // not a FragmentNavigator.
        host = (FragmentNavigator) context;
        View itemView = null;

        if(summaryMode){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.procedures_summary_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.procedure_report_item, parent, false);
        }

        return new ProceduresViewHolder(itemView);
    }

    /**
     * Replaces the encounter list and redraws every row; the new list is shown only in encounter
     * mode.
     */
    public void setEncounters(ArrayList list) {
        encounters = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        if(summaryMode){
            return summaryItems.size();
        }else {
            return encounters.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ProceduresViewHolder.
        bindView((ProceduresViewHolder) holder, position);
    }
}
