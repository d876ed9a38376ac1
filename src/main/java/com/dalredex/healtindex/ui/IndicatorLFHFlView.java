/*
 * Draws a round gauge: an outer and inner disc, a 120° arc split into white, green and orange
 * thirds, a value box below the center, and a needle that sweeps across the arc. setValue clamps a
 * reading, maps it band by band to a needle angle and animates the angle field with a
 * ValueAnimator; each frame calls invalidate so onDraw repaints. onDraw recomputes margins and
 * stroke widths from the view width on every pass, then rotates the canvas by the angle to aim a
 * needle that is drawn pointing straight up. An angle of exactly -90 marks the empty state, set at
 * start and by reset. That state shows "- -" and default colors. Otherwise the box shows the
 * number parsed from the text given to setText, not the value.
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

public class IndicatorLFHFlView extends View {

    private final String TAG = "IndicatorView";
    private Paint outCirclePaint, innerCirclePaint, radianPaint;
    private Paint whiteRadianPaint, orangeRadianPaint, greenRadianPaint;
    private Paint needlePaint, trianglePaint, smallCirclePaint, valuePaint;
    private Paint whiteRoundRectanglePaint,outRoundRectanglePaint;
    /**
     * path holds the full 120° arc that pathMeasure splits, path2 is the needle shaft, path3 its
     * arrow head, and the three radian paths receive the arc thirds.
     */
    private Path path, path2, path3;
    private Path whiteRadianPath,greenRadianPath,orangeRadianPath;
    private PathMeasure pathMeasure;
    private RectF rect;
    private int width,height;
    private int outCircleColor = Color.parseColor("#3f5e7c");
    private int innerCircleColor = Color.parseColor("#c6e9fa");
    //辐射圆弧宽度
    private int radianWidth = dip2px(17);
    /**
     * Recomputed from the width in every onDraw, so a margin from setCirclesMargin is replaced on
     * the next draw.
     */
    private int twoCircleMargin;
    //弧线距离顶部的长度
    private int radianToTop;
    //针的角度
    private float angle = -90;
    /**
     * Holds the string shown in the value box; onDraw parses it as a float once a value is set, so
     * it must hold a number by then.
     */
    private StringBuilder text;
    //指针值的范围
    private int min = 0, max = 15;
    private ValueAnimator valueAnimator;
    //指针默认颜色
    private int needleDefaultColor = Color.parseColor("#8ba193");
    //指针运行颜色
    private int needleRunColor = Color.parseColor("#4b5d52");
    /**
     * Last clamped reading, compared in setValue to skip restarting an animation for the same
     * value.
     */
    private float curValue;
    private String note;


    /**
     * Every constructor calls init, which creates the paths and paints that the setters and onDraw
     * use.
     */
    public IndicatorLFHFlView(Context context) {
        super(context);
        init();
    }

    public IndicatorLFHFlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorLFHFlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorLFHFlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public void setNote(String note){
        this.note=note;
    }
    //设置辐射圆弧的宽度，单位dp
    public void setRadianWidth(int w) {
        // Kept only until the next onDraw, which sets radianWidth from the width.
        this.radianWidth = dip2px(w);
    }

    //设置背景边框的颜色
    public void setBackgroundBorderColor(int color) {
        // onDraw sets the outer circle color on each frame from the empty state, so this color
        // stays only on the value box frame.
        this.outCirclePaint.setColor(color);
        this.outRoundRectanglePaint.setColor(color);
    }

    //设置背景颜色
    @Override
    public void setBackgroundColor(int color) {
        // Only the inner disc paint changes; super.setBackgroundColor is not called, so the view's
        // own background is left as is.
        this.innerCirclePaint.setColor(color);
    }

    //外圆和内圆的间距，单位dp
    public void setCirclesMargin(int margin) {
        this.twoCircleMargin = dip2px(margin);
    }

    public void setText(String text) {
        this.text.delete(0, this.text.length());
        this.text.append(text);
    }

    /**
     * Takes max first, then min. These bounds only clamp setValue; the angle mapping stays fixed
     * to the 0 to 15 scale.
     */
    public void setRange(int max, int min) {
        this.max = max;
        this.min = min;
    }

    public void setValue(float value) {
        if (value < this.min) {//小于最小值,显示成最小值
            value = this.min;
        }

        if (value > this.max) {//大于最大值,显示成最大值
            value = this.max;
        }
        // An equal value starts no animation, unless the gauge shows no value yet (-90, at start
        // and after reset()), where 0 is a reading to show too.
        if (this.curValue == value && this.angle != -90) {
            return;
        }
        this.curValue = value;
        float startAngle = this.angle;
        // Each band of readings fills one 40° third of the arc: 0 to 1 maps to 0–40°, 1 to 5 to
        // 40–80°, 5 to 15 to 80–120°. For value 3: (3-1)*40/4+40 = 60°.
        if (0 <= value && value < 1.0f) {//低频正常值
            this.angle = (value - 0) * (40 - 0) / (1.0f - 0) + 0;
        } else if (1 <= value && value < 5) {//低频不正常值
            this.angle = (value - 1) * (80 - 40) / (5 - 1) + 40;
        } else {//低频异常
            this.angle = (value - 5) * (120 - 80) / (15 - 5) + 80;
        }
        //副给初始值偏转角度和最大值偏转角度
        this.angle = this.angle - 60;
        // Subtracting 60 centers the sweep on straight up: 60° becomes 0, so value 3 points at the
        // top, 0 points 60° left at the arc start (210°), and 15 ends at +60° at the arc end
        // (330°).
        float diffAngle = Math.abs(startAngle - this.angle);//角度差值
        // Cancelling stops the old listener from writing angle; startAngle was read from the
        // current animated position, so the needle continues from where it is.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(startAngle, this.angle);
        // About 5.83 ms per degree, so a full 120° sweep takes 700 ms, and going from the empty
        // state at -90 to 0 takes 90*5.833 = 525 ms.
        valueAnimator.setDuration((long) (diffAngle * 5.8333335F));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private void init() {
        path = new Path();
        rect = new RectF();
        pathMeasure = new PathMeasure();
        text = new StringBuilder();
        path2 = new Path();
        path3 = new Path();
        whiteRadianPath = new Path();
        greenRadianPath = new Path();
        orangeRadianPath = new Path();
        // Renders this view through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        outCirclePaint = new Paint();
        outCirclePaint.setColor(outCircleColor);
        outCirclePaint.setStyle(Paint.Style.FILL);

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(innerCircleColor);
        innerCirclePaint.setStyle(Paint.Style.FILL);

        radianPaint = new Paint();

        //白色辐射
        whiteRadianPaint = new Paint();
        whiteRadianPaint.setColor(Color.WHITE);
        whiteRadianPaint.setStyle(Paint.Style.STROKE);
        whiteRadianPaint.setStrokeWidth(radianWidth);
        //绿色辐射
        greenRadianPaint = new Paint();
        greenRadianPaint.setColor(Color.GREEN);
        greenRadianPaint.setStyle(Paint.Style.STROKE);
        greenRadianPaint.setStrokeWidth(radianWidth);
        //橙色辐射
        orangeRadianPaint = new Paint();
        orangeRadianPaint.setColor(Color.parseColor("#FF8C00"));
        orangeRadianPaint.setStyle(Paint.Style.STROKE);
        orangeRadianPaint.setStrokeWidth(radianWidth);
        //指针
        needlePaint = new Paint();
        needlePaint.setColor(needleRunColor);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(radianWidth * 0.8f);

        //指针尾部三角形
        trianglePaint = new Paint();
        trianglePaint.setColor(needleRunColor);
        trianglePaint.setStyle(Paint.Style.FILL);

        //小圆
        smallCirclePaint = new Paint();
        smallCirclePaint.setColor(Color.parseColor("#c6e9fa"));
        smallCirclePaint.setStyle(Paint.Style.FILL);

        //数值
        valuePaint = new Paint();
        valuePaint.setColor(Color.BLACK);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(3);
        valuePaint.setTextSize(50);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        //数值矩形
        whiteRoundRectanglePaint = new Paint();
        whiteRoundRectanglePaint.setStyle(Paint.Style.FILL);
        whiteRoundRectanglePaint.setColor(Color.WHITE);

        //数值矩形外层边框
        outRoundRectanglePaint = new Paint();
        outRoundRectanglePaint.setStyle(Paint.Style.FILL);
        outRoundRectanglePaint.setColor(Color.parseColor("#85a9be"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取View的宽和高
        width = getWidth();
        height = getHeight();

        //计算圆心坐标
        int halfWidth = width / 2;
        // The center comes from the width alone, so the discs sit at (w/2, w/2) with radius w/2.
        int halfHeight = halfWidth;

        // The outer ring is light blue in the empty state and dark green once a value is shown.
        if (angle == -90) {
            outCirclePaint.setColor(Color.parseColor("#85a9be"));
        } else {
            outCirclePaint.setColor(needleRunColor);
        }
        //外圆
        canvas.drawCircle(halfWidth, halfHeight, halfWidth, outCirclePaint);
        //内圆
        this.twoCircleMargin = dip2px((int) (width * 0.0107));
        // The margin is width*0.0107 truncated to whole dp, then converted: a 1000 px wide view
        // gives 10 dp, which is 20 px at density 2.
        canvas.drawCircle(halfWidth, halfHeight, halfWidth - twoCircleMargin, innerCirclePaint);
        radianToTop = dip2px((int) (width * 0.016));//辐射圆弧距离顶部的距离
        path.reset();
        rect.setEmpty();
        // The arc box takes its bottom from the height, so the arc is circular only when the view
        // is square.
        rect.set(twoCircleMargin + radianToTop,
               twoCircleMargin + radianToTop,
                width - twoCircleMargin - radianToTop,
                height - twoCircleMargin - radianToTop);

        // Android angles run clockwise from 3 o'clock, so 210° to 330° is the upper 120° centered
        // on 12 o'clock; forceMoveTo starts a fresh contour.
        path.arcTo(rect, 210, 120, true);
        pathMeasure.setPath(path, false);
        // Splitting by length gives three 40° bands that line up with the 40° angle bands in
        // setValue.
        float len = pathMeasure.getLength() / 3;
        whiteRadianPath.reset();
        greenRadianPath.reset();
        orangeRadianPath.reset();
        //得到圆弧第一等分
        pathMeasure.getSegment(0, len, whiteRadianPath, true);
        //得到圆弧第二等分
        pathMeasure.getSegment(1 * len, len * 2, greenRadianPath, true);
        //得到圆弧第三等分
        pathMeasure.getSegment(len * 2, len * 3, orangeRadianPath, true);
     
        // The stroke width is also tied to the width: width*0.0227 dp, so a 1000 px view gets 22
        // dp.
        radianWidth = dip2px((int) (width * 0.0227f));
       
        whiteRadianPaint.setStrokeWidth(radianWidth);
        greenRadianPaint.setStrokeWidth(radianWidth);
        orangeRadianPaint.setStrokeWidth(radianWidth);
        //绘制3个等分圆弧
        canvas.drawPath(whiteRadianPath, whiteRadianPaint);
        canvas.drawPath(greenRadianPath, greenRadianPaint);
        canvas.drawPath(orangeRadianPath, orangeRadianPaint);
        //绘制背景矩形
        int margin = dip2px(3);
        // The box spans 0.6 to 1.4 half widths across and 1.2 to 1.6 down; a 400 px view gets x
        // 120–280 and y 240–320, with the text baseline at 300.
        float leftRectF = halfWidth * 0.6f;
        float rightRectF = halfWidth + 0.4f * halfWidth;
        float startRectF = halfHeight + 0.2f * halfHeight;
        float endRect = leftRectF + halfHeight;
        canvas.drawRoundRect(leftRectF, startRectF, rightRectF, endRect, 30, 30, outRoundRectanglePaint);
        // The white fill is inset by 3 dp with a smaller corner radius, which leaves a 3 dp border
        // of the outer paint.
        canvas.drawRoundRect(leftRectF + margin, startRectF + margin, rightRectF - margin, endRect - margin, 20, 20, whiteRoundRectanglePaint);
        //绘制数值

        if (angle == -90) {
            this.valuePaint.setColor(this.needleDefaultColor);
            canvas.drawText("- -", halfWidth, halfWidth + halfWidth * 0.5f, this.valuePaint);
        } else {
            this.valuePaint.setColor(Color.BLACK);
            // Truncates toward zero to one decimal: "3.47" becomes 34, then 3.4. Text that does
            // not parse as a float throws NumberFormatException here.
            canvas.drawText("" + (int) (Float.valueOf(text.toString()) * 10) * 1.0f / 10, halfWidth, halfWidth + halfWidth * 0.5f, this.valuePaint);
        }


        //指针颜色
        if (angle == -90) {
            needlePaint.setColor(needleDefaultColor);
            trianglePaint.setColor(needleDefaultColor);
        } else {
            needlePaint.setColor(needleRunColor);
            trianglePaint.setColor(needleRunColor);
        }
        //绘制指针尾部线段
        //辐射圆弧的白色圆弧和外圆的距离
        int space = twoCircleMargin + radianToTop + radianWidth / 5;
        double len2 = halfWidth - space;//90°角时的长度
        //求二点坐标
        double norStartX = halfWidth;
        double norStartY = halfHeight;

        // cos 90° is effectively 0 and sin 90° is 1, so the tip lies straight above the center at
        // len2 and the shaft ends at 75% of that; the rotation below aims the needle.
        double tipX = norStartX - len2 * Math.cos(Math.toRadians(90));
        double tipY = norStartY - len2 * Math.sin(Math.toRadians(90));

        double lineEndX = norStartX - len2 * Math.cos((Math.toRadians(90))) * 0.75;
        double lineEndY = norStartY - len2 * Math.sin(Math.toRadians(90)) * (0.75);

        path2.reset();
        path2.moveTo(halfWidth, halfWidth);
        path2.lineTo((float) lineEndX, (float) lineEndY);
        path.close();
        // The rotation is never undone, so everything drawn after it turns with the needle; the
        // center circles are unchanged because they sit on the pivot.
        canvas.rotate(angle, halfWidth, halfWidth);
        needlePaint.setStrokeWidth(radianWidth * 0.8f);
        canvas.drawPath(path2, needlePaint);
        //绘制指针尾部三角形
        path3.reset();
        // The head covers the last quarter of the length. Half its base is that height times tan
        // 30°, which gives an equilateral triangle with its apex at the tip.
        len2 = len2 * 0.25;
        //二个点的坐标值
        float startX1 = (float) (norStartX - len2 * Math.tan(Math.toRadians(30)));
        float startY1 = (float) lineEndY;
        float endX1 = (float) (norStartX + len2 * Math.tan(Math.toRadians(30)));
        float endY1 = startY1;
        path3.moveTo((float) tipX, (float) tipY);
        path3.lineTo(startX1, startY1);
        path3.lineTo(endX1, endY1);
        path3.close();
        canvas.drawPath(path3, trianglePaint);

        //源内圆
        canvas.drawCircle(halfWidth, halfHeight, radianWidth * 0.7f, trianglePaint);

        // The light inner dot appears only when a value is shown, which leaves a solid hub in the
        // empty state.
        if (angle != -90) {
            //小圆
            canvas.drawCircle(halfWidth, halfHeight, radianWidth * 0.3f, smallCirclePaint);
        }

    }

    private int dip2px(int dip) {
        // Rounds to nearest by adding 0.5 before truncating: 17 dp at density 1.5 is 25.5 + 0.5 =
        // 26 px. A field initializer calls this, and it runs after the super constructor has set
        // the context.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    public void reset() {
        // Cancelling first keeps a running animation from overwriting the -90 marker on its next
        // frame.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Clearing curValue together with the -90 marker lets a later setValue(0) still start a
        // sweep.
        this.angle = -90;
        this.curValue = 0;
        invalidate();
    }
}
