/*
 * Lists radiology results as cards showing the procedure name, report date, institution and a
 * thumbnail. Tapping a card that has a report id opens a detail fragment through the host. The
 * context passed in must be a FragmentNavigator, because the constructor casts it. The selected
 * language decides both the institution name and the thumbnail.
 */
package app.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.FragmentNavigator;
import app.resources.R;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import om.gov.moh.phr.apimodels.ApiRadiologyHolder;
import om.gov.moh.phr.fragments.ProceduresReportsDetailsFragment;

public class RadiologyAdapter extends RecyclerView.Adapter {

    private final FragmentNavigator host;
    private final Context context;
    /**
     * Every element must be an ApiRadiologyHolder.Radiology.
     */
    private ArrayList radiologyList;

    public RadiologyAdapter(Context context, ArrayList list) {
        radiologyList = list;
        this.context = context;
        host = (FragmentNavigator) context;
    }

    /**
     * Non-static so that the holder constructor can reach the adapter's context to load the
     * initial icon.
     */
    public class RadiologyViewHolder extends RecyclerView.ViewHolder {

        TextView procNameView;
        TextView reportDateView;
        TextView estNameView;
        ImageView thumbView;
        TextView detailOneView;
        TextView detailTwoView;
        TextView detailThreeView;
        CardView cardView;

        public RadiologyViewHolder(View itemView) {
            super(itemView);

            procNameView = itemView.findViewById(R.id.procNameView);
            reportDateView = itemView.findViewById(R.id.reportDateView);
            estNameView = itemView.findViewById(R.id.estNameView);
            thumbView = itemView.findViewById(R.id.thumbView);
            cardView = itemView.findViewById(R.id.cardView);
            // These three detail fields are looked up but not set by bindView.
            detailOneView = itemView.findViewById(R.id.dateView);
            detailTwoView = itemView.findViewById(R.id.statusView);
            detailThreeView = itemView.findViewById(R.id.detailThreeView);

            // Gives each new row an image before its first bind; bindView replaces it in both
            // language branches.
            thumbView.setImageBitmap(BitmapFactory.decodeResource(RadiologyAdapter.this.context.getResources(), R.drawable.rad_icon));
        }
    }

    /**
     * A null report id shows a message dialog; otherwise the item is passed to the detail fragment
     * with type "RAD", and its procedure name is also handed to the host.
     */
    private void onReportClick(ApiRadiologyHolder.Radiology radiologyByEncounter, View view) {

        if (radiologyByEncounter.getReportId() == null) {
            AppUtils.showMessageDialog(context.getResources().getString(R.string.message_report_not_available), context);
        } else {
            host.loadFragment(ProceduresReportsDetailsFragment.newInstance(radiologyByEncounter, "RAD"),
                    radiologyByEncounter.getProcName());
        }
    }

    public void bindView(RadiologyViewHolder holder, int position) {
        ApiRadiologyHolder.Radiology radiologyByEncounter = (ApiRadiologyHolder.Radiology) radiologyList.get(position);

        holder.procNameView.setText(radiologyByEncounter.getProcName());

        // A done date of 0 means no date, and the row hides its date view.
        if (radiologyByEncounter.getReportDoneDate() == 0) {
            holder.reportDateView.setVisibility(View.GONE);
        } else {
            // The value is read as milliseconds since the epoch and formatted as day/month/year,
            // using the device's default locale and time zone.
            Date reportDate = new Date(radiologyByEncounter.getReportDoneDate());
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            holder.reportDateView.setText(format.format(reportDate));
            // a recycled row may have had its date hidden
            holder.reportDateView.setVisibility(View.VISIBLE);
        }

        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            holder.estNameView.setText(radiologyByEncounter.getEstFullname());
            // English shows the radiology icon; other languages show a mirrored logo supplied by
            // AppUtils.
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rad_icon));
        } else {
            holder.estNameView.setText(radiologyByEncounter.getEstFullnameNls());
            holder.thumbView.setImageBitmap(AppUtils.getMirroredLogo(context));
        }

        // The click is bound to the card view rather than to the whole item view.
        holder.cardView.setOnClickListener(v -> onReportClick(radiologyByEncounter, v));
    }

    @Override
    public RadiologyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.radiology_item, parent, false);
        return new RadiologyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return radiologyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((RadiologyViewHolder) holder, position);
    }
}
