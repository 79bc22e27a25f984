/*
 * Shows people from a search in one of two row styles chosen at construction. Full-name rows show
 * the name and, below it, the civil id as styled HTML. The other style shows the civil id and
 * first name. Each bind first shows a gender avatar, then either replaces it with a cached Base64
 * photo or asks the listener to fetch one. The row position is passed so the caller can later call
 * updateItem to redraw that row. showFullName is final, so the inflated layout and the bind branch
 * always agree.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;
import app.resources.R;

import app.util.AppUtils;
import app.util.PersonImageCache;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetRecentSearch;

public class RecentSearchAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList results;
    private final boolean showFullName;
    private final ItemActionListener listener;

    public RecentSearchAdapter(Context context, ArrayList results, boolean showFullName, ItemActionListener listener) {
        this.context = context;
        this.results = results;
        this.showFullName = showFullName;
        this.listener = listener;
    }

    /**
     * Decoded with NO_WRAP; invalid Base64 throws IllegalArgumentException, and bytes that are not
     * an image yield a null bitmap.
     */
    private Bitmap decodeBase64Image(String image) {
        byte[] decodedBytes = Base64.decode(image, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void onFullNameClick(ApiGetRecentSearch.Result item, String fullName, View v) {
        listener.onItemClicked(item, fullName);
    }

    /**
     * Rows without a civil id ignore taps; otherwise the id is sent as text together with the
     * English first name.
     */
    private void onCivilIdClick(ApiGetRecentSearch.Result item, View v) {
        if (item.getCivilId() == null) {
            return;
        }
        listener.onItemOpen(String.valueOf(item.getCivilId()), item.getFirstName());
    }

    public static class RecentSearchViewHolder extends RecyclerView.ViewHolder {

        private final TextView fullNameView;
        private final TextView firstNameView;
        private final TextView civilIdView;
        private final ImageView photoView;

        public RecentSearchViewHolder(View itemView) {
            super(itemView);
            civilIdView = itemView.findViewById(R.id.civilIdView);
            firstNameView = itemView.findViewById(R.id.firstNameView);
            photoView = itemView.findViewById(R.id.photoView);
            fullNameView = itemView.findViewById(R.id.fullNameView);
        }
    }

    public void bindView(RecentSearchViewHolder holder, int position) {
        ApiGetRecentSearch.Result item = (ApiGetRecentSearch.Result) results.get(position);

        if (showFullName) {

            String fullName = "";
            String selectedLanguage = AppUtils.getSelectedLanguage(context);

            if (selectedLanguage.equals("en")) {
                fullName = item.getFullName();
            } else {
                fullName = item.getFullNameNls();
            }

            String detail = "";

            // The grey civil id line follows two breaks and appears only when an id exists; for
            // example, name A with id 123 renders a bold A, a blank line, then a grey 123.
            if (item.getCivilId() != null) {
                detail = "<strong>" + fullName + "</strong><br><br><font color='#808080'>" + item.getCivilId() + "</font>";
            } else {
                detail = "<strong>" + fullName + "</strong>";
            }

            holder.fullNameView.setText(Html.fromHtml(detail));
            // Copied into a local because the lambda needs an effectively final variable, and
            // fullName is reassigned above.
            String clickedName = fullName;
            holder.itemView.setOnClickListener(v -> onFullNameClick(item, clickedName, v));
        } else {
            if (item.getCivilId() != null) {
                holder.civilIdView.setText(String.valueOf(item.getCivilId()));
            } else {
                // "--" stands in for a missing civil id on screen.
                holder.civilIdView.setText("--");
            }

            String selectedLanguage = AppUtils.getSelectedLanguage(context);

            String firstName = "";

            if (selectedLanguage.equals("en")) {
                firstName = item.getFirstName();
            } else {
                firstName = item.getFirstNameNls();
            }

            holder.firstNameView.setText(firstName);

            holder.itemView.setOnClickListener(v -> onCivilIdClick(item, v));
        }

        // The avatar is loaded first so the row shows an image while a photo is missing or being
        // fetched; a later Glide request into the same view replaces this one.
        Glide.with(context).load(AppUtils.getGenderAvatar(context, item.getSex())).into(holder.photoView);

        // A null civil id becomes the cache key "null", because string concatenation turns null
        // into that text.
        if (PersonImageCache.contains(context, "personImage", "" + item.getCivilId())) {
            Glide.with(context).load(decodeBase64Image(PersonImageCache.getString(context, "personImage", "" + item.getCivilId()))).into(holder.photoView);
        } else {
            // Runs on every bind of a row whose photo is not cached, so the listener can receive
            // repeated requests for the same person; the name passed is always the English first
            // name.
            listener.onImageRequested(item.getCivilId(), item.getFirstName(), position);
        }
    }

    @NonNull
    @Override
    public RecentSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (showFullName) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_histroy_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        }
        return new RecentSearchViewHolder(view);
    }

    /**
     * Redraws one row, for example once its photo has reached the cache.
     */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((RecentSearchViewHolder) holder, position);
    }
}
