/*
 * Lists patient entries from a caller-supplied list, showing each name with its patient id on a
 * second line and reporting taps on a row's image to the ItemActionListener. bindPatient chooses
 * the English or localized name by AppUtils.getSelectedLanguage. An entry whose isEmpty() is true
 * is rendered as a centred "no patients" message with no click.
 */
package app.adapters;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

public class PatientAdapter extends RecyclerView.Adapter
{
    public static class PatientViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView nameView;
        private final ImageView imageView;

        public PatientViewHolder(View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.patientNameText);
            imageView = itemView.findViewById(ViewIds.patientImage);
        }
    }

    private final Context context;
    private ItemActionListener listener;
    /**
     * This is the caller's list itself, not a copy, so the caller's later edits are read on the
     * next count or bind.
     */
    private final ArrayList items;

    public PatientAdapter(Context context, ArrayList items, ItemActionListener listener)
    {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    private void onPatientClick(ApiHomeHolder.Patients patient, View v)
    {
        // The English name is passed as the second argument whatever language is selected.
        listener.onItemClick(patient, patient.getEstName());
    }

    public void bindPatient(PatientViewHolder holder, final int position)
    {
        final ApiHomeHolder.Patients patient = (ApiHomeHolder.Patients) items.get(position);
        // An empty entry stands for the no-patients case: it shows a centred message and drops the
        // image click, so tapping it does nothing.
        if (patient.isEmpty())
        {
            // Alignment is set in both branches because a recycled holder may still carry the
            // other branch's alignment.
            holder.nameView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.nameView.setText(context.getResources().getString(StringIds.noPatients));
            // Clearing the listener stops a recycled row from keeping a real patient's click.
            holder.imageView.setOnClickListener(null);
        }
        else
        {
            holder.nameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // The id is appended as HTML, a line break followed by the id in a grey font tag,
            // which Html.fromHtml turns into styled text.
            String patientId = "<br><font color='#B1BCBE'>" + patient.getEstPatientId() + "</font>";
            if (AppUtils.getSelectedLanguage(context).equals("en"))
                holder.nameView.setText(Html.fromHtml(patient.getEstName() + patientId));
            else
                holder.nameView.setText(Html.fromHtml(patient.getEstNameNls() + patientId));
            holder.imageView.setOnClickListener(v -> onPatientClick(patient, v));
        }
    }

    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.patientItem, parent, false);
        return new PatientViewHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates PatientViewHolder.
        bindPatient((PatientViewHolder) holder, position);
    }
}
