/*
 * Lists culture results as rows that pair a bacteria name with its result text. setCultures
 * replaces the backing list and clear empties it, and each one sends the matching RecyclerView
 * notification.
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

import om.gov.moh.phr.apimodels.ApiLabResultCultureHolder;

public class CultureAdapter extends RecyclerView.Adapter {
    private ArrayList cultures = new ArrayList<>();

    /**
     * The size is read before clearing because the notice needs the old count: with 3 cultures it
     * reports 3 items removed from position 0.
     */
    public void clear() {
        int size = this.cultures.size();
        this.cultures.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void bindCulture(CultureViewHolder holder, int position) {
        ApiLabResultCultureHolder.Culture culture = (ApiLabResultCultureHolder.Culture) this.cultures.get(position);
        holder.bacteriaView.setText(culture.getBacteriaName());
        holder.resultView.setText(culture.getResult());
    }

    @Override
    public CultureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CultureViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cultureItem, parent, false));
    }

    /**
     * Stores the caller's list itself, so a later clear also empties the caller's list.
     */
    public void setCultures(ArrayList cultures) {
        this.cultures = cultures;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.cultures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCulture((CultureViewHolder) holder, position);
    }

    public static class CultureViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private so bindCulture can set them directly.
         */
        TextView bacteriaView;
        TextView resultView;

        public CultureViewHolder(View view) {
            super(view);
            this.bacteriaView = view.findViewById(AppResourceIds.bacteriaName);
            this.resultView = view.findViewById(AppResourceIds.cultureResult);
        }
    }
}
