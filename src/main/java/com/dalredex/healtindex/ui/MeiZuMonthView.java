package com.dalredex.healtindex.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * All three hooks draw nothing, so this month view paints no day text, scheme marks or selection.
 */
public class MeiZuMonthView extends MonthView {


    public MeiZuMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The flag goes back to the calendar library; with the empty hooks here, nothing is drawn
        // either way.
        return true;
    }
}
