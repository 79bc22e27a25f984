package app.util;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

import app.resources.AppResourceIds;
import charthighlight.ChartHighlight;
import chartutil.OffsetPoint;
import chartview.MarkerBase;

public class ChartMarkerView extends MarkerBase {

    private final TextView label;
    private final String chartType;
    private OffsetPoint offset;

    public ChartMarkerView(final Context context, final int layoutResource, String chartType) {
        super(context, layoutResource);
        this.label = this.findViewById(AppResourceIds.markerLabel);
        this.chartType = chartType;
    }

    @Override
    public void refreshContent(final Entry entry, final ChartHighlight highlight) {
        // Only "BarChart" puts '+' before the number; the cast truncates, so 2.7 shows as 2.
        if(chartType.equals("BarChart")) {
            label.setText(entry.b() + ", \n+" + (int) entry.g());
        } else {
            label.setText(entry.b() + ", \n" + (int) entry.g());
        }
        super.refreshContent(entry, highlight);
    }

    @Override
    public OffsetPoint getOffset() {
        // Computed once from the size at first call and reused afterwards; width 120 and height 60
        // give (-60, -60), centring the marker above the point.
        if(this.offset == null) {
            this.offset = new OffsetPoint(-(this.getWidth() / 2), -this.getHeight());
        }
        return this.offset;
    }

}
