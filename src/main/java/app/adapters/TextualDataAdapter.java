/*
 * Shows text results in a RecyclerView, one text card per item. The list starts empty. setItems
 * replaces it and refreshes the whole list, and clearItems empties it and reports a range removal.
 */
package app.adapters;

import resources.LayoutIds;
import resources.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiTextualDataHolder;

public class TextualDataAdapter extends RecyclerView.Adapter {

    private ArrayList<ApiTextualDataHolder.TextualDataResult> items = new ArrayList<>();

    public  void clearItems() {
        // The size is read before clearing so the removal notice covers the old rows; read
        // afterwards, it would be 0.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public TextualDataAdapter() { }

    public static class TextualDataViewHolder extends RecyclerView.ViewHolder  {
        TextView text;

        public TextualDataViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(ViewIds.text_data_card);
        }
    }

    public void bind(TextualDataViewHolder holder, int position) {
        ApiTextualDataHolder.TextualDataResult data = items.get(position);
        // Only a non-null result is written; otherwise the view keeps the text it already held.
        if (data.getResult() != null) {
            holder.text.setText(data.getResult());
        } 
    }

    @Override
    public TextualDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_textual_data, parent, false);
        // Return a new holder instance
        return new TextualDataViewHolder(view);
    }

    public void setItems (ArrayList<ApiTextualDataHolder.TextualDataResult> newItems) {
        // Keeps the given list reference rather than copying it, and then redraws every row.
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((TextualDataAdapter.TextualDataViewHolder) holder, position);
    }
}
