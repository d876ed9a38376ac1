/*
 * Draws a row of equal circles across the view's width, filling the one at selectedIndex and
 * outlining the rest, all in one color. setCircleCount and setSelected change the state and
 * request a redraw.
 */
package com.dalredex.healtindex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class IndicatorCircleView extends View {

    private int circleCount = 5;
    private int selectedIndex = 0;
    private Paint borderPaint;
    private Paint areaPaint;
    /**
     * This field is read only in init, so changing it later would not recolor the paints.
     */
    private int circleColor = Color.WHITE;

    public IndicatorCircleView(Context context) {
        super(context);
        init();
    }

    public IndicatorCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The count must be above zero, because onDraw divides by it. selectedIndex is not adjusted,
     * so if it lies at or past the new count, no circle is filled.
     */
    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The radius is a third of the height, with integer halving first: a height of 30 gives 15
        // * 0.67 = 10.05, which becomes 10.
        int radius = (int) (getHeight() / 2 * 0.67f);
        int width = getWidth();
        int space = radius * 2;
        // Leftover width is split into one gap per circle, with half a gap at each end. For
        // example, a width of 300 with 5 circles of radius 10 gives a margin of 40 and centers at
        // 30, 90, 150, 210 and 270.
        int margin = (width - space * circleCount) / circleCount;
        int centerX = 0;
        for (int index = 0; index < circleCount; index++) {
            if (index == 0) {
                centerX = margin / 2 + radius;
            } else {
                centerX += radius * 2 + margin;
            }
            if (index == selectedIndex) {
                canvas.drawCircle(centerX, height / 2, radius, areaPaint);
            } else {
                canvas.drawCircle(centerX, height / 2, radius, borderPaint);
            }

        }
    }

    /**
     * An index at or past circleCount is ignored. A negative index is stored, and then no circle
     * is filled.
     */
    public void setSelected(int index) {
        if (index < circleCount) {
            selectedIndex = index;
            invalidate();
        }

    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // Outlines are drawn 3 pixels wide, while the filled circle uses the paint's default
        // stroke width.
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(circleColor);
        areaPaint = new Paint();
        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        areaPaint.setColor(circleColor);
    }
}
