/*
 * Lists dependents. Each row shows a name with the civil ID in grey beneath it, a status mark, a
 * call button and a photo. bindDependent fills the row for a position. For linked dependents, both
 * the row and the call button start MainActivity with the dependent's civil ID as an extra. Photos
 * come from PersonImageCache as Base64 text. When nothing is cached, the adapter asks its
 * ItemActionListener for the image, and the default photo stays in place meanwhile.
 */
package app.adapters;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import interfaces.ItemActionListener;

import java.util.ArrayList;

import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.apimodels.ApiDependentsHolder;

public class DependentAdapter extends RecyclerView.Adapter {
    /**
     * Untyped list; each element is cast to ApiDependentsHolder.Dependent when its row is bound.
     */
    private final ArrayList dependents;
    private final Context context;
    private ItemActionListener listener;

    public DependentAdapter(Context context, ArrayList dependents, ItemActionListener listener) {
        this.dependents = dependents;
        this.context = context;
        this.listener = listener;
    }

    private void onDependentSelected(String dependentCivilID) {
        launchMainActivity(dependentCivilID);
    }

    private Bitmap decodeImage(String encodedImage) {
        // The cached text is plain Base64 without line breaks. BitmapFactory returns null when the
        // decoded bytes are not an image it can read.
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void onCallIconClick(ApiDependentsHolder.Dependent dependent, View view) {
        // Unlinked dependents ignore taps, so the call button and the row behave the same way:
        // both open MainActivity only for linked entries.
        if (dependent.isLinked())
        onDependentSelected(String.valueOf(dependent.getDependentCivilId()));
    }

    private void onItemClick(ApiDependentsHolder.Dependent dependent, View view) {
        if (dependent.isLinked())
        onDependentSelected(String.valueOf(dependent.getDependentCivilId()));
    }

    private void launchMainActivity(String dependentCivilID) {
        Intent intent = new Intent(context, MainActivity.class);
        // The civil ID is passed as text under this key, so the receiving activity must read the
        // same key.
        intent.putExtra("DependentCivilID", dependentCivilID);
        context.startActivity(intent);
    }

    public void bindDependent(DependentViewHolder holder, int position) {
        ApiDependentsHolder.Dependent dependent = (ApiDependentsHolder.Dependent) dependents.get(position);
        // The call button and the text alignment are reset on every bind because rows are recycled
        // between dependents.
        DependentViewHolder.callButtonOf(holder).setVisibility(View.VISIBLE);
        DependentViewHolder.nameTextOf(holder).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        String dependentName;
        String selectedLanguage = AppUtils.getSelectedLanguage(context);
        if (selectedLanguage.equals("en")) {
            dependentName = dependent.getDependentName();
        } else {
            dependentName = dependent.getDependentNameNls();
        }
        // Builds two lines of styled text, the name and then the civil ID in grey; for example,
        // name "NAME" and ID 123 become "NAME<br><font color='#B1BCBE'>123</font>".
        DependentViewHolder.nameTextOf(holder).setText(Html.fromHtml(dependentName + "<br><font color='#B1BCBE'>" + dependent.getDependentCivilId() + "</font>"));
        if (dependent.isLinked()) {
            DependentViewHolder.callButtonOf(holder).setVisibility(View.VISIBLE);
            DependentViewHolder.statusTextOf(holder).setText("\uD83D\uDFE2");
            // The status mark is a symbol, so the content description gives screen readers an
            // active or inactive label.
            DependentViewHolder.statusTextOf(holder).setContentDescription(context.getString(Strings.active_dep_label));
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so names line up across linked
            // and unlinked rows.
            DependentViewHolder.callButtonOf(holder).setVisibility(View.INVISIBLE);
            DependentViewHolder.statusTextOf(holder).setText("\uD83D\uDD34");
            DependentViewHolder.statusTextOf(holder).setContentDescription(context.getString(Strings.inactive_dep_label));
        }
        DependentViewHolder.callButtonOf(holder).setOnClickListener((view) -> onCallIconClick(dependent, view));
        holder.itemView.setOnClickListener((view) -> onItemClick(dependent, view));
        // The default photo is loaded first, so a recycled row never keeps showing the previous
        // dependent's picture while the right image is missing.
        Glide.with(context).load(BitmapFactory.decodeResource(context.getResources(), Drawables.default_person_image)).into(DependentViewHolder.photoViewOf(holder));
        // The listener gets the linked state as "Y" or "N" rather than a boolean.
        String linked = dependent.isLinked() ? "Y" : "N";
        // Cached images are looked up under the "personImage" name together with the civil ID.
        if (PersonImageCache.hasImage(context, "personImage", dependent.getDependentCivilId())) {
            String image = PersonImageCache.getImage(context, "personImage", dependent.getDependentCivilId());
            Glide.with(context).load(decodeImage(image)).into(DependentViewHolder.photoViewOf(holder));
        } else {
            // The position is passed along so the caller can tell which row the requested image
            // belongs to.
            listener.onItemImageRequested(dependent.getDependentCivilId(),linked, position);
            }
        }

    @Override
    public DependentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_dependent, parent, false);

        return new DependentViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dependents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDependent((DependentViewHolder) holder, position);
    }

    public static class DependentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageButton callButton;
        private final TextView statusText;
        private final ImageView photoView;

        public DependentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(Ids.dependent_name);
            callButton = itemView.findViewById(Ids.makeCall);
            statusText = itemView.findViewById(Ids.status);
            photoView = itemView.findViewById(Ids.dependentPic);
        }

        static ImageButton callButtonOf(DependentViewHolder holder) {
            return holder.callButton;
        }

        static ImageView photoViewOf(DependentViewHolder holder) {
            return holder.photoView;
        }

        static TextView statusTextOf(DependentViewHolder holder) {
            return holder.statusText;
        }

        static TextView nameTextOf(DependentViewHolder holder) {
            return holder.nameText;
        }

    }
}
