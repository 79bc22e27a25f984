package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the TimelineView library (not served by any registry here): the line and marker
 * beside a row of a vertical timeline. Only the members the app calls. The line runs through the
 * whole row for line type 0 and from the marker down for the others; the marker sits in the
 * middle of the row, or at its top.
 */
public class TimelineView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean markerInCenter = true;
    private int lineType;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarkerInCenter(boolean inCenter) {
        markerInCenter = inCenter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int size = Math.min(width, getHeight());
        int top = markerInCenter ? (getHeight() - size) / 2 : 0;
        float x = width / 2f;
        canvas.drawLine(x, lineType == 0 ? 0 : top + size / 2f, x, getHeight(), linePaint);
        if (marker != null) {
            marker.setBounds((width - size) / 2, top, (width + size) / 2, top + size);
            marker.draw(canvas);
        }
    }
}
