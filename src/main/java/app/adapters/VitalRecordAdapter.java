/*
 * Shows the history of one vital sign as rows of date, value and unit. Records are fixed at
 * construction. The unit follows the same rule as elsewhere: English turns "degrees C" into the
 * Celsius sign, and other languages use getUnitNls.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiVitalPivotV2;

public class VitalRecordAdapter extends RecyclerView.Adapter {
	private final ArrayList records;
	private final Context context;

	public static class VitalRecordViewHolder extends RecyclerView.ViewHolder {
		private final TextView dateView;
		private final TextView valueView;
		private final TextView unitView;

		public VitalRecordViewHolder(View itemView) {
			super(itemView);
			dateView = itemView.findViewById(AppResourceIds.vitalDateId);
			valueView = itemView.findViewById(AppResourceIds.vitalValueId);
			unitView = itemView.findViewById(AppResourceIds.vitalUnitId);
		}
	}

	/**
	 * The arguments are context first, then records; the list reference is stored as given.
	 */
	public VitalRecordAdapter(Context context, ArrayList records) {
		this.records = records;
		this.context = context;
	}



	@Override
	public VitalRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VitalRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.vitalRecordItem, parent, false));
	}

	public void bindVitalRecord(VitalRecordViewHolder holder, int position) {
		//Get record
		ApiVitalPivotV2.VitalRecord record = (ApiVitalPivotV2.VitalRecord) records.get(position);
		holder.dateView.setText(record.getVitalDate());
		holder.valueView.setText(record.getValue());
		// In English, a null unit throws NullPointerException at the equals check below.
		String vitalUnit = record.getUnit();
		if (AppUtils.getSelectedLanguage(context).equals("en")) {
			if (vitalUnit.equals("degrees C")) { //$NON-NLS-1$
				holder.unitView.setText("\u2103"); //$NON-NLS-1$
			}
			else {
				holder.unitView.setText(record.getUnit());
			}
		} else {
			// The localized unit is used as-is for any language other than "en".
			holder.unitView.setText(record.getUnitNls());
		}
	}

	@Override
	public int getItemCount() {
		return records.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindVitalRecord((VitalRecordViewHolder) holder, position);
	}


}
