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

/**
 * Each row is one encounter, with its lab orders in a nested RecyclerView. showActions controls
 * the date and the view-record button.
 */
public class LabOrdersListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList labOrders;
    private FragmentNavigator navigator;
    private Boolean showActions;

    /**
     * Leaves every field null. getItemCount and bindOrders need labOrders, context and showActions
     * to be set first.
     */
    public LabOrdersListAdapter() {
    }

    public LabOrdersListAdapter(ArrayList arrayList, FragmentNavigator fragmentNavigator, Context context, Boolean bool) {
        this.context = context;
        this.labOrders = arrayList;
        this.navigator = fragmentNavigator;
        this.showActions = bool;
    }

    /**
     * Theme 4 is THEME_DEVICE_DEFAULT_DARK and 5 is THEME_DEVICE_DEFAULT_LIGHT, matching the app's
     * dark mode. The dialog is not cancelable, so OK is the only way to close it.
     */
    private void showErrorDialog(String str) {
        int theme;
        AlertDialog.Builder positiveButton;
        AlertDialog show;
        if (AppUtils.isDarkMode(this.context)) {
            theme = 4;
        } else {
            theme = 5;
        }
        positiveButton = new AlertDialog.Builder(this.context, theme).setMessage(str).setCancelable(false).setPositiveButton(this.context.getResources().getString(StringIds.okButton), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        show = positiveButton.create();
        show.show();
        // The button and message views exist only after show(), so styling comes afterwards. -1 is
        // BUTTON_POSITIVE.
        show.getButton(-1).setTextAppearance(this.context, StyleIds.dialogButtonText);
        show.getButton(-1).setTextColor(ContextCompat.getColor(this.context, ColorRes.dialogButtonColor));
        ((TextView) show.findViewById(android.R.id.message)).setTextAppearance(this.context, StyleIds.dialogMessageText);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onViewRecordClicked(ApiLabOrdersListHolder.ApiOredresList data, View view) {
        // Without an encounter id no record can open, so an error dialog shows instead.
        if (data.getEncounterId() == null) {
            showErrorDialog(this.context.getResources().getString(StringIds.noEncounterMessage));
        } else {
            this.navigator.openFragment(HealthRecordDetailsFragment.newInstanceById(data.getEncounterId(), data.getEstFullName()), "HeathRecordsDetails");
        }
    }

    public void bindOrders(LabOrdersViewHolder labOrdersViewHolder, int i) {
        ApiLabOrdersListHolder.ApiOredresList apiOredresList = (ApiLabOrdersListHolder.ApiOredresList) this.labOrders.get(i);
        ArrayList<ApiLabOrdersListHolder.LabOrder> labOrders = apiOredresList.getLabOrders();
        // showActions is unboxed here, so it must not be null. 0 is VISIBLE and 8 is GONE.
        if (this.showActions.booleanValue()) {
            labOrdersViewHolder.dateView.setVisibility(0);
            labOrdersViewHolder.detailsButton.setVisibility(0);
            labOrdersViewHolder.facilityView.setVisibility(0);
        } else {
            labOrdersViewHolder.dateView.setVisibility(8);
            labOrdersViewHolder.detailsButton.setVisibility(8);
        }
        labOrdersViewHolder.dateView.setText(apiOredresList.getEncounterDate());
        if (AppUtils.getSelectedLanguage(this.context).equals("en")) {
            labOrdersViewHolder.facilityView.setText(apiOredresList.getEstFullName());
        } else {
            labOrdersViewHolder.facilityView.setText(apiOredresList.getEstFullnameNls());
        }
        // The nested list is rebuilt on every bind from this encounter's orders. The layout
        // manager is vertical (1) and not reversed.
        LabOrderAdapter labOrderItemAdapter = new LabOrderAdapter(labOrders, this.context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, 1, false);
        labOrdersViewHolder.labOrdersView.setLayoutManager(linearLayoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getDrawable(this.context, DrawableRes.listDivider));
        if (labOrdersViewHolder.labOrdersView.getItemDecorationCount() == 0) {
            labOrdersViewHolder.labOrdersView.addItemDecoration(dividerDecoration);
        }
        labOrdersViewHolder.labOrdersView.setItemAnimator(new DefaultItemAnimator());
        labOrdersViewHolder.labOrdersView.setAdapter(labOrderItemAdapter);
        labOrdersViewHolder.detailsButton.setOnClickListener(v -> onViewRecordClicked(apiOredresList, v));
    }

    @Override
    public LabOrdersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.labOrdersItem, viewGroup, false);
        return new LabOrdersViewHolder(inflate);
    }

    public void setLabOrders(ArrayList arrayList) {
        this.labOrders = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.labOrders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindOrders((LabOrdersViewHolder) viewHolder, i);
    }

    public static class LabOrdersViewHolder extends RecyclerView.ViewHolder {
        TextView actionView;
        TextView dateView;
        Button detailsButton;
        TextView facilityView;
        RecyclerView labOrdersView;

        public LabOrdersViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(AppResourceIds.encounterDate);
            this.labOrdersView = (RecyclerView) view.findViewById(AppResourceIds.labOrdersList);
            this.detailsButton = (Button) view.findViewById(AppResourceIds.viewRecordButton);
            TextView textView = (TextView) view.findViewById(AppResourceIds.actionText);
            this.actionView = textView;
            // The action text is hidden when the holder is created, and bindOrders never changes
            // it.
            textView.setVisibility(8);
            this.facilityView = (TextView) view.findViewById(AppResourceIds.facilityName);
        }
    }
}
