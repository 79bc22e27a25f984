/*
 * Lists the rows of a tabular lab result, one test per row with its name, value with unit, and
 * range. setItems stores the list it is given and redraws everything. clearItems empties that same
 * list in place and reports the removed range. bindRow colours all three texts in the abnormal
 * colour when a row's interpretation is "A".
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.LayoutRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.DLabResultsHolder;

public class TabularResultAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list so getItemCount and clearItems work before setItems is called.
     */
    private ArrayList<DLabResultsHolder.TabularData> items;
    private final Context context;

    public TabularResultAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public TabularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.item_tabular_result, parent, false);
        return new TabularViewHolder(view);
    }

    public static class TabularViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        TextView rangeText;

        public TabularViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(AppResourceIds.tabular_test_name);
            valueText = itemView.findViewById(AppResourceIds.tabular_test_result);
            rangeText = itemView.findViewById(AppResourceIds.tabular_test_range);
        }
    }

    public void setItems(ArrayList<DLabResultsHolder.TabularData> items) {
        // The caller's list is kept as is, so a later clearItems empties the caller's list too.
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        // The size is read before clearing, because afterwards it is 0. With 5 rows, the call
        // reports positions 0 to 4 as removed.
        int size = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, size);
    }

    private void setAbnormalColor(TextView textView) {
        textView.setTextColor(context.getResources().getColor(ColorRes.abnormal_result));
    }

    public void bindRow(TabularViewHolder holder, int position) {
        DLabResultsHolder.TabularData item = items.get(position);

        // The comparison is case-sensitive, and a null interpretation would throw here.
        if (item.getInterpretation().equals("A")) {
            setAbnormalColor(holder.nameText);
            setAbnormalColor(holder.valueText);
            setAbnormalColor(holder.rangeText);
        }

        holder.nameText.setText(item.getTestName());
        holder.valueText.setText(item.getResult() + " " + item.getUnit());
        // The range text is the high value, then " - ", then the low value; for example, 10 and 4
        // give "10 - 4".
        holder.rangeText.setText(item.getRangeHigh() + " - " + item.getRangeLow());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((TabularViewHolder) holder, position);
    }
}
