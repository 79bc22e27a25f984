/*
 * Turns left swipes on chosen rows of a RecyclerView into a set of action buttons drawn behind the
 * row. The constructor attaches an ItemTouchHelper and a touch listener to the list. While a row
 * is swiped, onChildDraw asks the subclass for buttons, limits how far the row slides, paints the
 * buttons in the uncovered space and records where each one lands. swipedPos remembers the open
 * row, and the next finger lift on the list either fires the button under it or just closes that
 * row.
 */
package om.gov.moh.phr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the rows of a list at the given positions be swiped to the left, which uncovers the buttons
 * that createButtons gives for the row. A tap on a button reports the row's position; a touch
 * elsewhere closes the row again.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerView recyclerView;
    private final List<Integer> positions;
    private final int buttonWidth;
    /**
     * Rebuilt on every swipe draw, so it holds the buttons of the row drawn most recently; onTouch
     * hit-tests against these.
     */
    private List<SwipeButton> buttons = new ArrayList<>();
    /**
     * Adapter position of the open row, or -1 when no row is open.
     */
    private int swipedPos = -1;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView, List<Integer> positions) {
        // No drag directions are allowed, and the only swipe direction is left.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.positions = positions;
        // 90dp in pixels; for example, 270 px at density 3.0.
        this.buttonWidth = (int) (90 * context.getResources().getDisplayMetrics().density);
        // Replaces any touch listener that the list already had.
        recyclerView.setOnTouchListener(this::onTouch);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void createButtons(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buttons);

    private boolean onTouch(View view, MotionEvent event) {
        // Acts only on a finger lift while a row is open and still bound to a view; otherwise it
        // returns false so normal handling goes on.
        RecyclerView.ViewHolder swiped = swipedPos < 0 ? null : recyclerView.findViewHolderForAdapterPosition(swipedPos);
        if (swiped == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        int pos = swipedPos;
        // The first button whose last drawn rectangle holds the lift point fires; a lift outside
        // all of them just closes the row.
        for (SwipeButton button : buttons) {
            if (button.region != null && button.region.contains(event.getX(), event.getY())) {
                button.listener.onButtonClick(pos);
                break;
            }
        }
        swipedPos = -1;
        // Rebinding the row through the adapter redraws it at rest, which closes it.
        recyclerView.getAdapter().notifyItemChanged(pos);
        return true;
    }

    @Override
    public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
        // Rows outside positions return 0 and cannot be swiped at all; the list is kept by
        // reference and matched against adapter positions.
        return positions.contains(viewHolder.getAdapterPosition()) ? super.getSwipeDirs(rv, viewHolder) : 0;
    }

    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int old = swipedPos;
        swipedPos = viewHolder.getAdapterPosition();
        // Opening a second row rebinds the first, so at most one row stays open.
        if (old >= 0 && old != swipedPos) {
            recyclerView.getAdapter().notifyItemChanged(old);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        float translationX = dX;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            buttons = new ArrayList<>();
            createButtons(viewHolder, buttons);
            // Scales the swipe so a full-width swipe uncovers exactly buttons.size() ×
            // buttonWidth; for example, two 270 px buttons on a 1080 px row with dX -1080 give
            // -1080·2·270/1080 = -540.
            translationX = dX * buttons.size() * buttonWidth / item.getWidth();
            float right = item.getRight();
            for (SwipeButton button : buttons) {
                // Each button gets an equal share of the uncovered width, laid out from right to
                // left, so the first button ends up rightmost.
                float width = -translationX / buttons.size();
                button.draw(c, new RectF(right - width, item.getTop(), right, item.getBottom()));
                right -= width;
            }
        }
        // Passes on the scaled offset, so the row stops where the buttons end; every other state
        // passes dX unchanged.
        super.onChildDraw(c, rv, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    public interface ButtonClickListener {
        void onButtonClick(int pos);
    }

    /** A button behind a swiped row: its colour, icon and label. */
    public static class SwipeButton {
        private final Context context;
        private final String text;
        private final int imageResId;
        private final int color;
        private final ButtonClickListener listener;
        private RectF region;

        public SwipeButton(Context context, String text, int imageResId, int color, ButtonClickListener listener) {
            this.context = context;
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.listener = listener;
        }

        private void draw(Canvas c, RectF rect) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);
            Drawable icon = ContextCompat.getDrawable(context, imageResId);
            // The icon side is a third of the rectangle's shorter side: a 270×180 rectangle gives
            // 60, so a 60 px icon ends at the centre and 30 px text has its baseline 45 px below
            // the centre.
            int size = (int) Math.min(rect.width(), rect.height()) / 3;
            if (icon != null) {
                icon.setBounds((int) rect.centerX() - size / 2, (int) rect.centerY() - size,
                        (int) rect.centerX() + size / 2, (int) rect.centerY());
                icon.draw(c);
            }
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), rect.centerY() + size / 2f + paint.getTextSize() / 2, paint);
            // Kept for the hit test in onTouch; it stays null until the button is first drawn.
            region = rect;
        }
    }
}
