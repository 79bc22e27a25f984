/*
 * Months change only through the two arrows, with no swiping between months as the library's paged
 * view allows. setCalendarDisplayMode and setSelectionMode ignore their arguments, so the view
 * always shows whole months and keeps exactly one selected day. Every setter that changes what is
 * shown rebuilds all the cells by calling draw.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;


/**
 * Stand-in for material-calendarview's MaterialCalendarView (its 2.x API is not served by any
 * registry here). A month view: a title between two arrows, the weekday names and the month's
 * days in weeks. The decorators (DayViewDecorator) style the days they choose and may disable
 * them, later decorators over earlier ones; a tap on an enabled day selects it and reports it to
 * the date listener, and the arrows move a month back or forward (not before the minimum date's
 * month) and report the new month. Only the members the app calls.
 */
public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_SINGLE = 1;


    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final TextView title;
    private final LinearLayout weekDays;
    private final LinearLayout weeks;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private TitleFormatter titleFormatter;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private DayOfWeek firstDayOfWeek = DayOfWeek.SUNDAY;
    private LocalDate minimumDate;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrow = arrow(context, android.R.drawable.ic_media_previous);
        rightArrow = arrow(context, android.R.drawable.ic_media_next);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        header.addView(leftArrow);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightArrow);
        addView(header);
        weekDays = new LinearLayout(context);
        addView(weekDays);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        leftArrow.setOnClickListener(v -> moveMonth(-1));
        rightArrow.setOnClickListener(v -> moveMonth(1));
        draw();
    }

    private static ImageView arrow(Context context, int drawable) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawable);
        view.setColorFilter(Color.DKGRAY);
        return view;
    }

    /** Only single selection is offered: one chosen day at a time. */
    public void setSelectionMode(int mode) {
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    public ImageView getRightArrow() {
        return rightArrow;
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        draw();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        draw();
    }

    public void removeDecorators() {
        decorators.clear();
        draw();
    }

    /** Selects the day without telling the date listener; null clears the selection. */
    public void setSelectedDate(LocalDate date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        draw();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    /** Shows the month of the date. */
    public void setCurrentDate(LocalDate date) {
        month = date.withDayOfMonth(1);
        draw();
    }

    public State state() {
        return new State();
    }

    /** The settings of the view; edit() changes them. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private DayOfWeek firstDay = firstDayOfWeek;
        private LocalDate minimum = minimumDate;

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDay = day;
            return this;
        }

        public StateBuilder setMinimumDate(LocalDate date) {
            minimum = date;
            return this;
        }

        /**
         * The mode is ignored and the view stays in month mode; in the library this switches
         * between showing a month and showing a single week.
         */
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            return this;
        }

        public void commit() {
            firstDayOfWeek = firstDay;
            minimumDate = minimum;
            if (minimumDate != null && month.isBefore(minimumDate.withDayOfMonth(1))) {
                month = minimumDate.withDayOfMonth(1);
            }
            draw();
        }
    }

    private void moveMonth(int by) {
        LocalDate next = month.plusMonths(by);
        if (minimumDate != null && next.isBefore(minimumDate.withDayOfMonth(1))) {
            return;
        }
        month = next;
        draw();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(month));
        }
    }

    private void onDayTapped(CalendarDay day) {
        selected = day;
        draw();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void draw() {
        CalendarDay first = CalendarDay.from(month);
        title.setText(titleFormatter != null ? titleFormatter.format(first)
                : month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear());
        weekDays.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView name = cell();
            name.setText(firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        weeks.removeAllViews();
        int blanks = (month.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        int days = month.lengthOfMonth();
        LinearLayout week = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                week = new LinearLayout(getContext());
                weeks.addView(week);
            }
            TextView cell = cell();
            if (i >= blanks) {
                bindDay(cell, CalendarDay.from(month.plusDays(i - blanks)));
            }
            week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = (blanks + days) % 7; i != 0 && i < 7; i++) {
            week.addView(cell(), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView cell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        return cell;
    }

    private void bindDay(TextView cell, CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        boolean enabled = !facade.areDaysDisabled()
                && (minimumDate == null || !day.getDate().isBefore(minimumDate));
        SpannableString label = new SpannableString(String.valueOf(day.getDate().getDayOfMonth()));
        for (Object span : facade.getSpans()) {
            label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(label);
        cell.setEnabled(enabled);
        cell.setAlpha(enabled ? 1f : 0.35f);
        cell.setContentDescription(day.getDate().toString());
        if (facade.getBackground() != null) {
            cell.setBackground(facade.getBackground());
        }
        if (day.equals(selected)) {
            cell.setBackgroundColor(0x552196F3);
        }
        if (enabled) {
            cell.setOnClickListener(v -> onDayTapped(day));
        }
    }
}
