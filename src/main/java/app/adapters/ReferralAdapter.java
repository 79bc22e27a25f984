/*
 * Shows referrals as one sentence per row, of the form "from X to Y on date". The sentence is
 * assembled from string resources plus English or localized institute names. Tapping a row that
 * has any referral detail opens a fragment through the ItemActionListener. The list starts empty
 * and is replaced wholesale by setItems, which redraws every row.
 */
package app.adapters;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

public class ReferralAdapter extends RecyclerView.Adapter
{
    public static class ReferralViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView referralText;

        public ReferralViewHolder(View itemView)
        {
            super(itemView);
            referralText = itemView.findViewById(ViewIds.referralText);
        }
    }

    /**
     * The list starts empty, so getItemCount returns 0 until setItems is called.
     */
    private ArrayList items = new ArrayList();
    private final Context context;
    private final ItemActionListener listener;

    public ReferralAdapter(ItemActionListener listener, Context context)
    {
        this.context = context;
        this.listener = listener;
    }

    private void onReferralClick(ApiHomeHolder.Referrals referral, View v)
    {
        // A referral whose referralBy, reasonForReferral and description are all null opens
        // nothing; any one non-null field is enough to open it.
        if (!(referral.getReferralBy() == null && referral.getReasonForReferral() == null
                && referral.getDescription() == null) )
        {
            listener.openFragment(referral, "");
        }
    }

    public void bindReferral(ReferralViewHolder holder, final int position)
    {
        String referredFrom;
        String referredTo;
        final ApiHomeHolder.Referrals referral = (ApiHomeHolder.Referrals) items.get(position);
        if (AppUtils.getSelectedLanguage(context).equals("en"))
        {
            referredFrom = referral.getRefInstitute();
            referredTo = referral.getRefToInstitute();
        }
        else
        {
            // Non-English rows use the localized institute names, and a null name is concatenated
            // as the text "null".
            referredFrom = referral.getRefInstituteNls();
            referredTo = referral.getRefToInstituteNls();
        }
        // For example, with resource strings "From", "to" and "on", institutes A and B and send
        // date D, the row reads "From A to B on D."
        String referralInfo = context.getResources().getString(StringIds.referralFrom) +
                " " + referredFrom + " " + context.getResources().getString(StringIds.referralTo) + " " + referredTo + " "
                + context.getResources().getString(StringIds.referralOn) + " " + referral.getSendDate() + ".";
        holder.referralText.setText(referralInfo);
        // The listener is set on every bind, so a recycled row opens its current referral rather
        // than an earlier one.
        holder.itemView.setOnClickListener(v -> onReferralClick(referral, v));
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.referralItem, parent, false);
        return new ReferralViewHolder(itemView);
    }

    public void setItems(ArrayList collection)
    {
        // The given list is kept itself, not copied. notifyDataSetChanged then rebinds all rows,
        // since no item-level changes are computed.
        items = collection;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        bindReferral((ReferralViewHolder) holder, position);
    }
}
