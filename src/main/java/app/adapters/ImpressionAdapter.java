/*
 * Lists notes as title and body pairs, one row per element of the given list, which must hold
 * Immpression objects. The adapter keeps no state besides that list. Changes to the list show on
 * screen only after the adapter is notified.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.Immpression;

public class ImpressionAdapter extends RecyclerView.Adapter {

    private final ArrayList impressions;

    public ImpressionAdapter(ArrayList impressions) {
        this.impressions = impressions;
    }

    public static class ImpressionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private so that bindView can set them directly.
         */
        TextView titleView;
        TextView bodyView;

        public ImpressionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.noteTitleView);
            bodyView = itemView.findViewById(R.id.bodyView);
        }
    }

    /**
     * Text is set on every bind, so a recycled row never shows a previous note.
     */
    public void bindView(ImpressionViewHolder holder, int position) {

        Immpression impression = (Immpression) impressions.get(position);

        holder.titleView.setText(impression.getNoteTitle());
        holder.bodyView.setText(impression.getNoteText());
    }

    @Override
    public ImpressionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.impression_item, parent, false);
        return new ImpressionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return impressions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ImpressionViewHolder.
        bindView((ImpressionViewHolder) holder, position);
    }
}
