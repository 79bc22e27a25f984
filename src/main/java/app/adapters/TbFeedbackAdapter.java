/*
 * Lists feedback values as coloured text rows that together form one rounded block. Each row shows
 * the parameter value or a dash. Its background depends on the parameter id and on the row's place
 * in the list. A tap reports the item and its position to the ItemActionListener given at
 * construction.
 */
package app.adapters;

import interfaces.ItemActionListener;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import om.gov.moh.phr.apimodels.ApiTBFeedbackList;

public class TbFeedbackAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Read both when binding and again when a row is clicked; the adapter keeps the reference it
     * is given.
     */
    private List<ApiTBFeedbackList.Value> feedbackItems;
    private final ItemActionListener callback;

    public TbFeedbackAdapter(ItemActionListener callback, Context context, List<ApiTBFeedbackList.Value> feedbackItems) {
        this.context = context;
        this.callback = callback;
        this.feedbackItems = feedbackItems;
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.text_view);
        }
    }
    /**
     * Chooses a colour family from getParamId: 11 or 25 give orange, 0 gives green, 12 or 24 give
     * yellow, and any other id gives blue. Within that family, the shape follows the position:
     * single for a one-item list, top at index 0, bottom at size - 1, middle otherwise. For
     * example, with size 3, indexes 0, 1 and 2 get top, middle and bottom.
     */
    private static Drawable selectBackground(Context context, ApiTBFeedbackList.Value item, int position, int size) {
        if (item.getParamId() == 11 || item.getParamId() == 25) {
            // Size 1 is tested first because index 0 is then also the last index, and the single
            // shape covers both ends.
            if (size == 1) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_orange);
            } else if (position == 0) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_top_orange);
            } else if (position == (size-1)) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_bottom_orange);
            } else {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_middle_orange);
            }
        } else if (item.getParamId() == 0){

            if (size == 1) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_green);
            } else if (position == 0) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_top_green);
            } else if (position == (size-1)) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_bottom_green);
            } else {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_middle_green);
            }
        } else if (item.getParamId() == 12 || item.getParamId() == 24 || item.getParamId() == 0){

            if (size == 1) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_yellow);
            } else if (position == 0) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_top_yellow);
            } else if (position == (size-1)) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_bottom_yellow);
            } else {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_middle_yellow);
            }
        } else {
            if (size == 1) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_blue);
            } else if (position == 0) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_top_blue);
            } else if (position == (size-1)) {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_bottom_blue);
            } else {
                return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_middle_blue);
            }
        }
    }

    public void bindFeedback(FeedbackViewHolder holder, int position) {
        ApiTBFeedbackList.Value feedback = feedbackItems.get(position);
        // A null value shows as "-"; any other value shows its toString() text.
        String value = feedback.getParamValue()!=null? feedback.getParamValue().toString(): "-";
        holder.textView.setText(""+value);
        holder.textView.setBackground(selectBackground(context,feedback,position,feedbackItems.size()));
        // The handler captures the bind-time position and reads the list again at click time, so
        // it reports whatever item is at that index when tapped.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            callback.onItemAction(feedbackItems.get(position), "",position);
            }
        });
    }

    /**
     * Every row inflates the same item_tb_feedback layout, whatever its view type.
     */
    @Override
    public TbFeedbackAdapter.FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_tb_feedback, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return feedbackItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only FeedbackViewHolder instances.
        bindFeedback((FeedbackViewHolder)holder,position);
    }
}
