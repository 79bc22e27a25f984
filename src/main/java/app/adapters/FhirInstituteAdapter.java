/*
 * Lists institutes as single-choice rows. Tapping a row records it as selected, redraws the whole
 * list so that only that row shows the check icon, and passes the institute's code and name to the
 * listener. The selection lives in selectedPosition, which the click handler writes and bind
 * reads.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.InstituteItemBinding;

import interfaces.ItemActionListener;
import app.util.AppUtils;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.FhirInstitutes;

public class FhirInstituteAdapter extends RecyclerView.Adapter<FhirInstituteAdapter.FhirInstituteViewHolder> {
    private final ItemActionListener listener;
    private final ArrayList institutes;
    /**
     * -1 means nothing is selected, so no row matches it and every icon starts invisible.
     */
    private int selectedPosition = -1;
    private Context context;

    public FhirInstituteAdapter(ItemActionListener listener, ArrayList institutes,Context context) {
        this.listener = listener;
        this.institutes = institutes;
        this.context = context;
    }

    /**
     * Non-static so it can read selectedPosition, context and the list, and call
     * notifyDataSetChanged on the enclosing adapter.
     */
    class FhirInstituteViewHolder extends RecyclerView.ViewHolder {
        private final InstituteItemBinding binding;

        FhirInstituteViewHolder(InstituteItemBinding item) {
            super(item.getRoot());
            binding = item;
            // Set once per view at creation; the handler looks up the current position at click
            // time instead of capturing one.
            item.getRoot().setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            int adapterPos = getAdapterPosition();
            // NO_POSITION is reported while an item is being removed or a layout is pending, and
            // such taps are ignored.
            if (adapterPos != RecyclerView.NO_POSITION) {
                selectedPosition = adapterPos; // Store the selected position
                // A full refresh is used so the previously selected row, wherever it is, loses its
                // icon.
                notifyDataSetChanged(); // Refresh the RecyclerView

                // The name sent is always getEstName, whichever language the row displays.
                listener.onItemSelected(((FhirInstitutes.FhirInstitute) institutes.get(adapterPos)).getEstCode(),((FhirInstitutes.FhirInstitute) institutes.get(adapterPos)).getEstName());
            }
        }

        void bind(FhirInstitutes.FhirInstitute institute, int position) {

            if(AppUtils.getSelectedLanguage(context).equals("en"))
                binding.instituteName.setText(institute.getEstName());
            else
                binding.instituteName.setText(institute.getEstNameNls());

            // INVISIBLE keeps the icon's space, so the row text does not shift when the selection
            // moves.
            binding.selectedIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public FhirInstituteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        InstituteItemBinding binding = InstituteItemBinding.inflate(inflater, parent, false);
        return new FhirInstituteViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull FhirInstituteViewHolder holder, int position) {
        holder.bind((FhirInstitutes.FhirInstitute) institutes.get(position), position);
    }

    @Override
    public int getItemCount() {
        return institutes.size();
    }
}
