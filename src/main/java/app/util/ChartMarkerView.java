/*
 * Chart marker that, when a point is highlighted, writes the entry's attached data and its y value
 * as a whole number into one label, then places itself centered above the point.
 */
package app.util;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.resources.AppResourceIds;

public class ChartMarkerView extends MarkerView {

    private final TextView label;
    private final String chartType;
    private MPPointF offset;

    public ChartMarkerView(final Context context, final int layoutResource, String chartType) {
        super(context, layoutResource);
        this.label = this.findViewById(AppResourceIds.markerLabel);
        this.chartType = chartType;
    }

    @Override
    public void refreshContent(final Entry entry, final Highlight highlight) {
        // For bar charts the value gets a leading plus sign. The int cast truncates, so data "Mon"
        // with y 3.7 shows "Mon, " and then "+3" on the next line.
        if(chartType.equals("BarChart")) {
            label.setText(entry.getData() + ", \n+" + (int) entry.getY());
        } else {
            label.setText(entry.getData() + ", \n" + (int) entry.getY());
        }
        // Called after the text changes so the base marker measures the view with the new label.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        if(this.offset == null) {
            // Computed once, from the size at the first call: half the width to the left and the
            // full height upward.
            this.offset = new MPPointF(-(this.getWidth() / 2), -this.getHeight());
        }
        return this.offset;
    }

}
