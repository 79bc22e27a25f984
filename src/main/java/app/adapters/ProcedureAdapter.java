/*
 * Lists procedure report groups as cards. Each card is named after the first procedure in its
 * group and shows a start date when there is one, plus an arrow that is mirrored for languages
 * other than English. The context must also implement FragmentNavigator; tapping a card opens
 * ProceduresReportsDetailsFragment for that group, titled with the same first name. bindProcedure
 * first resets the visible and enabled state, then disables groups without a report whose profile
 * code is not 113.
 */
package app.adapters;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.FragmentNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import om.gov.moh.phr.apimodels.ApiProceduresReportsHolder;
import om.gov.moh.phr.fragments.ProceduresReportsDetailsFragment;

public class ProcedureAdapter extends RecyclerView.Adapter {

    private final ArrayList procedures;
    private final Context context;
    private final FragmentNavigator navigator;


    public ProcedureAdapter(ArrayList procedureReports, Context context) {
        this.procedures = procedureReports;
        this.context = context;
        ArrayList procedureReports1 = new ArrayList();
        procedureReports1.addAll(procedureReports);
        // Fails with ClassCastException if the given context does not implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    /**
     * preScale(-1, 1) mirrors the arrow left to right. The resource is decoded and copied again on
     * every call, with filtering on.
     */
    private Bitmap flipBitmap() {

        Bitmap input = BitmapFactory.decodeResource(context.getResources(), Drawables.ic_arrow);
        Matrix matrixFlip = new Matrix();
        matrixFlip.preScale(-1.0f, 1.0f);

        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrixFlip, true);
    }

    private void onProcedureClick(ApiProceduresReportsHolder.Procedures procedureGroup, View view) {

        // Reads the first procedure for the title, so each group needs at least one procedure or
        // this throws IndexOutOfBoundsException.
        navigator.openFragment(ProceduresReportsDetailsFragment.newInstance(procedureGroup), procedureGroup.getProcedure().get(0).getName());
    }

    public void bindProcedure(ProcedureViewHolder holder, int position) {


        ApiProceduresReportsHolder.Procedures procedureGroup = (ApiProceduresReportsHolder.Procedures) this.procedures.get(position);

        // Resets to visible and enabled first, because a recycled holder may still carry a
        // disabled state from another group.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.card.setEnabled(true);
        holder.nameText.setText(procedureGroup.getProcedure().get(0).getName());
        holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), Drawables.ic_arrow));

        // Both conditions must hold to disable the card: a group with profile code 113 stays
        // enabled even when it has no report id.
        if (procedureGroup.getProfileCode() != 113 && procedureGroup.getReportId() == null) {

            holder.card.setEnabled(false);
            holder.iconView.setVisibility(View.GONE);
        }

        // The start time is read as epoch milliseconds, and 0 means none. In that case the date
        // text is left unchanged, so a recycled row can keep an earlier date.
        if (procedureGroup.getStartTime() != 0L) {

            Date date = new Date(procedureGroup.getStartTime());
            // The pattern gives a two-digit day, the abbreviated month name in the device locale
            // and a four-digit year.
            String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);

            holder.dateText.setText(context.getResources().getString(Strings.procedure_date_label) + " " + formattedDate);
        }

        String selectedLanguage = AppUtils.getSelectedLanguage(context.getApplicationContext());

        // This replaces the arrow bitmap set earlier: English keeps the drawable as drawn, and
        // every other language gets the mirrored copy.
        if(selectedLanguage.equals("en")){
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, Drawables.ic_arrow));
        } else {
            holder.iconView.setImageBitmap(flipBitmap());
        }

        // The listener is attached even to disabled cards; a disabled view does not perform
        // clicks, so only enabled cards open the details fragment.
        holder.card.setOnClickListener((v) -> {
            onProcedureClick(procedureGroup, v);
        });
    }

    @Override
    public ProcedureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_procedure, parent, false);

        return new ProcedureViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return procedures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProcedure((ProcedureViewHolder) holder, position);
    }

    public static class ProcedureViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView iconView;
        CardView card;
        TextView detailText;
        TextView valueText;
        TextView footerText;

        public ProcedureViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(Ids.name_text);
            dateText = itemView.findViewById(Ids.date_text);
            iconView = itemView.findViewById(Ids.icon_view);
            card = itemView.findViewById(Ids.procedure_card);
            detailText = itemView.findViewById(Ids.detail_text);
            valueText = itemView.findViewById(Ids.value_text);
            footerText = itemView.findViewById(Ids.footer_text);
        }

    }
}
