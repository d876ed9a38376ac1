/*
 * Draws a filled disc, grey by default, sized from the view's width; setCircleColor swaps the
 * paint colour and invalidates so the next onDraw uses it.
 */
package com.dalredex.healtindex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {

    private Paint paint;

    public Circle(Context context) {
        super(context);
        init();
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#a19fa9"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int radius = width/2;
        // The stroke width is never set, so it keeps the Paint default of 0 and the radius is half
        // the width; a 120 px wide view gets a disc of radius 60 centred at (60, 60).
        canvas.drawCircle(radius, radius, radius-paint.getStrokeWidth(), paint);
    }

}
