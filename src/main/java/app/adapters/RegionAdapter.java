/*
 * Shows regions as a single-choice list, where each row displays the English or localized region
 * name and a check icon on the selected row. A tap stores the row's position in selectedPosition
 * and rebinds all rows so only that row shows the icon. It then sends the region code, name and
 * position to the ItemActionListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.InstituteItemBinding;
import app.util.AppUtils;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.Regions;

public class RegionAdapter extends RecyclerView.Adapter
{
    /**
     * This class is non-static so its click handler can update the adapter's selectedPosition and
     * read regions, listener and context.
     */
    class RegionViewHolder extends RecyclerView.ViewHolder
    {
        private final InstituteItemBinding binding;

        RegionViewHolder(@NonNull InstituteItemBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
            // The listener is installed once per holder, and the position is read at click time,
            // so it stays correct after the holder is recycled.
            itemView.setOnClickListener(v -> this.onRegionClick(v));
        }

        private void onRegionClick(View v)
        {
            // NO_POSITION means the row is being removed or the adapter has changed before layout
            // has run; such clicks are dropped.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION)
            {
                selectedPosition = pos;
                // A full rebind is what clears the icon from the previously selected row, whose
                // position is overwritten just above and not otherwise remembered.
                notifyDataSetChanged();
                listener.onItemSelected(((Regions.Region) regions.get(pos)).getRegCode(),
                        ((Regions.Region) regions.get(pos)).getRegName(), selectedPosition);
            }
        }

        void bind(@NonNull Regions.Region region, int pos)
        {
            if (AppUtils.getSelectedLanguage(context).equals("en"))
                binding.nameText.setText(region.getRegName());
            else
                binding.nameText.setText(region.getRegNameNls());

            // INVISIBLE rather than GONE keeps the icon's space, so the name text does not shift
            // when the selection moves.
            binding.selectedIcon.setVisibility(pos == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private final ItemActionListener listener;
    private final ArrayList regions;
    private Context context;
    /**
     * NO_POSITION matches no row, so nothing shows as selected until the first tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public RegionAdapter(ItemActionListener listener, ArrayList regions, Context context)
    {
        this.listener = listener;
        // This is the caller's list itself, not a copy.
        this.regions = regions;
        this.context = context;
    }

    public void bindRegion(RegionViewHolder holder, final int position)
    {
        holder.bind((Regions.Region) regions.get(position), position);
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new RegionAdapter.RegionViewHolder(InstituteItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public int getItemCount()
    {
        return regions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        bindRegion((RegionViewHolder) holder, position);
    }
}
