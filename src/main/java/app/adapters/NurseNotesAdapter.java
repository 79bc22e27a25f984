/*
 * Shows nurse notes as rows with the note text and its time. The list is passed once to the
 * constructor and is read by position on each bind.
 */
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

public class NurseNotesAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference. The adapter has no setter and sends no change notices, so edits to this
     * list must be reported by whoever holds it.
     */
    private final ArrayList notes;

    public NurseNotesAdapter(ArrayList notes) {
        this.notes = notes;
    }

    /**
     * Fetches the item at position once for each view and casts it to
     * ApiProceduresNurseNoteHolder.NurseNote, so any other type throws ClassCastException.
     */
    public void bindNote(NurseNoteViewHolder holder, int position) {
        NurseNoteViewHolder.getTextView(holder).setText(((ApiProceduresNurseNoteHolder.NurseNote) this.notes.get(position)).getText());
        NurseNoteViewHolder.getTimeView(holder).setText(((ApiProceduresNurseNoteHolder.NurseNote) this.notes.get(position)).getTime());
    }

    @Override
    public NurseNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NurseNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.nurseNoteItem, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((NurseNoteViewHolder) holder, position);
    }

    public static class NurseNoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * Initializers run after super(view) sets itemView, so both lookups search the inflated
         * row.
         */
        private final TextView textView = itemView.findViewById(AppResourceIds.noteText);
        private final TextView timeView = itemView.findViewById(AppResourceIds.noteTime);

        public NurseNoteViewHolder(View view) {
            super(view);
        }

        static TextView getTimeView(NurseNoteViewHolder holder) {
            return holder.timeView;
        }

        static TextView getTextView(NurseNoteViewHolder holder) {
            return holder.textView;
        }
    }
}
