/*
 * Renders each virtual appointment with its time, localized patient and clinic names, ids, a
 * status line and icon, a background color, a gender avatar or cached photo, and call, details and
 * chat buttons. bindAppointment chooses the content for each row and installs fresh click
 * handlers. Each handler forwards to one of four small methods that call the shared
 * ItemActionListener. Rows with no cached photo send a fetch request through the same listener
 * during binding. The item list comes from the constructor and is read by position.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiVirtualAppointments;

/**
 * Rows for virtual appointments. Every action goes through one ItemActionListener, and the
 * argument types tell the cases apart. onItemAction receives the mobile number (call), the
 * appointment object (details) or the civil id (photo fetch). onItemOpen receives the civil id
 * with null (row tap) or the appointment with its civil id (chat).
 */
public class VirtualAppointmentsAdapter extends RecyclerView.Adapter {
    /**
     * Used for the language check, strings, colors and Glide loads.
     */
    private final Context context;
    private final ItemActionListener navigator;
    /**
     * Held by reference, and the adapter never sends change notices itself, so the caller must
     * send them after editing this list.
     */
    private final ArrayList items;

    public VirtualAppointmentsAdapter(Context context, ItemActionListener navigator, ArrayList items) {
        this.context = context;
        this.navigator = navigator;
        this.items = items;
    }

    /**
     * Expects Base64 with no line breaks. BitmapFactory returns null for bytes that are not an
     * image.
     */
    private Bitmap decodeImage(String encodedImage) {
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Passes the mobile number together with the English clinic name and the position captured at
     * bind time.
     */
    private void onCallClicked(ApiVirtualAppointments.VirtualAppointments data, int position, View view) {
        navigator.onItemAction(data.getMobileNo(), data.getClinicName(), position);
    }

    /**
     * Uses the same listener method as the call button, but with the whole appointment as the
     * first argument.
     */
    private void onDetailsClicked(ApiVirtualAppointments.VirtualAppointments data, int position, View view) {
        navigator.onItemAction(data, data.getClinicName(), position);
    }

    /**
     * The civil id goes first with null second, which sets a row tap apart from the chat call
     * below.
     */
    private void onItemClicked(ApiVirtualAppointments.VirtualAppointments data, View view) {
        navigator.onItemOpen(data.getCivilId(), null);
    }

    /**
     * Unlike the row tap, this puts the appointment first and its civil id second.
     */
    private void onChatClicked(ApiVirtualAppointments.VirtualAppointments data, View view) {
        navigator.onItemOpen(data, data.getCivilId());
    }

    /**
     * Every branch below sets both outcomes of each visibility and of the background, so a
     * recycled holder keeps no state from an earlier appointment.
     */
    public void bindAppointment(VirtualAppointmentViewHolder holder, int position) {
        ApiVirtualAppointments.VirtualAppointments data = (ApiVirtualAppointments.VirtualAppointments) items.get(position);
        // getAppTimeStampString is shown as it is, with no formatting here.
        VirtualAppointmentViewHolder.getTimeView(holder).setText(data.getAppTimeStampString());
        // The divider is GONE on the last row only, so the list ends without a trailing line.
        // With 5 items, only position 4 hides it.
        if (position == items.size() - 1) {
            VirtualAppointmentViewHolder.getDividerView(holder).setVisibility(View.GONE);
        } else {
            VirtualAppointmentViewHolder.getDividerView(holder).setVisibility(View.VISIBLE);
        }
        // Language "en" picks getFullname and getClinicName, and any other language picks the Nls
        // pair.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            VirtualAppointmentViewHolder.getFullNameView(holder).setText(data.getFullname());
            VirtualAppointmentViewHolder.getClinicView(holder).setText(data.getClinicName());
        } else {
            VirtualAppointmentViewHolder.getFullNameView(holder).setText(data.getFullnameNls());
            VirtualAppointmentViewHolder.getClinicView(holder).setText(data.getClinicNameNls());
        }
        // A clinic encounter flag of Y or y overrides everything else, giving a fixed background
        // color and a fixed status text. getClinicEncounterYn must not be null, because
        // equalsIgnoreCase is called on it.
        if (data.getClinicEncounterYn().equalsIgnoreCase("Y")) {
            VirtualAppointmentViewHolder.getBackgroundLayout(holder).setBackgroundColor(context.getResources().getColor(ColorRes.clinicEncounterBackground));
            VirtualAppointmentViewHolder.getStatusView(holder).setVisibility(View.VISIBLE);
            VirtualAppointmentViewHolder.getStatusView(holder).setText(context.getResources().getString(StringIds.clinicEncounterStatus));
        } else {
            // Otherwise the color comes from the item's own resource id, and the status text shows
            // only for same-day appointments.
            VirtualAppointmentViewHolder.getBackgroundLayout(holder).setBackgroundColor(context.getResources().getColor(data.getBackgroundView()));
            // isSameDay decides only the status line. The background from getBackgroundView is
            // applied either way.
            if (data.isSameDay()) {
                VirtualAppointmentViewHolder.getStatusView(holder).setText(data.getStatus());
                VirtualAppointmentViewHolder.getStatusView(holder).setVisibility(View.VISIBLE);
            } else {
                // Hidden with GONE, so the status line takes no space for appointments on other
                // days.
                VirtualAppointmentViewHolder.getStatusView(holder).setVisibility(View.GONE);
            }
        }
        // The call button shows when no visit has been created or the date has passed. Otherwise
        // details shows and call becomes INVISIBLE rather than GONE, so it keeps its slot.
        if (!data.getVisitCreatedYn().equalsIgnoreCase("y") || data.isDateOver()) {
            // Example: flag N shows call, and flag y with the date over also shows call. Only flag
            // y with the date not over reaches the details branch. getVisitCreatedYn must not be
            // null.
            VirtualAppointmentViewHolder.getCallButton(holder).setVisibility(View.VISIBLE);
            VirtualAppointmentViewHolder.getDetailsButton(holder).setVisibility(View.GONE);
        } else {
            VirtualAppointmentViewHolder.getDetailsButton(holder).setVisibility(View.VISIBLE);
            VirtualAppointmentViewHolder.getCallButton(holder).setVisibility(View.INVISIBLE);
        }
        VirtualAppointmentViewHolder.getStatusImageView(holder).setImageResource(data.getStatusDrawable());
        // With patient id 123 the text is the localized label followed by " : 123".
        VirtualAppointmentViewHolder.getPatientIdView(holder).setText(context.getString(StringIds.patientIdLabel) + " : " + data.getPatientId());
        // The civil id uses the same label, colon, value form.
        VirtualAppointmentViewHolder.getCivilIdView(holder).setText(context.getString(StringIds.civilIdLabel) + " : " + data.getCivilId());
        // The gender avatar loads first, and a cached photo below replaces it in the same view.
        Glide.with(context).load(AppUtils.getGenderAvatar(context, data.getGender())).into(VirtualAppointmentViewHolder.getGenderView(holder));
        // These lambdas capture data and position from this bind, so the listener gets the
        // position as it was at bind time.
        VirtualAppointmentViewHolder.getCallButton(holder).setOnClickListener(v -> onCallClicked(data, position, v));
        VirtualAppointmentViewHolder.getDetailsButton(holder).setOnClickListener(v -> onDetailsClicked(data, position, v));
        // The row tap goes to onItemClicked, separately from the three buttons.
        holder.itemView.setOnClickListener(v -> onItemClicked(data, v));
        // Photos are cached under personImage and keyed by civil id. On a miss the listener gets
        // the civil id, the appointment type turned into a string with + "", and the position.
        if (PersonImageCache.containsKey(context, "personImage", data.getCivilId())) {
            Glide.with(context).load(decodeImage(PersonImageCache.getValue(context, "personImage", data.getCivilId()))).into(VirtualAppointmentViewHolder.getGenderView(holder));
        } else {
            navigator.onItemAction(data.getCivilId(), data.getmVirtualAppointmentType() + "", position);
        }
        VirtualAppointmentViewHolder.getChatButton(holder).setOnClickListener(v -> onChatClicked(data, v));
    }

    @Override
    public VirtualAppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        return new VirtualAppointmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.virtualAppointmentItem, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppointment((VirtualAppointmentViewHolder) holder, position);
    }

    public static class VirtualAppointmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) sets itemView, so each lookup searches the
         * inflated row. The static getters below let bindAppointment read these private fields.
         */
        private final TextView timeView = itemView.findViewById(AppResourceIds.appointmentTime);
        private final ImageView statusImageView = itemView.findViewById(AppResourceIds.statusIcon);
        private final TextView statusView = itemView.findViewById(AppResourceIds.appointmentStatus);
        private final TextView fullNameView = itemView.findViewById(AppResourceIds.patientName);
        private final TextView civilIdView = itemView.findViewById(AppResourceIds.civilId);
        private final TextView patientIdView = itemView.findViewById(AppResourceIds.patientId);
        private final TextView clinicView = itemView.findViewById(AppResourceIds.clinicName);
        private final ImageButton detailsButton = itemView.findViewById(AppResourceIds.detailsButton);
        private final ImageButton callButton = itemView.findViewById(AppResourceIds.callButton);
        private final ImageButton chatButton = itemView.findViewById(AppResourceIds.chatButton);
        private final ImageView genderView = itemView.findViewById(AppResourceIds.patientImage);
        private final LinearLayout backgroundLayout = itemView.findViewById(AppResourceIds.appointmentLayout);
        private final View dividerView = itemView.findViewById(AppResourceIds.divider);

        public VirtualAppointmentViewHolder(View view) {
            super(view);
        }

        static ImageButton getChatButton(VirtualAppointmentViewHolder holder) {
            return holder.chatButton;
        }

        static ImageButton getCallButton(VirtualAppointmentViewHolder holder) {
            return holder.callButton;
        }

        static ImageButton getDetailsButton(VirtualAppointmentViewHolder holder) {
            return holder.detailsButton;
        }

        static ImageView getGenderView(VirtualAppointmentViewHolder holder) {
            return holder.genderView;
        }

        static ImageView getStatusImageView(VirtualAppointmentViewHolder holder) {
            return holder.statusImageView;
        }

        static LinearLayout getBackgroundLayout(VirtualAppointmentViewHolder holder) {
            return holder.backgroundLayout;
        }

        static TextView getCivilIdView(VirtualAppointmentViewHolder holder) {
            return holder.civilIdView;
        }

        static TextView getClinicView(VirtualAppointmentViewHolder holder) {
            return holder.clinicView;
        }

        static TextView getPatientIdView(VirtualAppointmentViewHolder holder) {
            return holder.patientIdView;
        }

        static TextView getFullNameView(VirtualAppointmentViewHolder holder) {
            return holder.fullNameView;
        }

        static TextView getStatusView(VirtualAppointmentViewHolder holder) {
            return holder.statusView;
        }

        static TextView getTimeView(VirtualAppointmentViewHolder holder) {
            return holder.timeView;
        }

        static View getDividerView(VirtualAppointmentViewHolder holder) {
            return holder.dividerView;
        }
    }
}
