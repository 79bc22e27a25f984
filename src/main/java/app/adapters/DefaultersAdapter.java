/*
 * Shows one card per item in the defaulters list; the cards carry no item text, only a feedback
 * button. A tap passes the item at the holder's current position, the action "C" and that position
 * to the listener, and removeItem drops an item from the same list and animates its removal.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import interfaces.ItemActionListener;
import om.gov.moh.phr.R;

/**
 * The home's cards for missed appointments: each asks why, and its button hands the item to the
 * listener's onItemAction, which opens the feedback screen.
 */
public class DefaultersAdapter extends RecyclerView.Adapter<DefaultersAdapter.DefaulterHolder> {
    private final Context context;
    /**
     * The caller's list, not copied; removeItem changes it in place.
     */
    private final List defaulters;
    private final ItemActionListener listener;

    public DefaultersAdapter(Context context, List defaulters, ItemActionListener listener) {
        this.context = context;
        this.defaulters = defaulters;
        this.listener = listener;
    }

    /**
     * Same value as getItemCount.
     */
    public int getDefaulterCount() {
        return defaulters.size();
    }

    public void removeItem(int position) {
        defaulters.remove(position);
        // Only the removed row and those after it move; the others are not rebound.
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public DefaulterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DefaulterHolder(LayoutInflater.from(context).inflate(R.layout.item_defaulter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DefaulterHolder holder, int position) {
        // Both item and position are looked up at click time, so a card still hands over the right
        // item after earlier cards were removed.
        holder.feedbackButton.setOnClickListener(v ->
                listener.onItemAction(defaulters.get(holder.getAdapterPosition()), "C", holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return defaulters.size();
    }

    static class DefaulterHolder extends RecyclerView.ViewHolder {
        final Button feedbackButton;

        DefaulterHolder(View view) {
            super(view);
            feedbackButton = view.findViewById(R.id.defaulter_feedback_button);
        }
    }
}
