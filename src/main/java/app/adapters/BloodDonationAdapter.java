/*
 * Renders blood donation records as RecyclerView rows. The list arrives through setDonations,
 * which refreshes every row; RecyclerView then inflates rows in onCreateViewHolder and binds them
 * through onBindViewHolder, which delegates to bindDonation. bindDonation chooses English or
 * Arabic fields from the selected language, formats the donation timestamp, and maps the status
 * name to a localized string. It then lets the Donation object decide visibility of the side
 * layout and the deferral reason.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import om.gov.moh.phr.apimodels.BloodDonationApiHolder.Donation;

public class BloodDonationAdapter extends RecyclerView.Adapter {
	/**
	 * Starts empty so getItemCount returns 0 before setDonations is called; every element is later
	 * cast to Donation.
	 */
	private ArrayList donations = new ArrayList();
	private final Context context;

	public static class BloodDonationViewHolder extends RecyclerView.ViewHolder {
		private final TextView bloodBankNameView;
		private final TextView campNameView;
		private final TextView donationDateView;
		private final TextView donationTypeView;
		private final ImageView donationTypeIconView;
		private final LinearLayout sideLayout;
		private final ImageView sideIconView;
		private final TextView statusView;
		private final TextView deferralReasonView;

		public BloodDonationViewHolder(View itemView) {
			super(itemView);
			bloodBankNameView = itemView.findViewById(AppResourceIds.bloodBankNameId);
			campNameView = itemView.findViewById(AppResourceIds.campNameId);
			donationDateView = itemView.findViewById(AppResourceIds.donationDateId);
			donationTypeView = itemView.findViewById(AppResourceIds.donationTypeId);
			donationTypeIconView = itemView.findViewById(AppResourceIds.donationTypeIconId);
			sideLayout = itemView.findViewById(AppResourceIds.sideLayoutId);
			sideIconView = itemView.findViewById(AppResourceIds.sideIconId);
			statusView = itemView.findViewById(AppResourceIds.statusId);
			deferralReasonView = itemView.findViewById(AppResourceIds.deferralReasonId);
		}
	}

	public BloodDonationAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The value is taken as milliseconds since the epoch. The pattern gives the full weekday name,
	 * day, short month name, four-digit year and 12-hour time with an AM/PM marker, all in the
	 * device's default locale. A new formatter is built on each call.
	 */
	public String formatDate(long date) {
		Date donationDate = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMM yyyy hh:mm a", Locale.getDefault());
		return sdf.format(donationDate);
	}

	/**
	 * Matching is case-insensitive through toLowerCase, so "Deferred" and "deferred" both pick
	 * deferredStatusText. The three bleeding and pending states share donationStatusText, and any
	 * unknown name falls back to defaultStatusText. A null statusName throws NullPointerException
	 * at toLowerCase.
	 */
	public String translateDonationStatus(String statusName) {
		switch (statusName.toLowerCase()) {
			case "finished bleeding":
				return context.getResources().getString(StringIds.donationStatusText);
			case "started bleeding":
				return context.getResources().getString(StringIds.donationStatusText);
			case "pending":
				return context.getResources().getString(StringIds.donationStatusText);
			case "deferred":
				return context.getResources().getString(StringIds.deferredStatusText);
			default:
				return context.getResources().getString(StringIds.defaultStatusText);
		}
	}

	public void bindDonation(BloodDonationViewHolder holder, int position) {
		Donation donation = (Donation) donations.get(position);
		holder.bloodBankNameView.setText(donation.getBloodBankName());

		String bloodBank = "";
		// Any language code other than "en" selects the Arabic field.
		if (AppUtils.getSelectedLanguage(context).equals("en")) {
			bloodBank = donation.getBloodBankName();
		} else {
			bloodBank = donation.getBloodBankNameAr();
		}
		holder.bloodBankNameView.setText(bloodBank);

		String campName = "";
		if (AppUtils.getSelectedLanguage(context).equals("en")) {
			campName = donation.getCampName();
		} else {
			campName = donation.getCampNameAr();
		}
		holder.campNameView.setText(campName);


		holder.donationDateView.setText(formatDate(donation.getDonationDate()));
		// getDonationTypeName returns a string resource id, which is resolved here.
		holder.donationTypeView.setText(context.getResources().getString(donation.getDonationTypeName()));
		// The donation type image object supplies the icon drawable, the label background and the
		// label text color, all as resource ids.
		holder.donationTypeIconView.setImageResource(donation.getDonationTypeImage().getDonationTypeImageDrawable());
		holder.donationTypeView.setBackgroundResource(donation.getDonationTypeImage().getDonationTypeBackgroundColor());
		holder.donationTypeView.setTextColor(context.getResources().getColor(donation.getDonationTypeImage().getDonationTextColor()));
		holder.statusView.setText(translateDonationStatus(donation.getDonationStatusName()));
		// Donation itself shows or hides the side layout; its background and icon then come from
		// the status layout object.
		donation.setSideLayoutVisibility(holder.sideLayout);
		holder.sideLayout.setBackgroundResource(donation.getDonationStatusLayout().getSideLayoutBackgroundColor());
		holder.sideIconView.setImageResource(donation.getDonationStatusLayout().getSideLayoutIcon());

		// The Donation object decides whether the deferral reason view is shown, using the English
		// or the Arabic text.
		if (AppUtils.getSelectedLanguage(context).equals("en")) {
			donation.setDeferralReasonVisibility(holder.deferralReasonView);
		} else {
			donation.setDeferralReasonArVisibility(holder.deferralReasonView);
		}
	}

	@Override
	public BloodDonationAdapter.BloodDonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BloodDonationViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.bloodDonationItem, parent, false));
	}

	/**
	 * Keeps the caller's list reference; notifyDataSetChanged rebinds every visible row.
	 */
	public void setDonations(ArrayList donations) {
		this.donations = donations;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return donations.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates BloodDonationViewHolder.
		bindDonation((BloodDonationViewHolder) holder, position);
	}
}
