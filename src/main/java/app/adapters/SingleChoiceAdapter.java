/*
 * A single-selection list of string labels. selectedPosition decides which row is highlighted. A
 * click updates it, redraws all rows and reports the clicked label to the listener. setItems
 * replaces the list and refreshes, but leaves selectedPosition unchanged.
 */
package app.adapters;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.AppResourceIds;
import interfaces.ItemActionListener;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SingleChoiceAdapter extends RecyclerView.Adapter {

	private ArrayList items = new ArrayList();
	private final ItemActionListener listener;

	private final Context context;
	/**
	 * Starting at 0 preselects the first row. If a new list has fewer items than selectedPosition
	 * + 1, no row is highlighted.
	 */
	private int selectedPosition = 0;

	/**
	 * This inner class is non-static so it can read and write selectedPosition and reach listener,
	 * context and getItem.
	 */
	public class ChoiceViewHolder extends RecyclerView.ViewHolder {
		private final TextView labelView;
		private final View backgroundView;

		public ChoiceViewHolder(View itemView) {
			super(itemView);
			labelView = itemView.findViewById(AppResourceIds.labelId);
			backgroundView = itemView.findViewById(AppResourceIds.backgroundId);
			// The click handler is attached once per holder, and the position is looked up only
			// when the click happens.
			itemView.setOnClickListener(v -> onItemClick(v));
		}

		private void onItemClick(View v) {
			int position = getBindingAdapterPosition();
			// NO_POSITION means the holder is not currently bound to an item, so the click is
			// ignored.
			if (position != RecyclerView.NO_POSITION) {
				selectedPosition = position;
				// A full refresh is needed so that the previously selected row is redrawn
				// deselected.
				notifyDataSetChanged();
				// Only the label is reported; the second argument is always null.
				listener.onItemSelected(getItem(position), null);
			}
		}

		public void select() {
			backgroundView.setBackground(ContextCompat.getDrawable(context, DrawableRes.selectedChoiceBackground));
			labelView.setTextColor(Color.WHITE);
		}

		public void deselect() {
			backgroundView.setBackground(ContextCompat.getDrawable(context, DrawableRes.unselectedChoiceBackground));
			labelView.setTextColor(context.getResources().getColor(ColorRes.unselectedTextColor));
		}
	}

	public SingleChoiceAdapter(ItemActionListener listener, Context context) {
		this.context = context;
		this.listener = listener;

	}

	@Override
	public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.singleChoiceItem, parent, false);
		return new ChoiceViewHolder(view);
	}

	public void bindChoice(ChoiceViewHolder holder, final int position) {
		String choice = (String) items.get(position); // label

		if (position == selectedPosition) {
			holder.select();
		} else {
			holder.deselect();
		}

		// Row 0 always shows its raw label. Other rows in any language except "en" are passed
		// through AppUtils.toEnglishDigits first.
		if (position > 0) {
			if (AppUtils.getSelectedLanguage(context).equals("en")) {
				holder.labelView.setText(choice);
			} else {
				holder.labelView.setText(AppUtils.toEnglishDigits(choice));
			}
		} else {
			holder.labelView.setText(choice);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	private String getItem(int position) {
		return (String) items.get(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindChoice((ChoiceViewHolder) holder, position);
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

}
