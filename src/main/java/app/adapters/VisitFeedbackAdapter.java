/*
 * Lists visits awaiting feedback, each showing the institution name and period start, with two
 * buttons. The buttons report the feedback to the listener with action code "C" or "D" and the row
 * index. removeItem deletes an entry from the caller's list and refreshes the rows, and
 * getFeedbackCount reports how many remain.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;
import app.resources.R;

import app.util.AppUtils;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

public class VisitFeedbackAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The same list object the caller passed in, so removals made by removeItem are visible to the
     * caller.
     */
    private final ArrayList feedbacks;
    private final ItemActionListener listener;

    public VisitFeedbackAdapter(Context context, ItemActionListener listener, ArrayList feedbacks) {
        this.context = context;
        this.listener = listener;
        this.feedbacks = feedbacks;
    }

    /**
     * Forwards the feedback with action "C" and the position captured at bind time; the view is
     * not used.
     */
    private void submitFeedbackC(ApiHomeHolder.VisitFeedback feedback, int index, View v) {
        listener.onItemAction(feedback,"C",index);
    }

    private void submitFeedbackD(ApiHomeHolder.VisitFeedback feedback, int index,View v) {
        listener.onItemAction(feedback,"D",index);
    }

    /**
     * An index equal to the list size is ignored; for example, with 3 items removeItem(3) does
     * nothing, while removeItem(1) drops the middle item. An index above the size reaches
     * ArrayList.remove and throws.
     */
    public void removeItem(int index) {
        if(feedbacks.size() != index) {
            feedbacks.remove(index);
            notifyItemRemoved(index);
            // The full refresh rebinds every remaining row, so each button's captured position
            // matches the shifted indexes.
            notifyDataSetChanged();
        }
    }

    public int getFeedbackCount() {
        return feedbacks.size();
    }

    public static class VisitFeedbackViewHolder extends RecyclerView.ViewHolder {

        Button optionCButton;
        Button optionDButton;

        TextView infoView;

        public VisitFeedbackViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.infoView);
            optionCButton = itemView.findViewById(R.id.optionCButton);
            optionDButton = itemView.findViewById(R.id.optionDButton);
        }
    }

    public void bindView(VisitFeedbackViewHolder holder, int position) {

        ApiHomeHolder.VisitFeedback feedback = (ApiHomeHolder.VisitFeedback) feedbacks.get(position);

        String name = "";

        if(AppUtils.getSelectedLanguage(context).equals("en")){
            // Each language branch puts the same symbol prefix before the name.
            name = "\uD83D\uDCCD " + feedback.getEstName();
        }else {
            name = "\uD83D\uDCCD " + feedback.getEstNameNls();
        }

        // The period start is added on a second line exactly as getPeriodStart returns it, with no
        // formatting.
        holder.infoView.setText(name + "\n\u231A " + feedback.getPeriodStart());

        // position is fixed when the row is bound, which is why removals must rebind the remaining
        // rows.
        holder.optionCButton.setOnClickListener(v -> submitFeedbackC(feedback, position,v));
        holder.optionDButton.setOnClickListener(v -> submitFeedbackD(feedback, position,v));
    }

    @NonNull
    @Override
    public VisitFeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VisitFeedbackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VisitFeedbackViewHolder.
        bindView((VisitFeedbackViewHolder) holder, position);
    }
}
