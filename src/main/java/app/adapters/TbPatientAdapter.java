/*
 * Lists patients as rows showing a name in the selected language, a civil id, a status indicator
 * and a photo. bindPatient fills each row. The photo starts as a gender avatar and is replaced by
 * a Base64 image from PersonImageCache when one is stored under the patient's civil id. Tapping a
 * row reports the item, the action "Patient" and the position to the ItemActionListener.
 */
package app.adapters;

import interfaces.ItemActionListener;
import resources.LayoutIds;
import resources.ViewIds;
import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import om.gov.moh.phr.apimodels.ApiTBPatientsList;

public class TbPatientAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List<ApiTBPatientsList.Result> items;
    private final ArrayList<String> years = new ArrayList<>();
    private final ItemActionListener callback;

    public TbPatientAdapter(ItemActionListener callback, Context context, List<ApiTBPatientsList.Result> data) {
        this.context = context;
        this.callback = callback;
        this.items = data;
    }

    public static class PatientViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView civilIdView;
        private final TextView statusView;
        private final View divider;
        private final RelativeLayout container;
        private final ImageView photo;

        public PatientViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.txt_card_name);
            civilIdView =  itemView.findViewById(ViewIds.txt_civil_id);
            statusView =  itemView.findViewById(ViewIds.txt_status);
            divider = itemView.findViewById(ViewIds.item_divider);
            container = itemView.findViewById(ViewIds.patient_item_container);
            photo = itemView.findViewById(ViewIds.img_photo);
        }
    }

    /**
     * The view argument is not forwarded; the listener receives only the item, the fixed action
     * name and the position.
     */
    private void onPatientClicked(ApiTBPatientsList.Result data, int position, View view) {
        callback.onItemAction(data,"Patient", position);
    }

    /**
     * Decodes unwrapped Base64 text into bytes and then into a Bitmap; BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    private Bitmap decodeBase64(String input)
    {
        byte[] decodedBytes = Base64.decode(input, Base64.NO_WRAP);
        return  BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public void bindPatient(TbPatientAdapter.PatientViewHolder holder, int position) {
        ApiTBPatientsList.Result data = items.get(position);

        // Hides the divider under the last row; for example, with 3 items rows 0 and 1 show it and
        // row 2 does not.
        if (position == (items.size()-1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A one-item list overrides the rule above and keeps its only divider visible.
        if(items.size() == 1) {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Concatenating with an empty string turns the civil id into text, whatever its type.
        holder.civilIdView.setText(""+data.getCivilId());

        // Only visibility depends on the status, and the status text is not set here. INVISIBLE
        // keeps the view's space, so the row layout does not shift.
        if(data.getStatus() != null) {
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        //Set Names
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            holder.nameView.setText(data.getFullname());
        } else {
            holder.nameView.setText(data.getFullnameNls());
        }

        //Set Photo
        if (data.getSex() != null) {
            Bitmap avatar = AppUtils.getGenderAvatar(context,data.getSex());
            Glide.with(context).load(avatar).into(holder.photo);

            //  Get And Set Personal image
            if (PersonImageCache.hasEntry(context, "personImage", ""+data.getCivilId())) {
                String image = PersonImageCache.getEntry(context, "personImage", ""+data.getCivilId());
                Bitmap personImage = decodeBase64(image);
                Glide.with(context).load(personImage).into(holder.photo);
            }
        } else {
            Glide.with(context).clear(holder.photo);
        }

        // The lambda captures this bind's data and position.
        holder.container.setOnClickListener(v -> this.onPatientClicked(data, position, v));


    }


    @Override
    public TbPatientAdapter.PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_tb_patient, parent, false);
        // Return a new holder instance
        return new TbPatientAdapter.PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPatient((PatientViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
