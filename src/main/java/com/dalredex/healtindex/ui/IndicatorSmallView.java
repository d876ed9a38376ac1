/*
 * Draws a gauge: an outer and an inner filled disc, a 120-degree arc split into five equal
 * coloured bands, a rounded value box with caller-supplied text, and a needle rotated about the
 * centre by the field angle. setValue clamps the value, maps it to a needle angle and runs a
 * ValueAnimator; each frame writes angle and calls invalidate, and onDraw reads it. The mapping is
 * linear unless setMORadianRangeWeight has been called first, which switches it to a piecewise one
 * per band. An angle of exactly -90 is the empty state: grey needle, "- -" text. reset returns to
 * it.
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

public class IndicatorSmallView extends View {
    private final String TAG = "IndicatorView";
    private int outCircleColor = Color.parseColor("#3f5e7c");
    private int innerCircleColor = Color.parseColor("#c6e9fa");
    /**
     * Stroke width in pixels for the bands and, scaled, the needle; onDraw recomputes it from the
     * view width on every pass, so the values set here and in setRadianWidth only last until the
     * first draw.
     */
    private int radianWidth = dip2px(17);
    private int radianToTop;
    /**
     * Needle rotation in degrees, measured from pointing straight up; -60 is the left end of the
     * arc, 60 the right end, and -90 (pointing left, outside the arc) marks that no value is
     * shown.
     */
    private float angle = -90;
    private int min = 0, max = 100;
    private int curValue;
    private String note;
    private int needleDefaultColor = Color.parseColor("#8ba193");
    private int needleRunColor = Color.parseColor("#4b5d52");
    private Paint outCirclePaint;
    private Paint innerCirclePaint;
    private ValueAnimator valueAnimator;
    private Paint radianPaint;
    private Paint whiteRadianPaint;//画白色弧形背景
    private Paint blueRadianPaint;//画蓝色弧形
    private Paint greenRadianPaint;//画绿色弧形
    private Paint yellowRadianPaint;//画黄色弧形
    private Paint orangeRadianPaint;//画橙色弧形
    private Paint needlePaint;//画指针
    private Paint trianglePaint;//指针后三角形
    private Paint outRoundRectanglePaint;//数值框外边框
    private Paint whiteRoundRectanglePaint;//数值框白色背景
    private Paint smallCirclePaint;//指针后圆
    private Paint valuePaint;//数值文字
    private Path path;//屏幕中仪表盘的path
    private RectF rect;//仪表盘
    private PathMeasure pathMeasure;//仪表盘测量
    private Path whiteRadianPath;//画白色弧形背景的path
    private Path blueRadianPath;//画蓝色弧形的path
    private Path greenRadianPath;//画绿色弧形的path
    private Path yellowRadianPath;//画黄色弧形的path
    private Path orangeRadianPath;//画橙色弧形的path
    private Path path2;//画指针的path
    private StringBuilder text;
    private Path path3;
    private int width;
    private int height;
    private int twoCircleMargin;
    /**
     * Each band's pair holds begin and end as fractions of (max - min), for example {0.2, 0.5};
     * setValue reads them only once isMOSetAngle is true.
     */
    private float[] whiteRadianValueRange;
    private float[] blueRadianValueRange;
    private float[] greenRadianValueRange;
    private float[] yellowRadianValueRange;
    private float[] orangeRadianValueRange;
    private boolean isMOSetAngle;//是否为mo指定绘制梯度

    public void setNote(String note) {
        this.note = note;
    }

    public void setRadianWidth(int radianWidth) {
        this.radianWidth = dip2px(radianWidth);
    }

    public void setBackgroundBorderColor(int color) {
        outCirclePaint.setColor(color);
        outRoundRectanglePaint.setColor(color);
    }

    public void setBackgroundColor(int color) {
        innerCirclePaint.setColor(color);
    }

    /**
     * 设置最内的圆和最外的圆边框边距
     */
    public void setCirclesMargin(int margin) {
        this.twoCircleMargin = dip2px(margin);
    }

    public void setText(String text) {
        // The one StringBuilder is emptied and refilled, and onDraw shows its content only while
        // angle is not -90; it is not derived from curValue.
        this.text.delete(0, this.text.length());
        this.text.append(text);
    }

    /**
     * 设置数值范围
     */
    public void setRange(int max, int min) {
        // Arguments come as max first, then min; nothing is redrawn or re-mapped here, so the new
        // range only applies from the next setValue.
        this.max = max;
        this.min = min;
    }

    /**
     * 设置数值
     */
    public void setValue(int value) {
        // Out-of-range input is clamped, e.g. with range 0..100 both 150 and 100 move the needle
        // to the right end.
        if (value < min) value = min;
        if (value > max) value = max;
        // A repeated value returns here, unless the gauge is in the empty -90 state (after
        // creation or reset()), where 0 is a value to show too.
        if (curValue == value && angle != -90) return;
        this.curValue = value;
        // The needle measures the value from min.
        value -= min;
        // Taken before angle is overwritten; if an earlier animation is still running this is the
        // angle it last drew, so the new animation starts where the needle is.
        float startAngle = angle;
        if (!isMOSetAngle) {
            // Even spread of 120 degrees over the range: with 0..100, value 50 gives -60 + 50 *
            // 1.2 = 0, straight up.
            angle = -60f + value * (120f / (max - min));
        } else {
            // Each band gets 24 of the 120 degrees whatever its value width; percent picks the
            // band, and the bands are tested in order with half-open [begin, end) checks.
            float percent = (float) value * 1.0f / (max - min);
            if (whiteRadianValueRange[0] <= percent && percent < whiteRadianValueRange[1]) {
                float weightAngle = (24f) / ((max - min) * whiteRadianValueRange[1] - (max - min) * whiteRadianValueRange[0]);
                // The white band is measured from value 0 and starts at 0 degrees before the shift
                // below.
                angle = 0 + weightAngle * value;
            } else if (blueRadianValueRange[0] <= percent && percent < blueRadianValueRange[1]) {
                //此次从上个梯度的结束角度开始
                float beginAngle = 24f;
                // Example with range 0..100 and blue {0.2, 0.5}: value 35 gives weight 24 / 30 =
                // 0.8 and angle 24 + 0.8 * 15 = 36, which becomes -24 after the shift.
                float weightAngle = (24f) / ((max - min) * blueRadianValueRange[1] - (max - min) * blueRadianValueRange[0]);
                angle = beginAngle + weightAngle * (value - (max - min) * blueRadianValueRange[0]);
            } else if (greenRadianValueRange[0] <= percent && percent < greenRadianValueRange[1]) {
                //此次从上个梯度的结束角度开始
                float beginAngle = 48f;
                float weightAngle = (24f) / ((max - min) * greenRadianValueRange[1] - (max - min) * greenRadianValueRange[0]);
                angle = beginAngle + weightAngle * (value - (max - min) * greenRadianValueRange[0]);
            } else if (yellowRadianValueRange[0] <= percent && percent < yellowRadianValueRange[1]) {
                //此次从上个梯度的结束角度开始
                float beginAngle = 72f;
                float weightAngle = (24f) / ((max - min) * yellowRadianValueRange[1] - (max - min) * yellowRadianValueRange[0]);
                angle = beginAngle + weightAngle * (value - (max - min) * yellowRadianValueRange[0]);
            } else {
                //此次从上个梯度的结束角度开始
                float beginAngle = 96f;
                // Any percent not caught above ends here, including value == max (percent 1.0);
                // with orange {0.8, 1.0} that gives 96 + 1.2 * 20 = 120, shifted to 60.
                float weightAngle = (24f) / ((max - min) * orangeRadianValueRange[1] - (max - min) * orangeRadianValueRange[0]);
                angle = beginAngle + weightAngle * (value - (max - min) * orangeRadianValueRange[0]);
            }

            // Moves the 0..120 piecewise result onto the same -60..60 span the linear branch uses.
            angle += -60f;
        }
        // The old animator is cancelled first so two update listeners never write angle at once.
        if (valueAnimator != null) valueAnimator.cancel();
        valueAnimator = ValueAnimator.ofFloat(startAngle, angle);
        float differ = Math.abs(startAngle - angle);
        // Duration scales with the sweep: with range 0..100, going from -90 to 0 gives 90 * 7 =
        // 630 ms.
        valueAnimator.setDuration((long) (differ * (700f / (this.max - this.min))));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the shared angle that onDraw reads, so the needle and the
                // empty-state checks follow the animation.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setMORadianRangeWeight(float whiteBeginWeight, float whiteEndWeight,
                                       float blueBeginWeight, float blueEndWeight,
                                       float greenBeginWeight, float greenEndWeight,
                                       float yellowBeginWeight, float yellowEndWeight,
                                       float orangeBeginWeight, float orangeEndWeight) {
        whiteRadianValueRange = new float[]{whiteBeginWeight, whiteEndWeight};
        blueRadianValueRange = new float[]{blueBeginWeight, blueEndWeight};
        greenRadianValueRange = new float[]{greenBeginWeight, greenEndWeight};
        yellowRadianValueRange = new float[]{yellowBeginWeight, yellowEndWeight};
        orangeRadianValueRange = new float[]{orangeBeginWeight, orangeEndWeight};
        // From now on setValue uses the piecewise band mapping.
        isMOSetAngle = true;
    }

    public IndicatorSmallView(Context context) {
        super(context);
        // Every constructor runs init so the paints and paths exist before any setter touches
        // them.
        init();
    }

    public IndicatorSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorSmallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.path = new Path();
        this.rect = new RectF();
        this.pathMeasure = new PathMeasure();
        text = new StringBuilder();
        path2 = new Path();
        path3 = new Path();
        whiteRadianPath = new Path();
        blueRadianPath = new Path();
        greenRadianPath = new Path();
        yellowRadianPath = new Path();
        orangeRadianPath = new Path();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        outCirclePaint = new Paint();
        outCirclePaint.setColor(outCircleColor);
        outCirclePaint.setStyle(Paint.Style.FILL);

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(innerCircleColor);
        innerCirclePaint.setStyle(Paint.Style.FILL);

        radianPaint = new Paint();
        whiteRadianPaint = new Paint();
        whiteRadianPaint.setColor(Color.WHITE);
        whiteRadianPaint.setStyle(Paint.Style.STROKE);
        // Initial stroke width from the field; onDraw resets it on each pass.
        whiteRadianPaint.setStrokeWidth(radianWidth);

        blueRadianPaint = new Paint();
        blueRadianPaint.setColor(Color.parseColor("#2ecfe2"));
        blueRadianPaint.setStyle(Paint.Style.STROKE);
        blueRadianPaint.setStrokeWidth(radianWidth);

        greenRadianPaint = new Paint();
        greenRadianPaint.setColor(Color.parseColor("#19fb69"));
        greenRadianPaint.setStyle(Paint.Style.STROKE);
        greenRadianPaint.setStrokeWidth(radianWidth);

        yellowRadianPaint = new Paint();
        yellowRadianPaint.setColor(Color.parseColor("#f3f221"));
        yellowRadianPaint.setStyle(Paint.Style.STROKE);
        yellowRadianPaint.setStrokeWidth(radianWidth);

        orangeRadianPaint = new Paint();
        orangeRadianPaint.setColor(Color.parseColor("#faab8e"));
        orangeRadianPaint.setStyle(Paint.Style.STROKE);
        orangeRadianPaint.setStrokeWidth(radianWidth);

        needlePaint = new Paint();
        needlePaint.setColor(needleRunColor);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(radianWidth * 0.8f);

        trianglePaint = new Paint();
        trianglePaint.setColor(needleRunColor);
        trianglePaint.setStyle(Paint.Style.FILL);

        smallCirclePaint = new Paint();
        smallCirclePaint.setColor(Color.parseColor("#c6e9fa"));
        smallCirclePaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setColor(Color.BLACK);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(3);
        valuePaint.setTextSize(60);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        whiteRoundRectanglePaint = new Paint();
        whiteRoundRectanglePaint.setStyle(Paint.Style.FILL);
        whiteRoundRectanglePaint.setColor(Color.WHITE);

        outRoundRectanglePaint = new Paint();
        outRoundRectanglePaint.setStyle(Paint.Style.FILL);
        outRoundRectanglePaint.setColor(Color.parseColor("#85a9be"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read on every draw; centre is half the width and is used for both x and y, so
        // the discs are laid out as if the view were square.
        width = getWidth();
        height = getHeight();
        int center = width / 2;
        if (angle == -90) {
            outCirclePaint.setColor(Color.parseColor("#85a9be"));
        } else {
            // Border color is chosen here on every draw, so the first color from
            // setBackgroundBorderColor only affects the value box border.
            outCirclePaint.setColor(needleRunColor);
        }
        //画最外围圆
        canvas.drawCircle(center, center, center, outCirclePaint);
        // Derived from width, which replaces any value from setCirclesMargin: width 300 gives
        // (int) 3.21 = 3, then converted as dip.
        twoCircleMargin = dip2px((int) (width * 0.0107));
        //画最内部圆和最外部圆宽度
        canvas.drawCircle(center, center, center - twoCircleMargin, innerCirclePaint);
        //最外部圆到画弧形圆单位距离 画在path里面所以包括外圈
        radianToTop = dip2px((int) (width * 0.016));
        this.path.reset();
        rect.setEmpty();
        //画弧形圆
        rect.set(twoCircleMargin + radianToTop, twoCircleMargin + radianToTop, width - twoCircleMargin - radianToTop, height - twoCircleMargin - radianToTop);
        // Sweeps 120 degrees clockwise from 210 through 270 (top) to 330, i.e. -60 to 60 degrees
        // from straight up, matching the needle's range; forceMoveTo starts a fresh contour.
        path.arcTo(rect, 210, 120, true);
        this.pathMeasure.setPath(this.path, false);

        // Five segments of equal length, each 24 degrees, the same 24-degree bands setValue uses
        // in piecewise mode.
        float len = pathMeasure.getLength() / 5;
        whiteRadianPath.reset();
        blueRadianPath.reset();
        greenRadianPath.reset();
        yellowRadianPath.reset();
        orangeRadianPath.reset();
        pathMeasure.getSegment(0, len, whiteRadianPath, true);
        pathMeasure.getSegment(len, len * 2, blueRadianPath, true);
        pathMeasure.getSegment(len * 2, len * 3, greenRadianPath, true);
        pathMeasure.getSegment(len * 3, len * 4, yellowRadianPath, true);
        pathMeasure.getSegment(len * 4, len * 5, orangeRadianPath, true);

        // Width 300 gives (int) 6.81 = 6, then converted as dip; this width also sizes the needle
        // and hub below.
        radianWidth = (int) (width * 0.0227f);
        radianWidth = dip2px(radianWidth);
        whiteRadianPaint.setStrokeWidth(radianWidth);
        blueRadianPaint.setStrokeWidth(radianWidth);
        greenRadianPaint.setStrokeWidth(radianWidth);
        yellowRadianPaint.setStrokeWidth(radianWidth);
        orangeRadianPaint.setStrokeWidth(radianWidth);
        //绘制弧
        canvas.drawPath(whiteRadianPath, whiteRadianPaint);
        canvas.drawPath(blueRadianPath, blueRadianPaint);
        canvas.drawPath(greenRadianPath, greenRadianPaint);
        canvas.drawPath(yellowRadianPath, yellowRadianPaint);
        canvas.drawPath(orangeRadianPath, orangeRadianPaint);
        int margin = dip2px(3);
        // Value box spans x 0.6c to 1.4c and y 1.2c to 1.6c (c = centre); the white box is inset
        // by 3 dip inside it, leaving a border.
        canvas.drawRoundRect(0.6f * center, center + 0.2f * center, center + 0.4f * center, center + 0.6f * center, 30, 30, outRoundRectanglePaint);
        canvas.drawRoundRect(0.6f * center + margin, center + 0.2f * center + margin, center + 0.4f * center - margin, center + 0.6f * center - margin, 20, 20, whiteRoundRectanglePaint);
        // Text is drawn before the canvas is rotated, so the box and label stay upright.
        if (angle == -90) {
            valuePaint.setColor(needleDefaultColor);
            canvas.drawText("- -", center, center + 0.5f * center, valuePaint);
        } else {
            valuePaint.setColor(Color.BLACK);
            canvas.drawText(text.toString(), center, center + 0.5f * center, valuePaint);
        }

        if (angle == -90) {
            needlePaint.setColor(needleDefaultColor);
            trianglePaint.setColor(needleDefaultColor);
        } else {
            needlePaint.setColor(needleRunColor);
            trianglePaint.setColor(needleRunColor);
        }
        // The tip ends radianWidth / 5 inside the arc's centre line, still within its stroke.
        int radian = radianToTop + twoCircleMargin + radianWidth / 5;

        //指针长
        double needleLength = center - radian;
        //三角形起始点
        double startTriangleX = center - needleLength * Math.cos(Math.toRadians(90));
        // At 90 degrees cos is about 0 and sin is 1, so the tip sits straight above the centre at
        // needleLength and the line end at 0.75 of it.
        double startTriangleY = center - needleLength * Math.sin(Math.toRadians(90));
        //终点
        double endPointX = center - needleLength * Math.cos(Math.toRadians(90)) * 0.75f;
        double endPointY = center - needleLength * Math.sin(Math.toRadians(90)) * 0.75f;

        path2.reset();
        path2.moveTo(center, center);
        path2.lineTo((float) endPointX, (float) endPointY);
        path.close();
        // Rotates everything drawn after this point, the line, triangle and hub, about the centre
        // by angle.
        canvas.rotate(angle, center, center);
        needlePaint.setStrokeWidth(radianWidth * 0.8f);
        canvas.drawPath(path2, needlePaint);

        //控制 三角形的高的起始点
        //三角形底边两点
        double triangLeftX = center - needleLength * 0.25 * Math.tan(Math.toRadians(30));
        double triangRightX = center + needleLength * 0.25 * Math.tan(Math.toRadians(30));
        path3.reset();
        path3.moveTo((float) startTriangleX, (float) startTriangleY);
        path3.lineTo((float) triangLeftX, (float) endPointY);
        path3.lineTo((float) triangRightX, (float) endPointY);
        path3.close();
        //画一个三角形
        canvas.drawPath(path3, trianglePaint);
        //画一个圆
        canvas.drawCircle(center, center, radianWidth * 0.7f, trianglePaint);

        //画一个白色圆
        if (angle != -90)
            canvas.drawCircle(center, center, radianWidth * 0.3f, smallCirclePaint);
    }

    private int dip2px(int dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round: density 1.5 and 17 dip give 25.5 + 0.5 = 26 px.
        return (int) (dip * scale + 0.5);
    }

    public void reset() {
        // Cancelling first stops a running animation from overwriting -90 on its next frame.
        if (valueAnimator != null) valueAnimator.cancel();
        angle = -90;
        curValue = 0;
        invalidate();
    }
}
