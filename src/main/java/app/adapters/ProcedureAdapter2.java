/*
 * Shows procedure media records in a RecyclerView in one of two modes fixed at construction. In
 * detailed mode each row is a group card with the encounter date, a name from getEstFullname or
 * getEstFullNameNls, and a details button. Its inner list holds a second, non-detailed adapter
 * over just that row's item. In non-detailed mode each row is a media card whose click opens the
 * media report screen. Screen changes go through the Context, which must also be the
 * FragmentNavigator; a missing encounter id shows a themed error dialog instead.
 */
package app.adapters;

import interfaces.FragmentNavigator;
import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;
import app.util.AppUtils;
import app.util.DividerDecoration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiMediaProcedureHolder;
import om.gov.moh.phr.fragments.HealthRecordDetailsFragment;
import om.gov.moh.phr.fragments.ProceduresReportsDetailsFragment;

public class ProcedureAdapter2 extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Backing list, read by position in bind and sized by getItemCount; the adapter keeps the
     * reference it is given.
     */
    private ArrayList<ApiMediaProcedureHolder.MediaProcedure> items;
    private final FragmentNavigator host;
    /**
     * Chooses both the layout inflated in onCreateViewHolder and the branch taken in bind, so
     * holders and binding always match for one instance.
     */
    private  final boolean detailed;
    private  final ArrayList<String> years = new ArrayList<>();

    public ProcedureAdapter2(ArrayList<ApiMediaProcedureHolder.MediaProcedure> data,  Context context, boolean detailed) {
        this.context = context;
        this.items = data;
        // The Context is cast to FragmentNavigator here, so a context that does not implement it
        // fails with ClassCastException at construction rather than on the first click.
        this.host = (FragmentNavigator) context;
        this.detailed = detailed;
    }

    /**
     * Shows a non-cancelable message with a single OK button, themed dark or light according to
     * AppUtils.isDarkMode.
     */
    private void showErrorDialog(String msg)
    {
        AlertDialog.Builder dialogBuilder;

        if(AppUtils.isDarkMode(context))
        {
            dialogBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }
        else
        {
            dialogBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        dialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton(StringIds.ok_text, ProcedureAdapter2::dismissDialog);

        AlertDialog alert = dialogBuilder.create();
        // Styling comes after show() because AlertDialog creates its button and message views only
        // when shown; before that, getButton would return null.
        alert.show();

        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context,ColorIds.dialog_button_text));
        positiveButton.setTextAppearance(context,StyleIds.dialog_button_text_appearance);
        TextView textMessage = alert.findViewById(android.R.id.message);
        textMessage.setTextAppearance(context,StyleIds.dialog_message_text_appearance);
    }

    /**
     * Used as the OK button listener; any click just closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Looks up all views once at creation; bind uses label, button, name and detailList in
     * detailed mode, and title, time, image and card otherwise.
     */
    public static class ProcedureViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView time;
        private final ImageView image;
        private final CardView card;
        private final TextView name;
        private final TextView label;
        private final RecyclerView detailList;
        private final Button button;

        public ProcedureViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.text_view_card_title);
            time = itemView.findViewById(ViewIds.text_view_procedure_date);
            name = itemView.findViewById(ViewIds.text_view_card_name);
            image = itemView.findViewById(ViewIds.image_view_procedure_photo);
            card = itemView.findViewById(ViewIds.cardview_procedure_card);
            label = itemView.findViewById(ViewIds.text_view_card_label);
            detailList = itemView.findViewById(ViewIds.recycler_view_details);
            button = itemView.findViewById(ViewIds.button_details);
        }
    }

    /**
     * Opening health record details needs an encounter id. The text already shown in the holder's
     * name view is passed on, so bind must have filled that view first.
     */
    private void onDetailsClicked(ApiMediaProcedureHolder.MediaProcedure data, ProcedureViewHolder holder,  View view) {
        if(data.getEncounterId() == null) {
            showErrorDialog(context.getResources().getString(StringIds.procedure_media_details_not_found_msg));
        } else {
            host.openFragment(
                    HealthRecordDetailsFragment.newInstanceById(data.getEncounterId(), holder.name.getText().toString()),
                    "HeathRecordsDetails");
        }

    }

    /**
     * Opens the report screen for this media id, with the media sub type as the navigation tag.
     */
    private void onMediaClicked(ApiMediaProcedureHolder.MediaProcedure data,View view) {
        host.openFragment(
                ProceduresReportsDetailsFragment.newInstance(
                        data.getMediaId()),
                data.getMediaSubType());
    }

    /**
     * Fills one row for the current mode, taking its data from items by position at bind time.
     */
    public void bind(ProcedureViewHolder holder, int position) {
        ApiMediaProcedureHolder.MediaProcedure data = items.get(position);
        if(detailed) {
            holder.label.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.label.setText(data.getEncounterDate());
            // The language code "en" selects getEstFullname; any other code selects
            // getEstFullNameNls.
            if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en")) {
                holder.name.setText(data.getEstFullname());
            } else {
                holder.name.setText(data.getEstFullNameNls());
            }
            // The nested list reuses this adapter in non-detailed mode with this card's own item.
            ProcedureAdapter2 nestedAdapter = new ProcedureAdapter2(new ArrayList<>(items.subList(position, position + 1)), context,false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableIds.divider_y));
            holder.detailList.addItemDecoration(itemDecoration);
            holder.detailList.setLayoutManager(layoutManager);
            holder.detailList.setItemAnimator(new DefaultItemAnimator());
            holder.detailList.setAdapter(nestedAdapter);
            // The listener captures this bind's data and holder, so a later bind of the same
            // holder replaces it with the new row's values.
            holder.button.setOnClickListener((View v) -> onDetailsClicked(data,holder,v));

        } else {
            holder.title.setText(data.getMediaSubType());
            // The time line is the localized general_time_at string, a space, then the creation
            // time.
            holder.time.setText(context.getResources().getString(StringIds.general_time_at) + " " + data.getCreationTime());
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_procedures));
            // The last image call decides what is shown: English sets the ic_procedures drawable,
            // and other languages set the mirrored logo from AppUtils.
            if (AppUtils.getSelectedLanguage(context).equals("en")) {

                holder.image.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_procedures));
            } else {
                holder.image.setImageBitmap(AppUtils.getMirroredLogo(context));
            }

            // Without a media id, the card is disabled and its icon is set to GONE, so it takes no
            // space.
            if (data.getMediaId() == null) {
                holder.card.setEnabled(false);
                holder.image.setVisibility(View.GONE);
            }

            holder.card.setOnClickListener((View v) -> onMediaClicked(data, v));
      }
    }

    /**
     * Inflates item_procedure_group when detailed and item_procedure otherwise; both are wrapped
     * in the same ProcedureViewHolder.
     */
    @NonNull
    @Override
    public ProcedureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = detailed
                ? LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_procedure_group, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_procedure, parent, false);

        // Return a new holder instance
        return new ProcedureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ProcedureViewHolder instances.
        bind((ProcedureViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
