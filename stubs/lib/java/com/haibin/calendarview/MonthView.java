// Stand-in for CalendarView's MonthView (com.haibin.calendarview): draws one month, cells by a subclass.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Six weeks of seven days, Sunday first, including the neighbouring months' days. For every cell
 * the subclass draws: the selected day's mark (onDrawSelected), the scheme mark of a day with a
 * scheme (onDrawScheme) and the day text (onDrawText). x and y are the cell's left and top; the
 * cell size and paints below are what a subclass draws with. Tapping a day of the shown month
 * selects it.
 */
public abstract class MonthView extends View {

    /** Cell size in px. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Offset from a cell's top to the baseline that centres a line of day text. */
    protected float mTextBaseLine;
    /** Day text of the shown month, of the neighbouring months, and of today. */
    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Day text on the selected mark, and the mark's fill. */
    protected final Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Fill of a scheme mark. */
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Calendar> items = new ArrayList<>(42);
    private Calendar selected;
    CalendarView owner;

    public MonthView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = (int) (44 * density);
        setupText(mCurMonthTextPaint, 0xFF333333, textSize);
        setupText(mOtherMonthTextPaint, 0xFFBBBBBB, textSize);
        setupText(mCurDayTextPaint, 0xFFE53935, textSize);
        setupText(mSelectTextPaint, Color.WHITE, textSize);
        mSelectedPaint.setColor(0xFF3F7FDC);
        mSchemePaint.setColor(0xFFFF8A00);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    private static void setupText(Paint paint, int color, float size) {
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the scheme mark of a day that has a scheme. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day text, over any mark. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Draws the selected day's mark; returns whether that day's scheme mark is drawn as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Shows the given month (1-12) of the year. */
    void setMonth(int year, int month) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
        items.clear();
        for (int i = 0; i < 42; i++) {
            int y = day.get(java.util.Calendar.YEAR);
            int m = day.get(java.util.Calendar.MONTH);
            int d = day.get(java.util.Calendar.DAY_OF_MONTH);
            boolean isToday = y == today.get(java.util.Calendar.YEAR) && m == today.get(java.util.Calendar.MONTH)
                    && d == today.get(java.util.Calendar.DAY_OF_MONTH);
            items.add(new Calendar(y, m + 1, d, m == month - 1, isToday));
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    /** The shown month's cell for the given day of month. */
    Calendar findDay(int dayOfMonth) {
        for (Calendar c : items) {
            if (c.isCurrentMonth() && c.getDay() == dayOfMonth) {
                return c;
            }
        }
        return null;
    }

    void setSelected(Calendar calendar) {
        selected = calendar;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(7 * mItemHeight, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(6 * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = calendar.isSameDay(selected);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int column = (int) (event.getX() / mItemWidth);
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            if (column >= 0 && column < 7 && index >= 0 && index < items.size() && items.get(index).isCurrentMonth()
                    && owner != null) {
                owner.onDayClick(items.get(index));
            }
            performClick();
        }
        return true;
    }
}
