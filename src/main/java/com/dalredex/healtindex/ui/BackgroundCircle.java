/*
 * Draws a filled green disc whose diameter is the view's width. Every constructor runs init, so
 * the paint exists before the first onDraw.
 */
package com.dalredex.healtindex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundCircle extends View {

    private Paint paint;

    public BackgroundCircle(Context context) {
        super(context);
        init();
    }

    public BackgroundCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BackgroundCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#63871B"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Radius and both centre coordinates come from the width alone: a 200 px wide view gets a
        // disc centred at (100, 100) with radius 100. On a view taller than it is wide the disc
        // sits at the top.
        int radius = width/2;
        canvas.drawCircle(radius, radius, radius, paint);
    }
}
