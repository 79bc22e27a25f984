/*
 * Shows recent vital readings with name, value, unit and date. In English it uses the base name
 * and unit, replacing "degrees C" with the Celsius sign; other languages use the Nls fields. A
 * click stores the vital's name in the static AppConstants.selectedVitalName. It then asks the
 * listener to open a new BodyMeasurementsFragment, titled with the body measurements string.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import interfaces.ItemActionListener;
import config.AppConstants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.fragments.BodyMeasurementsFragment;

public class RecentVitalsAdapter extends RecyclerView.Adapter {
	private final ArrayList items;
	private final Context context;
	private final ItemActionListener listener;

	public static class RecentVitalsViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView valueView;
		TextView unitView;
		TextView dateView;

		public RecentVitalsViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(AppResourceIds.recentVitalNameId);
			valueView = itemView.findViewById(AppResourceIds.recentVitalValueId);
			unitView = itemView.findViewById(AppResourceIds.recentVitalUnitId);
			dateView = itemView.findViewById(AppResourceIds.dateId);
		}
	}

	public RecentVitalsAdapter(ArrayList items, Context context, ItemActionListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}



	/**
	 * The name is written to the shared static field before openFragment runs, so it is already
	 * set when the new fragment is handed over.
	 */
	private void onVitalClick(ApiHomeHolder.ApiRecentVitals vital, View v) {
		AppConstants.selectedVitalName = vital.getName();
		listener.openFragment(BodyMeasurementsFragment.newInstance(null, context.getResources().getString(StringIds.bodyMeasurementsTitle)), context.getResources().getString(StringIds.bodyMeasurementsTitle));
	}

	@Override
	public RecentVitalsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecentVitalsViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.recentVitalItem, parent, false));
	}

	public void bindVital(RecentVitalsViewHolder holder, final int position) {
		ApiHomeHolder.ApiRecentVitals vital = (ApiHomeHolder.ApiRecentVitals) items.get(position);

		String vitalName;
		String vitalUnit;
		if (AppUtils.getSelectedLanguage(context).equals("en")) {
			vitalName = vital.getName();
			if (vital.getUnit().equals("degrees C"))
				vitalUnit = "\u2103";
			else
				vitalUnit = vital.getUnit();
		} else {
			vitalName = vital.getVitalNameNls();
			vitalUnit = vital.getUnitNls();
		}

		holder.nameView.setText(vitalName);
		// The value and date are read from the same item already held in vital.
		holder.valueView.setText(((ApiHomeHolder.ApiRecentVitals) items.get(position)).getValue());
		holder.unitView.setText(vitalUnit);
		holder.dateView.setText(((ApiHomeHolder.ApiRecentVitals) items.get(position)).getVitalDate());
		holder.itemView.setOnClickListener(v -> onVitalClick(vital, v));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindVital((RecentVitalsViewHolder) holder, position);
	}
}
