// Stand-in for CalendarView's CalendarView widget (com.haibin.calendarview): a month calendar.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A header (month title "yyyy/MM" between "<" and ">"), a row of weekday letters and the month
 * view whose class the layout attribute month_view names (built with its (Context) constructor).
 * Opens on the current month with today selected. Tapping a day selects it; moving to another
 * month selects today there, else the 1st. Both tell the listener.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final MonthView monthView;
    private final TextView title;
    private OnCalendarSelectListener listener;
    private Calendar selected;
    private int year;
    private int month;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthViewClass = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                monthViewClass = attrs.getAttributeValue(i);
            }
        }
        try {
            // Without a month_view attribute, forName gets null and fails here; the library
            // instead falls back to its DefaultMonthView.
            monthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + monthViewClass + " cannot be built", e);
        }
        monthView.owner = this;

        // The library's CalendarView has no such header; apps draw their own title and call
        // scrollToPre() or scrollToNext().
        LinearLayout header = new LinearLayout(context);
        TextView pre = headerText("<");
        title = headerText("");
        TextView next = headerText(">");
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPre();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToNext();
            }
        });
        header.addView(pre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String day : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
            TextView text = new TextView(context);
            text.setText(day);
            text.setGravity(Gravity.CENTER);
            week.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(week);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        showMonth(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
    }

    private TextView headerText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }

    /** Shows the month and selects today in it, or else its 1st. */
    private void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        title.setText(String.format(Locale.US, "%04d/%02d", year, month));
        monthView.setMonth(year, month);
        Calendar day = monthView.findDay(1);
        java.util.Calendar now = java.util.Calendar.getInstance();
        if (now.get(java.util.Calendar.YEAR) == year && now.get(java.util.Calendar.MONTH) + 1 == month) {
            day = monthView.findDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        }
        selected = day;
        monthView.setSelected(day);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void scrollToPre() {
        if (month == 1) {
            showMonth(year - 1, 12);
        } else {
            showMonth(year, month - 1);
        }
        notifySelect(false);
    }

    public void scrollToNext() {
        if (month == 12) {
            showMonth(year + 1, 1);
        } else {
            showMonth(year, month + 1);
        }
        notifySelect(false);
    }

    void onDayClick(Calendar calendar) {
        selected = calendar;
        monthView.setSelected(calendar);
        notifySelect(true);
    }

    private void notifySelect(boolean isClick) {
        if (listener != null) {
            listener.onCalendarSelect(selected, isClick);
        }
    }
}
