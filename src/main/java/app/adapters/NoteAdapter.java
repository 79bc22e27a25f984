package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.NoteItem;
import om.gov.moh.phr.R;

/**
 * Shows notes as rows of the note and, when it has one, a second line. The type names the
 * section the rows belong to (allergy, history, final); rows of every section look alike.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private final List<NoteItem> items;

    public NoteAdapter(List<NoteItem> items, String type) {
        this.items = items;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        NoteItem item = items.get(position);
        holder.noteText.setText(item.getNote());
        holder.detailText.setText(item.getDetail());
        holder.detailText.setVisibility(item.getDetail() == null || item.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView noteText;
        final TextView detailText;

        NoteViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.note_text);
            detailText = itemView.findViewById(R.id.note_detail);
        }
    }
}
