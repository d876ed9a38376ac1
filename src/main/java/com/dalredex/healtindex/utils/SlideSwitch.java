package com.dalredex.healtindex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn in code: a rounded track and a round knob at its right end when on. A tap
 * toggles it and calls the listener; setState changes it silently.
 */
public class SlideSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean state;
    private SlideListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(state ? Color.parseColor("#66f4fe") : Color.parseColor("#a19fa9"));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? w - r : r, r, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setState(!state);
        if (listener != null) {
            if (state) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return true;
    }

    public interface SlideListener {
        void open();

        void close();
    }
}
