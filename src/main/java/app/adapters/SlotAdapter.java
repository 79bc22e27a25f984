/*
 * Lists donation time slots and lets the user pick at most one, shown by a check button.
 * selectedPosition holds the chosen index. bindSlot shows or hides the check and tags the row true
 * or false, and onSlotClick reads that tag to toggle the choice. Each tap reports the slot's
 * timestamp and the new selection to the listener, then rebinds every row.
 */
package app.adapters;

import resources.Ids;
import resources.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiDonationSlotsHolder;

public class SlotAdapter extends RecyclerView.Adapter {
    private final ItemActionListener listener;
    private final ArrayList slots;
    /**
     * -1 means no slot is selected.
     */
    private int selectedPosition = -1;

    public SlotAdapter(ItemActionListener listener, ArrayList slots) {
        this.listener = listener;
        this.slots = slots;
    }

    private void onSlotClick(SlotViewHolder holder, int position, ApiDonationSlotsHolder.OneSlot slot, View view) {
        // The tag was set to a Boolean in bindSlot, and equals(true) compares it with an autoboxed
        // true. For example, with slot 2 selected, tapping 2 clears the choice to -1, while
        // tapping 4 selects 4.
        if(holder.itemView.getTag().equals(true)){
           selectedPosition = -1;
        }else{
            selectedPosition = position;
        }

        // The tapped slot's timestamp is sent even when deselecting; a position of -1 tells the
        // listener that nothing is selected now.
        listener.onItemSelected(slot.getAppTimeStamp(), null ,selectedPosition);

        // A full rebind is needed so the previously selected row hides its check and resets its
        // tag.
        notifyDataSetChanged();
    }

    public void bindSlot(SlotViewHolder holder, int position) {
        ApiDonationSlotsHolder.OneSlot slot = (ApiDonationSlotsHolder.OneSlot) slots.get(position);
        SlotViewHolder.timeTextOf(holder).setText(slot.getTimeBlock());

            if (selectedPosition == position) {
                SlotViewHolder.checkButtonOf(holder).setVisibility(View.VISIBLE);
                holder.itemView.setTag(true);
            } else {
                SlotViewHolder.checkButtonOf(holder).setVisibility(View.INVISIBLE);
                holder.itemView.setTag(false);
            }

        // The bound position is captured here. It stays accurate because every click triggers
        // notifyDataSetChanged, which rebinds all rows.
        holder.itemView.setOnClickListener((view) -> onSlotClick(holder, position, slot, view));
    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_donation_slot, parent, false);

        return new SlotViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SlotViewHolder) holder, position);
    }

    public static class SlotViewHolder extends RecyclerView.ViewHolder {
        /**
         * Initialized after super(itemView), so these lookups search the inflated slot row.
         */
        private final TextView timeText = itemView.findViewById(Ids.time_text_view);
        private final ImageButton checkButton = itemView.findViewById(Ids.check_button);

        public SlotViewHolder(View itemView) {
            super(itemView);
        }

        static ImageButton checkButtonOf(SlotViewHolder holder) {
            return holder.checkButton;
        }

        static TextView timeTextOf(SlotViewHolder holder) {
            return holder.timeText;
        }

    }
}
