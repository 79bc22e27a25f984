/*
 * Displays a vertical timeline that mixes entry rows and status rows. getItemViewType maps
 * EntryItem to type 0 and anything else to type 1, and onCreateViewHolder inflates the matching
 * layout and holder. onBindViewHolder casts each item to the matching subtype and hands it to that
 * holder's bind. Entry rows emphasise the first and last positions, and status rows get a coloured
 * background from their param id.
 */
package app.adapters;

import interfaces.ItemActionListener;
import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;
import util.EntryItem;
import util.StatusItem;
import util.TimelineItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Each TimelineAdapter keeps its own list, so constructing another one does not affect this
     * instance.
     */
    private final List items;
    private final ItemActionListener listener;

    public TimelineAdapter(ItemActionListener listener, Context context, List data) {
        this.context = context;
        this.listener = listener;
        items = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is an entry and any other type is a status row; the type is also passed to each
        // holder for initLine.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_timeline_entry, parent, false);
            return new EntryViewHolder(view, viewType);

        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_timeline_status, parent, false);
            return new StatusViewHolder(view, viewType);
        }

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position) {
        // Every item must be a TimelineItem, and any item that is not an EntryItem must be a
        // StatusItem, or these casts throw ClassCastException.
        TimelineItem timelineItem = (TimelineItem) items.get(position);
        // Entry holders receive items.size() - 1, the last index, as their size argument.
        if (holder instanceof EntryViewHolder) {
            ((EntryViewHolder) holder).bind(context,(EntryItem) timelineItem, position,items.size()-1);
        } else {
            ((StatusViewHolder) holder).bind(context,(StatusItem) timelineItem, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof EntryItem) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holds the text and timeline views of an entry row; bind sets the marker and text styling
     * from the row's position.
     */
    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        private TimelineView timeline;
        private final TextView text;


        public EntryViewHolder(View itemView , int viewType) {
            super(itemView);
            text = itemView.findViewById(ViewIds.text_view);
            timeline = itemView.findViewById(ViewIds.timeline);
            timeline.initLine(viewType);
        }

        /**
         * size is the last index, not the count. With 5 items it is 4, so positions 0 and 4 get
         * the normal marker and 18sp highlight text, while positions 1 to 3 get the custom marker
         * at 15sp.
         */
        public void bind(Context context,EntryItem item, int position, int size) {
            text.setText(item.getText());
            // Base background and text colour are set on every bind; the branch below then
            // overrides the text colour in either case.
            text.setBackgroundColor(context.getColor(ColorIds.timeline_background));
            text.setTextColor(context.getColor(ColorIds.timeline_text));
            if (position == 0 || position == size) {
                timeline.setMarker(context.getDrawable(DrawableIds.ic_normal_marker));
                text.setTextColor(context.getColor(ColorIds.timeline_text_highlight));
                text.setTextSize(18);
            } else {
                timeline.setMarker(context.getDrawable(DrawableIds.ic_custom_marker));
                text.setTextColor(context.getColor(ColorIds.timeline_text));
                text.setTextSize(15);
            }
        }
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        private TimelineView timeline;
        private final TextView text;

        public StatusViewHolder(View itemView, int viewType) {
            super(itemView);
            text = itemView.findViewById(ViewIds.text_view);
            timeline = itemView.findViewById(ViewIds.timeline);
            timeline.initLine(viewType);
        }

        /**
         * Status markers are drawn off centre with the drop marker, and the text background comes
         * from the item's param id.
         */
        public void bind(Context context, StatusItem item ,int position) {
            text.setText(item.getText());
            timeline.setMarkerInCenter(false);
            timeline.setMarker(context.getDrawable(DrawableIds.ic_drop_marker));
            text.setBackground(getMarkerBackground(context, item));
        }
    }


    /**
     * Uses the same mapping as the feedback list's single-row drawables: 0 gives green, 11 or 25
     * give orange, 12 or 24 give yellow, and anything else gives blue.
     */
    private static Drawable getMarkerBackground(Context context, StatusItem item) {
        if (item.getParamId() == 0) {
            return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_green);
        } else if (item.getParamId() == 11 || item.getParamId() == 25) {
            return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_orange);
        } else if (item.getParamId() == 12 || item.getParamId() == 24) {
            return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_yellow);
        } else {
            return  context.getDrawable(DrawableIds.tb_feedback_item_backgroud_single_blue);
        }
    }
}
