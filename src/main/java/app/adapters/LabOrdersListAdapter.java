/*
 * Shows lab orders grouped by encounter. Each outer row holds an encounter date, a facility name,
 * a details button and a nested RecyclerView with that encounter's lab orders. bindOrders fills
 * the header, builds a LabOrderAdapter for the nested list and wires the details button to
 * onViewRecordClicked. That handler either shows a non-cancelable error dialog when the encounter
 * id is null or asks the FragmentNavigator to open the health record details. setLabOrders swaps
 * the outer list and redraws every row.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.util.AppUtils;
import app.util.DividerDecoration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.FragmentNavigator;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiLabOrdersListHolder;
import om.gov.moh.phr.fragments.HealthRecordDetailsFragment;

public class LabOrdersListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList labOrders;
    private FragmentNavigator navigator;
    /**
     * Controls whether bindOrders shows the date and the details button.
     */
    private Boolean showActions;

    /**
     * Leaves every field null. getItemCount reads labOrders, and bindOrders reads context and
     * showActions, so all of them must be set before the list is used, and only the four-argument
     * constructor sets them all.
     */
    public LabOrdersListAdapter() {
    }

    public LabOrdersListAdapter(ArrayList labOrders, FragmentNavigator navigator, Context context, Boolean showActions) {
        this.context = context;
        this.labOrders = labOrders;
        this.navigator = navigator;
        this.showActions = showActions;
    }

    /**
     * The theme follows the app's dark mode. The dialog is not cancelable, so OK is the only way
     * to close it.
     */
    private void showErrorDialog(String message) {
        int theme;
        AlertDialog.Builder builder;
        AlertDialog dialog;
        if (AppUtils.isDarkMode(this.context)) {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        } else {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }
        builder = new AlertDialog.Builder(this.context, theme).setMessage(message).setCancelable(false).setPositiveButton(this.context.getResources().getString(StringIds.okButton), (dialogInterface, which) -> dismissDialog(dialogInterface, which));
        dialog = builder.create();
        dialog.show();
        // The button and message views exist only after show(), so styling comes afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAppearance(this.context, StyleIds.dialogButtonText);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, ColorRes.dialogButtonColor));
        ((TextView) dialog.findViewById(android.R.id.message)).setTextAppearance(this.context, StyleIds.dialogMessageText);
    }

    /**
     * Static because it uses only its arguments. It closes the dialog that the OK button belongs
     * to.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * A null encounter id means there is no record to open, so the user sees the localized message
     * instead. Otherwise the details fragment gets the id and the English facility name, under the
     * tag HeathRecordsDetails.
     */
    private void onViewRecordClicked(ApiLabOrdersListHolder.ApiOredresList data, View view) {
        if (data.getEncounterId() == null) {
            showErrorDialog(this.context.getResources().getString(StringIds.noEncounterMessage));
        } else {
            this.navigator.openFragment(HealthRecordDetailsFragment.newInstanceById(data.getEncounterId(), data.getEstFullName()), "HeathRecordsDetails");
        }
    }

    public void bindOrders(LabOrdersViewHolder holder, int position) {
        // Each outer item is one encounter, and its getLabOrders list feeds the nested adapter.
        ApiLabOrdersListHolder.ApiOredresList encounterOrders = (ApiLabOrdersListHolder.ApiOredresList) this.labOrders.get(position);
        ArrayList<ApiLabOrdersListHolder.LabOrder> labOrders = encounterOrders.getLabOrders();
        // showActions is unboxed here, so it must not be null.
        if (this.showActions.booleanValue()) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.detailsButton.setVisibility(View.VISIBLE);
            holder.facilityView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.GONE);
        }
        holder.dateView.setText(encounterOrders.getEncounterDate());
        // Language "en" uses getEstFullName, and other languages use getEstFullnameNls.
        if (AppUtils.getSelectedLanguage(this.context).equals("en")) {
            holder.facilityView.setText(encounterOrders.getEstFullName());
        } else {
            holder.facilityView.setText(encounterOrders.getEstFullnameNls());
        }
        // The nested list is rebuilt on every bind from this encounter's orders. The layout
        // manager is vertical and not reversed.
        LabOrderAdapter labOrderItemAdapter = new LabOrderAdapter(labOrders, this.context);
        holder.labOrdersView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        // A divider drawable is built on every bind, but it is attached only once per nested list.
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getDrawable(this.context, DrawableRes.listDivider));
        // Holders are recycled and addItemDecoration stacks decorations, so without this check
        // every rebind would add one more divider: after 3 binds of one holder, the nested list
        // would draw 3 dividers between each pair of orders.
        if (holder.labOrdersView.getItemDecorationCount() == 0) {
            holder.labOrdersView.addItemDecoration(dividerDecoration);
        }
        holder.labOrdersView.setItemAnimator(new DefaultItemAnimator());
        // Setting a new adapter replaces the nested list's items with this encounter's orders.
        holder.labOrdersView.setAdapter(labOrderItemAdapter);
        // Captures this bind's encounter, so a tap on a recycled row opens the record the row now
        // shows.
        holder.detailsButton.setOnClickListener(v -> onViewRecordClicked(encounterOrders, v));
    }

    @Override
    public LabOrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabOrdersViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.labOrdersItem, parent, false));
    }

    /**
     * Stores the caller's list by reference and rebinds all rows.
     */
    public void setLabOrders(ArrayList labOrders) {
        this.labOrders = labOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.labOrders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrders((LabOrdersViewHolder) holder, position);
    }

    public static class LabOrdersViewHolder extends RecyclerView.ViewHolder {
        TextView actionView;
        TextView dateView;
        Button detailsButton;
        TextView facilityView;
        RecyclerView labOrdersView;

        public LabOrdersViewHolder(View view) {
            super(view);
            this.dateView = view.findViewById(AppResourceIds.encounterDate);
            this.labOrdersView = view.findViewById(AppResourceIds.labOrdersList);
            this.detailsButton = view.findViewById(AppResourceIds.viewRecordButton);
            this.actionView = view.findViewById(AppResourceIds.actionText);
            // actionView is hidden as soon as the row is created, and nothing in this adapter
            // shows it again.
            this.actionView.setVisibility(View.GONE);
            this.facilityView = view.findViewById(AppResourceIds.facilityName);
        }
    }
}
