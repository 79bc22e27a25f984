package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiProceduresNurseNoteHolder;

/**
 * Shows nurse notes as text and time. The list is kept by reference, so the owner must notify the
 * adapter after changing it.
 */
public class NurseNotesAdapter extends RecyclerView.Adapter {
    private final ArrayList notes;

    public NurseNotesAdapter(ArrayList arrayList) {
        this.notes = arrayList;
    }

    /**
     * Both fields come from the same note at this position.
     */
    public void bindNote(NurseNoteViewHolder holder, int position) {
        NurseNoteViewHolder.getTextView(holder).setText(((ApiProceduresNurseNoteHolder.NurseNote) this.notes.get(position)).getText());
        NurseNoteViewHolder.getTimeView(holder).setText(((ApiProceduresNurseNoteHolder.NurseNote) this.notes.get(position)).getTime());
    }

    @Override
    public NurseNoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.nurseNoteItem, viewGroup, false);
        return new NurseNoteViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNote((NurseNoteViewHolder) viewHolder, i);
    }

    public static class NurseNoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after super(view), so itemView is already set here.
         */
        private final TextView textView = (TextView) itemView.findViewById(AppResourceIds.noteText);
        private final TextView timeView = (TextView) itemView.findViewById(AppResourceIds.noteTime);

        public NurseNoteViewHolder(View view) {
            super(view);
        }

        static TextView getTimeView(NurseNoteViewHolder nurseNoteViewHolder) {
            return nurseNoteViewHolder.timeView;
        }

        static TextView getTextView(NurseNoteViewHolder nurseNoteViewHolder) {
            return nurseNoteViewHolder.textView;
        }
    }
}
