/*
 * Draws a half-circle gauge: the top semicircle is split into five equal-length coloured arcs, the
 * bottom one is a pale arc, and an optional triangular pointer is rotated to the angle field.
 * setCurValue clamps a value to min..max, maps it to an angle from 0° (left end) to 180° (right
 * end) and animates angle, calling invalidate on every frame so onDraw repaints the pointer.
 * Stroke and pointer sizes are fractions of the view width. setDrawArrows and setCircleType
 * trigger no redraw, and circleType is read only by setCurValue.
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

/**
 * @desc 五色环
 */
public class ColorCircle extends View {

    private Paint paint;
    private Path path;
    private RectF rectF;

    private Path trianglePath;
    private float triangleFactor;

    private Path colorRadianPath;
    private Paint colorRadianPaint;
    private PathMeasure pathMeasure;

    private float strokeWidthItem;
    private Context context;
    //值域
    private float max=200;
    private float min=0;
    private float curValue=99;
    //是否绘制箭头
    private boolean isDrawArrows;
    private int circleType;

    /** 角度 */
    private float angle = 90;
    private ValueAnimator valueAnimator;

    public ColorCircle(Context context) {
        super(context);
        init(context);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setDrawArrows(boolean isDrawArrows) {
        this.isDrawArrows = isDrawArrows;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    private void init(Context context) {
        this.context = context;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Both factors are sizes relative to a 750 px reference width. At density 2, dip2px(10) is
        // 20.5, so this is 21.5 / 750 ≈ 0.0287, and a 300 px wide view gets a stroke of about 8.6
        // px.
        strokeWidthItem = (dip2px(10)+1) * 1.0f /750;
        // At density 2 this is 100.5 / 750 = 0.134, giving a pointer about 40 px long on a 300 px
        // view.
        triangleFactor = dip2px(50)/750;
        path = new Path();
        rectF = new RectF();
        trianglePath = new Path();

        pathMeasure = new PathMeasure();
        colorRadianPath = new Path();
        colorRadianPaint = new Paint();
        colorRadianPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int width = getWidth();
        int height = getHeight();
        int radius = width/2;
        rectF.setEmpty();

        path.reset();//clear path
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width*strokeWidthItem);

        float strokeWidth = paint.getStrokeWidth();
        // The arc rectangle is inset by the stroke width on every side, so the thick stroke,
        // centred on the path, is not clipped at the view edges.
        rectF.set(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth);
        // Starting at 180° and sweeping 180° clockwise traces the top half, from the left end over
        // the top to the right end.
        path.arcTo(rectF, 180, 180, true);

        int[] colors = new int[]{Color.WHITE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
        pathMeasure.setPath(path, false);
        // Each colour gets a fifth of the arc length, 36° each: white 0–36°, cyan 36–72°, green
        // 72–108°, yellow 108–144°, red 144–180°.
        float length = pathMeasure.getLength()/5;
        colorRadianPaint.setStrokeWidth(width*strokeWidthItem);
        for (int i = 0; i < 5; i++) {
            colorRadianPaint.setColor(colors[i]);
            colorRadianPath.reset();
            pathMeasure.getSegment(length*i, length*(i+1), colorRadianPath, true);
            canvas.drawPath(colorRadianPath, colorRadianPaint);
        }

        paint.setColor(Color.parseColor("#D8E8B7"));
        path.reset();
        // Starting at 0° and sweeping 180° traces the bottom half, from the right end under the
        // centre to the left end.
        path.arcTo(rectF, 0, 180, true);
        canvas.drawPath(path, paint);

        if(isDrawArrows){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.parseColor("#D8E8B7"));
            float length2 = width*triangleFactor;
            trianglePath.reset();
            // The tip sits at mid-height, 1.5 stroke widths in from the left. The base is length2
            // from the left edge, with half-height length2 · tan 15°, so the point has a 30° angle
            // and aims at the 0° end of the gauge.
            trianglePath.moveTo(strokeWidth * 1.5f, height / 2);
            float trianglePathH = (float) (length2 * Math.tan(Math.toRadians(15)));
            trianglePath.lineTo(length2, height / 2 - trianglePathH);
            trianglePath.lineTo(length2, height / 2 + trianglePathH);
            trianglePath.close();
            // Rotating about the centre turns the pointer away from the left end: angle 0 points
            // at white, 90 at the top, 180 at red.
            canvas.rotate(angle, radius, radius);
            canvas.drawPath(trianglePath, paint);
        }
    }

    /**
     * The range setters neither redraw nor re-animate; the new range only affects the next
     * setCurValue.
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
        // Type 1 maps percentage bands onto the 36° segments, each band's upper edge landing on a
        // boundary: 50% → 36°, 70% → 72°, 80% → 108°, 90% → 144°, 100% → 180°. The percentage is
        // of max alone, so with max 200 a value of 150 is 75% → 1.35 × 75 = 101.25°.
        if(circleType==1){
            float perc = value / max*100;
            float endAngle = 0;
            if(perc<=50){
                endAngle = 0.72f*perc;
            }else if(perc<=70){
                endAngle = 1.0285715f*perc;
            }else if(perc<=80){
                endAngle = 1.35f*perc;
            }else if(perc<=90){
                endAngle = 1.6f*perc;
            }else {
                endAngle = 1.8f*perc;
            }
            end = endAngle;
        }else{
            // Half of max maps to 90° and max to 180°; with max 100, 50 → 90° and 100 → 180°.
            end = 180f*value/max;
        }
        // A running animation is cancelled first so two animators never write angle at once. The
        // new one starts from the pointer's current position.
        if(valueAnimator!=null){
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(start, end);
        float sub = Math.abs(start - end);
        // The duration is 700 / (max − min) ms per degree moved; with min 0 and max 200 that is
        // 3.5 ms per degree, so a swing from 90° to 180° takes 315 ms.
        float ratio = 700.0f/(this.max-this.min);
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
     * Converts dp to pixels as dp × density + 0.5, kept as a float, so 10 dp at density 2 gives
     * 20.5.
     */
    private float dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (float) (dpValue * scale + 0.5);
    }
}
