/*
 * Lists blood donation institutions, each shown with a name in the selected language and an icon
 * chosen from its category. Items are fixed at construction. A row click hands the camp and the
 * name currently displayed to the listener. The constructor takes a
 * SelectInstituteClinicsAppointmentFragment and stores it as an ItemActionListener, so that
 * fragment receives the selection.
 */
package app.adapters;

import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.AppResourceIds;
import interfaces.ItemActionListener;
import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetBloodDonationInstitutions.BloodDonationCamp;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;

public class BloodDonationCampAdapter extends RecyclerView.Adapter {

	private final ArrayList items;
	private final ItemActionListener listener;
	private final Context context;

	public static class CampViewHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final ImageView iconView;
		public CampViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(AppResourceIds.institutionNameId);
			iconView = itemView.findViewById(AppResourceIds.iconId);
		}
	}

	public BloodDonationCampAdapter(ArrayList items, Context context, SelectInstituteClinicsAppointmentFragment listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * The name passed is the row's current text, so the listener gets the English or the Arabic
	 * name, whichever was bound.
	 */
	private void onCampClick(BloodDonationCamp camp, CampViewHolder holder, View v) {
		listener.onItemSelected(camp, holder.nameView.getText().toString());
	}

	@Override
	public CampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CampViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.bloodDonationCampItem, parent, false));
	}

	public void bindCamp(CampViewHolder holder, final int position) {
		BloodDonationCamp camp = (BloodDonationCamp) items.get(position);

		if (AppUtils.getSelectedLanguage(context).equals("en"))
			holder.nameView.setText(camp.getEstName());
		else
			holder.nameView.setText(camp.getEstNameAr());

		// A null category throws NullPointerException at toLowerCase in the switch below.
		String category = camp.getEstCodeCategory();
		// The default icon is set first, and the switch then replaces it. Category matching is
		// case-insensitive, so "Hospital" picks hospitalIcon.
		holder.iconView.setImageResource(DrawableRes.defaultCampIcon);
		switch (category.toLowerCase()) {
			case "hospital":
				holder.iconView.setImageResource(DrawableRes.hospitalIcon);
				break;
			case "health center":
				holder.iconView.setImageResource(DrawableRes.healthCenterIcon);
				break;
			case "polyclinic":
				holder.iconView.setImageResource(DrawableRes.polyclinicIcon);
				break;
			case "central bank":
				holder.iconView.setImageResource(DrawableRes.centralBankIcon);
				break;
			default:
				holder.iconView.setImageResource(DrawableRes.defaultCampIcon);
				break;
		}
		// The listener is reattached on every bind and captures this camp, so a recycled row
		// reports its current item.
		holder.itemView.setOnClickListener(v -> onCampClick(camp, holder, v));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCamp((CampViewHolder) holder, position);
	}
}
