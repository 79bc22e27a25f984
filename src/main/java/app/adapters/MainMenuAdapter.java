/*
 * Keeps its own copy of the server's menu items, replaced wholesale by setMenuItems, and binds
 * each to a tile showing the menu name in the app's language. A tap builds the screen at that
 * moment in screenFor and passes it, with the same title, to the listener's openFragment.
 * screenFor maps each known moduleId string to its fragment; any other value falls to a web page
 * built from the language-specific template URL.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import interfaces.ItemActionListener;
import om.gov.moh.phr.R;
import om.gov.moh.phr.apimodels.SideMenuItem;
import om.gov.moh.phr.fragments.AppointmentsListFragment;
import om.gov.moh.phr.fragments.BloodDonationsFragment;
import om.gov.moh.phr.fragments.BodyMeasurementsFragment;
import om.gov.moh.phr.fragments.ChatFragment;
import om.gov.moh.phr.fragments.DependentsFragment;
import om.gov.moh.phr.fragments.GivenImmunizationFragment;
import om.gov.moh.phr.fragments.HealthRecordListFragment;
import om.gov.moh.phr.fragments.LabResultsFragment;
import om.gov.moh.phr.fragments.MedicationFragment;
import om.gov.moh.phr.fragments.OrganDonationFragment;
import om.gov.moh.phr.fragments.ProviderDocumentsFragment;
import om.gov.moh.phr.fragments.ScheduledImmunizationFragment;
import om.gov.moh.phr.fragments.SelfDocsFragment;
import om.gov.moh.phr.fragments.VitalInfoFragment;
import om.gov.moh.phr.fragments.WebSideMenuFragment;
import om.gov.moh.phr.fragments.containers.ProceduresReportsContainerFragment;

/**
 * The home's tiles, one per main-menu item that the server sends. A tap hands the item's screen to
 * the listener's openFragment, which the home answers; the screen is chosen by the item's
 * moduleId, and an item with another moduleId opens its templateUrl as a web page.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.TileHolder> {
    private final ItemActionListener listener;
    private final Context context;
    /**
     * Owned by the adapter: setMenuItems clears and refills it, so later changes to the caller's
     * list show only after another call.
     */
    private final List<SideMenuItem> items = new ArrayList<>();

    public MainMenuAdapter(ItemActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setMenuItems(List<SideMenuItem> menuItems) {
        items.clear();
        items.addAll(menuItems);
        // The whole list may differ, so every tile is rebound rather than notifying single
        // changes.
        notifyDataSetChanged();
    }

    private boolean english() {
        // Read on each call, so a language change shows on the next bind without a new adapter.
        return AppUtils.getSelectedLanguage(context).equals("en");
    }

    private Fragment screenFor(SideMenuItem item, String title) {
        // String.valueOf turns a null or non-string moduleId into text, so the switch does not
        // throw and such an item lands on the default web page.
        switch (String.valueOf(item.getModuleId())) {
            case "dependents":
                return DependentsFragment.newInstance(title);
            case "bodyMeasurements":
                return new BodyMeasurementsFragment();
            case "appointments":
                return AppointmentsListFragment.newInstance();
            case "organDonation":
                return OrganDonationFragment.newInstance(title);
            case "bloodDonation":
                return BloodDonationsFragment.newInstance(title);
            case "chat":
                return ChatFragment.newInstance(title);
            case "healthRecords":
                return HealthRecordListFragment.newInstance(title);
            case "labResults":
                // These three screens get null where most others get the tile's title.
                return LabResultsFragment.newInstance(null);
            case "medications":
                return MedicationFragment.newInstance(null);
            case "procedures":
                return ProceduresReportsContainerFragment.newInstance(null);
            case "immunizations":
                return GivenImmunizationFragment.newInstance();
            case "scheduledImmunizations":
                return ScheduledImmunizationFragment.newInstance();
            case "providerDocuments":
                return ProviderDocumentsFragment.newInstance();
            case "myDocuments":
                return SelfDocsFragment.newInstance();
            case "healthSummary":
                return VitalInfoFragment.newInstance(title);
            default:
                // English picks templateUrl and every other language templateUrlNls; the web
                // screen gets the same localized title as the tile.
                return WebSideMenuFragment.newInstance(english() ? item.getTemplateUrl() : item.getTemplateUrlNls(), title);
        }
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        SideMenuItem item = items.get(position);
        // Same rule as in screenFor: only "en" shows menuName, anything else menuNameNls.
        String title = english() ? item.getMenuName() : item.getMenuNameNls();
        holder.name.setText(title);
        // screenFor runs on each tap, so each tap hands over a new fragment instance.
        holder.itemView.setOnClickListener(v -> listener.openFragment(screenFor(item, title), title));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TileHolder(View view) {
            super(view);
            name = view.findViewById(R.id.menu_name);
        }
    }
}
