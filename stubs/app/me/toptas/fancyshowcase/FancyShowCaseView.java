/*
 * Lays a full-screen layer on the decor view, clips its colour out of the focused view's bounds
 * and marks them with a translucent white rectangle whatever shape is asked for, where the library
 * cuts out the chosen circle or rounded rectangle.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the FancyShowCaseView library (not served by any registry here): a tutorial layer
 * over the whole screen with a title, shown once per id when asked, closed by a touch. It marks the
 * focused view's area with a frame and leaves it clear of the layer's colour. Only the members the app calls.
 */
public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final Builder builder;
    private Rect focusArea;

    private FancyShowCaseView(Activity activity, Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
        if (builder.closeOnTouch) {
            setOnClickListener(v -> dismiss());
        }
        if (builder.focus != null && builder.focus.getWidth() > 0) {
            int[] at = new int[2];
            builder.focus.getLocationInWindow(at);
            focusArea = new Rect(at[0], at[1], at[0] + builder.focus.getWidth(), at[1] + builder.focus.getHeight());
            View frame = new View(activity);
            frame.setBackgroundColor(Color.argb(60, 255, 255, 255));
            LayoutParams params = new LayoutParams(builder.focus.getWidth(), builder.focus.getHeight());
            params.leftMargin = at[0];
            params.topMargin = at[1];
            addView(frame, params);
        }
        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(builder.titleSizeUnit, builder.titleSize);
        title.setPadding(48, 48, 48, 48);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.titleGravity));
    }

    /** The layer's colour covers the screen but for the focused view's area, which stays in sight. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (focusArea != null) {
            canvas.clipOutRect(focusArea);
        }
        canvas.drawColor(builder.backgroundColor);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /** Adds the layer to the screen, unless its showOnce id was shown before. */
    public void show() {
        if (builder.showOnceId != null) {
            String key = "shown_" + builder.showOnceId;
            if (activity.getSharedPreferences("FancyShowCaseView", Context.MODE_PRIVATE).getBoolean(key, false)) {
                return;
            }
            activity.getSharedPreferences("FancyShowCaseView", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.enterAnimation != null) {
            startAnimation(builder.enterAnimation);
        }
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View focus;
        private String title = "";
        private boolean closeOnTouch;
        private int backgroundColor = Color.argb(200, 0, 0, 0);
        private int titleGravity = Gravity.CENTER;
        private int titleSize = 18;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        private String showOnceId;
        private Animation enterAnimation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focus = view;
            return this;
        }

        public Builder title(String text) {
            title = text;
            return this;
        }

        /**
         * The shape is ignored here, as are the dashed border and the radius factor below, though
         * the library draws by all three.
         */
        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder focusDashedBorder(float dashLength, float gapLength) {
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * The library places the title above or below the focus by itself; this stub only centres
         * it vertically.
         */
        public Builder enableAutoTextPosition() {
            titleGravity = Gravity.CENTER_VERTICAL;
            return this;
        }

        /**
         * The style is ignored, where the library applies it as the title's text appearance.
         */
        public Builder titleStyle(int style, int gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder titleSize(int size, int unit) {
            titleSize = size;
            titleSizeUnit = unit;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            return this;
        }

        public Builder showOnce(String id) {
            showOnceId = id;
            return this;
        }

        public Builder enterAnimation(Animation animation) {
            enterAnimation = animation;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, this);
        }
    }
}
