/*
 * Draws either a three-colour half-circle gauge with an optional rotating pointer or a dashed
 * progress ring, chosen by progress. A progress of 0 shows only the gauge, 100 shows the gauge
 * plus the pointer when enabled, and any other value instead draws a filled inner disc and a
 * dashed ring whose dark dashes cover progress × 3.6° clockwise from the top. setCurValue clamps a
 * value, maps it to 0°–180° and animates angle, redrawing each frame. The pointer only appears
 * while progress is 100. width and height are refreshed at the start of onDraw and then read by
 * drawColorBg.
 */
package com.dalredex.healtindex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircle2 extends View {
    private Paint paint;
    private Path topCirclePath;
    private Path bottomCirclePath;
    private Path colorRadianPath;
    private Paint colorRadianPaint;
    private RectF rectF;

    private Path trianglePath;
    private float triangleFactor;

    private PathMeasure pathMeasure;

    private float strokeWidthItem;
    private Context context;
    //值域
    private float max=200;
    private float min=0;
    private float curValue=99;
    private int width;
    private int height;
    private Path path;
    private int progress;
    private Paint progressPaint;
    private PathMeasure measure;
    private Path dst;
    //是否绘制箭头
    private boolean isDrawArrows;
    /** 角度 */
    private float angle = 90;
    private ValueAnimator valueAnimator;

    public ColorCircle2(Context context) {
        super(context);
        init(context);
    }

    public ColorCircle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorCircle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorCircle2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setDrawArrows(boolean isDrawArrows) {
        this.isDrawArrows = isDrawArrows;
    }

    /**
     * Redraws at once: 0 and 100 select the gauge modes, and every other value draws the ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Same width-relative sizing as the five-colour gauge: at density 2 the stroke is about
        // 0.0287 × width and the pointer about 0.134 × width.
        strokeWidthItem = (dip2px(10)+1) * 1.0f /750;
        triangleFactor = dip2px(50)/750;
        topCirclePath = new Path();
        bottomCirclePath = new Path();
        path = new Path();
        rectF = new RectF();
        trianglePath = new Path();

        progressPaint = new Paint();
        measure = new PathMeasure();
        dst = new Path();

        pathMeasure = new PathMeasure();
        colorRadianPath = new Path();
        colorRadianPaint = new Paint();
        colorRadianPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();
        int radius = width/2;

        if(progress==0){
            drawColorBg(canvas);
        }else if(progress==100){
            // drawColorBg runs first and leaves paint's stroke width at width × strokeWidthItem,
            // which the pointer tip offset below reads.
            drawColorBg(canvas);
            if(isDrawArrows){
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.parseColor("#D8E8B7"));
                float length2 = width*triangleFactor;
                float strokeWidth = paint.getStrokeWidth();
                trianglePath.moveTo(strokeWidth * 1.5f, height / 2);
                float trianglePathH = (float) (length2 * Math.tan(Math.toRadians(15)));
                trianglePath.lineTo(length2, height / 2 - trianglePathH);
                trianglePath.lineTo(length2, height / 2 + trianglePathH);
                trianglePath.close();
                // Rotating about the centre places the pointer: 0° at the white left end, 90° at
                // the top, 180° at the red right end.
                canvas.rotate(angle, radius, radius);
                canvas.drawPath(trianglePath, paint);
            }
        }else{
            //绘制内部圆
            float strokeWidth = progressPaint.getStrokeWidth();
            progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            progressPaint.setColor(Color.parseColor("#DCECBB"));
            // The inner disc is inset from the view edge by twice dip2px(5), 2 × 10.5 = 21 px at
            // density 2. It is then outlined with a 12 px white rim.
            float radiusNew2 = dip2px(5);
            canvas.drawCircle(radius, radius, radius - radiusNew2*2, progressPaint);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setColor(Color.WHITE);
            progressPaint.setStrokeWidth(12);
            canvas.drawCircle(radius, radius, radius - radiusNew2*2, progressPaint);
            progressPaint.setColor(Color.parseColor("#EAF7D9"));
            progressPaint.setStrokeWidth(30);

            rectF.setEmpty();
            //绘制未完成进度部分
            strokeWidth = progressPaint.getStrokeWidth();
            path.reset();
            // The ring is inset by its 30 px dash width on each side. The done part below uses the
            // same rectangle, start angle and dash period, so its dark dashes fall exactly on the
            // light ones.
            rectF.set(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth);
            // The sweep is 359 rather than 360 because Path.arcTo treats the sweep mod 360, so a
            // full 360° would draw nothing.
            path.arcTo(rectF, -90, 359, true);
            measure.setPath(path, false);
            float pathLength = measure.getLength();

            //绘制虚线
            float d = dip2px(5);
            // Dashes are d long with d-long gaps, and only whole periods are drawn. At density 2,
            // d is 10.5; a 300 px view gives a ring of radius 120 and length ≈ 752 px, so 35
            // dashes.
            int num = (int) (pathLength/(d*2));

            for (int i = 0; i < num; i++) {
                float length = i*(d*2);
                measure.getSegment(length, length+d, dst, true);
                canvas.drawPath(dst, progressPaint);
            }
            path.reset();

            //绘制已完成进度部分
            progressPaint.setColor(Color.parseColor("#878785"));
            progressPaint.setStrokeWidth(30);
            rectF.setEmpty();
            strokeWidth = progressPaint.getStrokeWidth();
            rectF.set(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth);
            // Progress maps to 3.6° per unit: 25 → 90°, whose ≈ 188.5 px arc on that ring holds 8
            // whole dashes. A result of 360 becomes 359 for the same mod-360 reason.
            int sweepAngle = (int) (progress * 3.6);
            sweepAngle = sweepAngle==360? 359 :sweepAngle;
            path.arcTo(rectF, -90, sweepAngle, true);
            measure.setPath(path, false);
            pathLength = measure.getLength();
            num = (int) (pathLength/(d*2));

            for (int i = 0; i < num; i++) {
                dst.reset();
                float length = i*(d*2);
                measure.getSegment(length, length+d, dst, true);
                canvas.drawPath(dst, progressPaint);
            }
        }
    }

    /**
     * Splits the top semicircle into three equal-length arcs, 60° each (white 0–60°, green
     * 60–120°, red 120–180°), then draws the bottom half in a pale colour. The stroke is width ×
     * strokeWidthItem, using the width field that onDraw sets.
     */
    private void drawColorBg(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width*strokeWidthItem);
        float strokeWidth = paint.getStrokeWidth();
        int[] colors=new int[]{Color.WHITE, Color.GREEN, Color.RED};
        topCirclePath.reset();
        bottomCirclePath.reset();
        rectF.set(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth);
        topCirclePath.arcTo(rectF, 180, 180, true);
        pathMeasure.setPath(topCirclePath, false);
        float length = pathMeasure.getLength()/colors.length;
        colorRadianPaint.setStrokeWidth(width*strokeWidthItem);
        for (int i = 0; i < colors.length; i++) {
            colorRadianPaint.setColor(colors[i]);
            colorRadianPath.reset();
            pathMeasure.getSegment(length*i, length*(i+1), colorRadianPath, true);
            canvas.drawPath(colorRadianPath, colorRadianPaint);
        }
        paint.setColor(Color.parseColor("#D8E8B7"));
        bottomCirclePath.reset();
        paint.setShader(null);
        bottomCirclePath.arcTo(rectF, 0, 180, true);
        canvas.drawPath(bottomCirclePath, paint);
    }

    /**
     * Neither range setter redraws; the range is only read by the next setCurValue, for clamping
     * and for the animation duration.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public void setCurValue(float value) {
        float start = angle;
        float end = 0;
        if(value<min){
            value=min;
        }
        if(value>max){
            value=max;
        }
        // Each range fills one 60° colour segment: 0–1 → 0–54°, 1–5 → 60–118.5°, and 5 upward →
        // 120° plus 0.6° per tenth, reaching 180° at 15 and staying there above it. Values are
        // truncated to tenths first, so 0.57 → 30° and 3.0 → 90°.
        if(value<1){
            end= (int)(10 * value)*6;
        }else if(value<5){
            end = 1.5f*(int)(value * 10 -10) + 60;
        }else{
            end = Math.min(180f, 0.6f*(int)(value * 10 -50) + 120);
        }
        // A running animation is cancelled so only one animator writes angle; the new one starts
        // from the current angle.
        if(valueAnimator!=null){
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(start, end);
        float sub = Math.abs(start - end);
        // The duration is 700 / (max − min) ms per degree moved. With the default 0..200 range,
        // going from 90° to 30° (value 0.5) takes 3.5 × 60 = 210 ms.
        float ratio = 700.00f/(this.max-this.min);
        valueAnimator.setDuration((long) (ratio*sub));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Converts dp to pixels as dp × density + 0.5, kept as a float, so 5 dp at density 2 gives
     * 10.5.
     */
    private float dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (float) (dpValue * scale + 0.5);
    }
}
