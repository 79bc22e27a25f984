/*
 * Shows time slots in which at most one row is marked as selected. selectedPosition holds that
 * row, or -1 for none. bindSlot copies it into each row's icon visibility and into a Boolean view
 * tag. A tap reads the tag to decide between selecting and clearing, reports the result to the
 * listener, and rebinds every row.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiSlotsHolder;

/**
 Adapter that lists the available slots and reports the selected one to its listener.
 */

public class SlotAdapter2 extends RecyclerView.Adapter {
    private final ArrayList<ApiSlotsHolder.Slot> slots;
    /**
     * -1 means no slot is selected.
     */
    private int selectedPosition = -1;
    private final ItemActionListener listener;

    public SlotAdapter2(ItemActionListener listener, ArrayList<ApiSlotsHolder.Slot> slots) {
        this.listener = listener;
        this.slots = slots;
    }


    public static class SlotViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeText;
        private final ImageButton selectedIcon;

        public SlotViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(AppResourceIds.slot_time);
            selectedIcon = itemView.findViewById(AppResourceIds.slot_selected_icon);
        }
    }

    /**
     * The tag was set in the last bindSlot, so it gives that row's selection state at bind time.
     * For example, a tap on row 2 sets selectedPosition to 2. A second tap on row 2 resets it to
     * -1, and the listener still receives row 2's time stamp and run id, together with -1.
     */
    private void onSlotClick(SlotViewHolder holder, int position, ApiSlotsHolder.Slot slot, View view) {

        // Tapping the already selected slot clears the selection
        if (holder.itemView.getTag().equals(true))
            selectedPosition = -1;
        else
            selectedPosition = position;

        listener.onItemSelected(
                slot.getAppTimeStamp(),
                slot.getRunId(),
                selectedPosition
        );
        // A full rebind is needed so the previously selected row hides its icon and gets its tag
        // set back to false.
        notifyDataSetChanged();
    }

    public void bindSlot(SlotViewHolder holder, int position) {
        ApiSlotsHolder.Slot slot = slots.get(position);
        holder.timeText.setText(slot.getTimeBlock());
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            // The tag must be set on every bind, because onSlotClick calls equals on it and would
            // throw on a view whose tag was never set.
            holder.itemView.setTag(true);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.itemView.setTag(false);
        }
        holder.itemView.setOnClickListener(view -> onSlotClick(holder, position, slot, view));
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SlotViewHolder) holder, position);
    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_slot, parent, false);
        return new SlotViewHolder(view);
    }

}
