/*
 * Shows health-record encounters in a RecyclerView, one row per encounter with its date parts,
 * department, diagnosis and facility, and opens a details fragment through the FragmentNavigator
 * when a row is tapped. Lists arrive through ListAdapter, which diffs them with DIFF_CALLBACK, and
 * each position is rendered by bindEncounter. bindEncounter picks English or localized fields
 * according to AppUtils.getSelectedLanguage. A year header appears only where the year differs
 * from the row above, and the row background alternates by the parity of the encounter's age in
 * years. The adapter's context must be set before any holder exists, because each holder reads its
 * colours and icon from it.
 */
package app.adapters;

import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;

import java.util.Calendar;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.fragments.HealthRecordDetailsFragment;

public class EncounterAdapter extends ListAdapter
{
    /**
     * Both checks delegate to Encounter.equals, so whatever equals compares decides both whether
     * two entries are the same row and whether that row needs rebinding.
     */
    private static final DiffUtil.ItemCallback DIFF_CALLBACK = new DiffUtil.ItemCallback()
    {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem)
        {
            return sameItem((ApiEncountersHolder.Encounter) oldItem, (ApiEncountersHolder.Encounter) newItem);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem)
        {
            return sameContent((ApiEncountersHolder.Encounter) oldItem, (ApiEncountersHolder.Encounter) newItem);
        }

        public boolean sameItem(ApiEncountersHolder.Encounter oldItem, ApiEncountersHolder.Encounter newItem)
        {
            return oldItem.equals(newItem);
        }

        public boolean sameContent(ApiEncountersHolder.Encounter oldItem, ApiEncountersHolder.Encounter newItem)
        {
            return oldItem.equals(newItem);
        }
    };

    /**
     * This class is non-static so it can read the adapter's context, listener and getEncounter. It
     * looks up the row's views once, so binding never repeats findViewById.
     */
    public class EncounterViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * These colours are resolved once per holder. Field initializers run right after
         * super(itemView), so context must already be assigned, which the adapter constructor does
         * before any holder can be created.
         */
        private final int highlightColor = context.getResources().getColor(ColorIds.encounterHighlight);
        private final int defaultColor = context.getResources().getColor(ColorIds.encounterBackground);
        private final TextView departmentView;
        private final TextView descriptionView;
        private final TextView diagnosisView;
        private final TextView monthView;
        private final TextView dayView;
        private final TextView yearView;
        private final View rowBackground;
        private final ImageView iconView;

        public EncounterViewHolder(View itemView)
        {
            super(itemView);
            departmentView = itemView.findViewById(ViewIds.departmentText);
            descriptionView = itemView.findViewById(ViewIds.descriptionText);
            diagnosisView = itemView.findViewById(ViewIds.diagnosisText);
            monthView = itemView.findViewById(ViewIds.monthText);
            dayView = itemView.findViewById(ViewIds.dayText);
            rowBackground = itemView.findViewById(ViewIds.rowBackground);
            yearView = itemView.findViewById(ViewIds.yearText);
            iconView = itemView.findViewById(ViewIds.encounterImage);
            // This sets a starting icon only; bindEncounter replaces it on every bind with either
            // the drawable or its mirrored copy.
            iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.encounterIcon));
            // This listener lasts only until the first bind, because bindEncounter installs its
            // own click listener on the same itemView.
            itemView.setOnClickListener(v -> this.onRowClick(v));
        }

        private void onRowClick(View v)
        {
            // getBindingAdapterPosition returns NO_POSITION while the item is being removed or a
            // layout update is pending, so such clicks are ignored instead of reading a stale
            // index.
            int pos = getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION)
            {
                listener.onItemClick(getEncounter(pos), null, pos);
            }
        }

        // Used to alternate the row colour by the parity of the encounter's age in years
        public boolean isOddAge(int age)
        {
            // A negative age, from an encounter year later than the current year, leaves a
            // remainder of -1 when odd, which is not 0, so it still counts as odd.
            if (age % 2 == 0)
                return false;
            else
                return true;
        }
    }

    private final Context context;
    private ItemActionListener listener;
    private final FragmentNavigator navigator;

    public EncounterAdapter(Context context, FragmentNavigator navigator)
    {
        // ListAdapter keeps this callback and uses it to compute row changes whenever a new list
        // is submitted.
        super(DIFF_CALLBACK);
        this.context = context;
        this.navigator = navigator;
    }

    /**
     * This decodes the encounter icon afresh on every call and returns a horizontally mirrored
     * copy, which bindEncounter uses for non-English rows.
     */
    private Bitmap createFlippedBitmap()
    {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                DrawableIds.encounterIcon);
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f); // Flip horizontally
        // With a scale of -1 on x only, the output keeps the source's width and height;
        // filter=true smooths the transformed pixels.
        return Bitmap.createBitmap( icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
    }

    private void onEncounterClick(ApiEncountersHolder.Encounter encounter, View v)
    {
        // The details fragment is built from this encounter and handed to the navigator together
        // with a fixed tag string.
        navigator.navigate(HealthRecordDetailsFragment.newInstance(encounter), "HeathRecordsDetails");
    }

    public ApiEncountersHolder.Encounter getEncounter(int position)
    {
        // ListAdapter is used raw here, so getItem returns Object and the cast assumes every
        // submitted item is an Encounter.
        return (ApiEncountersHolder.Encounter) getItem(position);
    }

    public void bindEncounter(EncounterViewHolder holder, final int position)
    {
        String department;
        final ApiEncountersHolder.Encounter encounter = (ApiEncountersHolder.Encounter) getItem(position);
        // Only the first department entry is shown. The department list must be non-null, since
        // only its size and first element are checked.
        if (encounter.getDepartmentArrayList().size() != 0 && encounter.getDepartmentArrayList().get(0) != null)
        {
            if (AppUtils.getSelectedLanguage(context).equals("en"))
            {
                department = encounter.getDepartmentArrayList().get(0).getValue().trim();
                holder.dayView.setText(encounter.getEncounterDay());
            }
            else
            {
                // Outside English, the day text is passed through AppUtils.toEnglishDigits before
                // display.
                holder.dayView.setText(AppUtils.toEnglishDigits(encounter.getEncounterDay()));

                // The localized department name falls back to the English value when getValueNls
                // is null.
                department = encounter.getDepartmentArrayList().get(0).getValueNls() == null ?
                        encounter.getDepartmentArrayList().get(0).getValue().trim() :
                        encounter.getDepartmentArrayList().get(0).getValueNls().trim();
            }
        }
        else
        {
            // An empty department list shows a fixed English label, while the day text still
            // follows the same language rule as above.
            department = "Not provided";
            holder.dayView.setText(AppUtils.getSelectedLanguage(context).equals("en") ?
                    encounter.getEncounterDay() : AppUtils.toEnglishDigits(encounter.getEncounterDay()));
        }

        // The year header is shown only on the first encounter of each year
        if (position != 0 && encounter
                .getEncounterYear()
                .equalsIgnoreCase(((ApiEncountersHolder.Encounter) getItem(position - 1)).getEncounterYear()))
        {
            // For rows with years A, A, B, the header shows on rows 0 and 2 and is hidden on row
            // 1. This relies on the submitted list being grouped by year.
            holder.yearView.setVisibility(View.GONE);
        }
        else
        {
            // VISIBLE is set explicitly because a recycled holder may have had its header hidden
            // for an earlier row.
            holder.yearView.setVisibility(View.VISIBLE);
            holder.yearView.setText(encounter.getEncounterYear());
        }
        holder.departmentView.setText(department);
        String patientClass = encounter.getPatientClass();
        holder.monthView.setText(encounter.getEncounterMonth());
        // Age is the current calendar year minus the encounter year, and Integer.parseInt throws
        // NumberFormatException if the year text is not a plain integer. For example, an encounter
        // three years old gives age 3, which is odd, so it gets highlightColor; one from this year
        // gives 0, which is even, so it gets defaultColor. Both branches set a colour so that a
        // recycled row never keeps its old background.
        if (holder.isOddAge(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(encounter.getEncounterYear())))
        {
            holder.rowBackground.setBackgroundColor(holder.highlightColor);
        }
        else
        {
            holder.rowBackground.setBackgroundColor(holder.defaultColor);
        }

        // Only the English branch writes the diagnosis text. It uses the first diagnosis entry, or
        // an empty string when the list is null, empty or starts with null.
        if (AppUtils.getSelectedLanguage(context).equals("en"))
        {
            String diagnosis = "";

            if (encounter.getDiagnosisArrayList() != null && encounter.getDiagnosisArrayList().size() != 0
                    && encounter.getDiagnosisArrayList().get(0) != null)
            {
                diagnosis = encounter.getDiagnosisArrayList().get(0).getValue().trim();
            }
            holder.diagnosisView.setText(diagnosis);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context,
                    DrawableIds.encounterIcon));
            holder.descriptionView.setText(patientClass + " | " + encounter.getEstShortName());
        }
        else
        {
            // Non-English rows use the localized full facility name and the mirrored icon instead
            // of the short name and the plain drawable.
            holder.descriptionView.setText(patientClass + " | " + encounter.getEstFullnameNls());
            holder.iconView.setImageBitmap(createFlippedBitmap());
        }
        // This replaces the listener set in the holder constructor, so tapping a bound row opens
        // the details fragment for this encounter rather than calling the ItemActionListener.
        holder.itemView.setOnClickListener(v -> onEncounterClick(encounter, v));
    }

    @Override
    public EncounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the layout's params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.encounterItem, parent, false);
        return new EncounterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates EncounterViewHolder.
        bindEncounter((EncounterViewHolder) holder, position);
    }
}
