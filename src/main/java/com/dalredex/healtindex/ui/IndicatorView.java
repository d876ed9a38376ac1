/*
 * Draws a gauge: a 120 degree arc cut into five equal coloured bands, a note and a value text
 * beside a rounded box, and a needle turned by the field angle. setValue clamps its input to
 * min..max, maps it to an angle between -60 and 60, and animates angle there from its current
 * value, redrawing on each frame. onDraw treats angle -90 as a resting pose, with grey colours and
 * "- -" in place of the text, and reset returns to it. setMORadianRangeWeight switches setValue to
 * a per-band mapping and must come before setValue in that mode. onDraw recomputes margins and
 * stroke widths from the width on every pass, replacing what setRadianWidth and setCirclesMargin
 * stored.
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

public class IndicatorView extends View {
    private final String TAG = IndicatorView.class.getSimpleName();
    private Paint innerCirclePaint, outCirclePaint, radianPaint, whiteRadianPaint,
            blueRadianPaint, greenRadianPaint, valuePaint, outRoundRectanglePaint,
            yellowRadianPaint, orangeRadianPaint, textPaint, whiteRoundRectanglePaint;
    private int outCircleColor = Color.parseColor("#364d66");
    private int innerCircleColor = Color.parseColor("#c6e9fa");
    private RectF rect;
    /**
     * Band stroke width in pixels; field initialisers run after the View constructor, so dip2px
     * can already read the context's density here.
     */
    private int radianWidth = dip2px(17);
    private Path whiteRadianPath, blueRadianPath, greenRadianPath, path, path2, path3, yellowRadianPath, orangeRadianPath;
    private PathMeasure pathMeasure;

    private ValueAnimator valueAnimator;
    private int width, height;
    private int twoCircleMargin;
    private int radianToTop;
    /**
     * Needle rotation in degrees, 0 pointing straight up and positive turning clockwise; -90 is
     * the resting pose that onDraw, setValue and reset all test for.
     */
    private float angle = -90f;
    /**
     * Each array holds a [from, to) pair of fractions of max - min, one per band, filled by
     * setMORadianRangeWeight and read only when isMOSetAngle is true.
     */
    private float[] whiteRadianValueRange, blueRadianValueRange, greenRadianValueRange, yellowRadianValueRange, orangeRadianValueRange;
    private Paint smallCirclePaint, needlePaint, trianglePaint;
    private StringBuilder text;
    private String note = "";
    /**
     * curValue keeps the last clamped value so a repeated setValue can be skipped; the default
     * range is 0 to 100.
     */
    private int curValue, max = 100, min = 0;
    private int needleDefaultColor = Color.parseColor("#8ba193");
    private int needleRunColor = Color.parseColor("#4b5d52");
    /**
     * Set once setMORadianRangeWeight has run; picks the banded mapping in setValue.
     */
    private boolean isMOSetAngle;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRadianWidth(int dpValue) {
        radianWidth = dip2px(dpValue);
    }

    public void setBackgroundBorderColor(int color) {
        outCirclePaint.setColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        innerCirclePaint.setColor(color);
    }

    public void setCirclesMargin(int dpValue) {
        twoCircleMargin = dip2px(dpValue);
    }

    /**
     * Reuses the same builder; onDraw shows this text only while the needle is away from the
     * resting pose.
     */
    public void setText(String text) {
        this.text.delete(0, this.text.length());
        this.text.append(text);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    /**
     * max comes first; max must exceed min, since setValue divides by max - min.
     */
    public void setRange(int max, int min) {
        this.max = max;
        this.min = min;
    }

    public void setValue(int value) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        // A repeated value starts no animation, unless the view is at rest (fresh or reset), where
        // 0 is a value to show too.
        if (curValue == value && angle != -90) {
            return;
        }
        curValue = value;
        // The needle measures the value from min.
        value -= min;
        float startAngle = angle;
        if (!isMOSetAngle) {
            // Linear mapping over the arc, 1.2 degrees per unit for 0..100: value 50 gives -60 +
            // 50 * 1.2 = 0, straight up.
            angle = -60 + value * (120f / (max - min));
        } else {
            // each of the five colour bands covers 24 degrees of the 120 degree arc
            float percent = value * 1.0f / (max - min);
            float extra = 0;
            // Example with white 0..0.2 over 0..100: value 10 gives percent 0.1, onePercent 24 /
            // 20 = 1.2, extra 12, angle -48.
            if (whiteRadianValueRange[0] <= percent && percent < whiteRadianValueRange[1]) {
                float onePercent = 24f / (whiteRadianValueRange[1] * (max - min) - whiteRadianValueRange[0] * (max - min));
                extra = (value) * onePercent;
            } else if (blueRadianValueRange[0] <= percent && percent < blueRadianValueRange[1]) {
                float onePercent = 24f / (blueRadianValueRange[1] * (max - min) - blueRadianValueRange[0] * (max - min));
                // Blue 0.2..0.4 with value 30: onePercent 1.2, extra 24 + (30 - 20) * 1.2 = 36,
                // angle -24.
                extra = 24f + (value - blueRadianValueRange[0] * (max - min)) * onePercent;
            } else if (greenRadianValueRange[0] <= percent && percent < greenRadianValueRange[1]) {
                float onePercent = 24f / (greenRadianValueRange[1] * (max - min) - greenRadianValueRange[0] * (max - min));
                extra = 48f + (value - greenRadianValueRange[0] * (max - min)) * onePercent;
            } else if (yellowRadianValueRange[0] <= percent && percent < yellowRadianValueRange[1]) {
                float onePercent = 24f / (yellowRadianValueRange[1] * (max - min) - yellowRadianValueRange[0] * (max - min));
                extra = 72f + (value - yellowRadianValueRange[0] * (max - min)) * onePercent;
            } else {
                float onePercent = 24f / (orangeRadianValueRange[1] * (max - min) - orangeRadianValueRange[0] * (max - min));
                extra = 96f + (value - orangeRadianValueRange[0] * (max - min)) * onePercent;
            }
            angle = -60 + extra;
        }
        if (valueAnimator != null) {
            // startAngle was read before angle changed, so the new animation starts wherever the
            // cancelled one left the needle.
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(startAngle, angle);
        float differenceAngle = Math.abs(startAngle - angle);
        // About 5.83 ms per degree: the full 120 degree sweep takes 700 ms, and rising from rest
        // at -90 to 60 takes 875 ms.
        long time = (long) (differenceAngle * 5.8333335f);
        valueAnimator.setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame overwrites angle, which onDraw reads for both the rotation and the
                // resting-pose checks.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * The bands stay five equal 24 degree slices on screen; these weights only change how values
     * map onto them.
     */
    public void setMORadianRangeWeight(float whiteFrom, float whiteTo, float blueFrom, float blueTo, float greenFrom,
            float greenTo, float yellowFrom, float yellowTo, float orangeFrom, float orangeTo) {
        whiteRadianValueRange = new float[]{whiteFrom, whiteTo};
        blueRadianValueRange = new float[]{blueFrom, blueTo};
        greenRadianValueRange = new float[]{greenFrom, greenTo};
        yellowRadianValueRange = new float[]{yellowFrom, yellowTo};
        orangeRadianValueRange = new float[]{orangeFrom, orangeTo};
        isMOSetAngle = true;
    }

    /**
     * Creates every path and paint once; onDraw only resets and refills them, so no objects are
     * allocated per frame.
     */
    private void init() {
        path = new Path();
        rect = new RectF();
        pathMeasure = new PathMeasure();
        text = new StringBuilder();
        path2 = new Path();
        path3 = new Path();
        whiteRadianPath = new Path();
        blueRadianPath = new Path();
        greenRadianPath = new Path();
        yellowRadianPath = new Path();
        orangeRadianPath = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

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
        // Needle stroke is 0.8 of the band width; onDraw sets it again after recomputing
        // radianWidth.
        needlePaint.setStrokeWidth(radianWidth * 0.8f);

        trianglePaint = new Paint();
        trianglePaint.setColor(needleRunColor);
        trianglePaint.setStyle(Paint.Style.FILL);


        smallCirclePaint = new Paint();
        smallCirclePaint.setColor(Color.parseColor("#c6e9fa"));
        smallCirclePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(90);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        valuePaint = new Paint();
        valuePaint.setColor(Color.BLACK);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(3);
        valuePaint.setTextSize(90);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);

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
        width = getWidth();
        height = getHeight();
        // r serves as both centre coordinate and radius, so the dial fills a width-sized square
        // from the top-left corner.
        int r = width / 2;
        if (angle == -90) {
            outCirclePaint.setColor(Color.parseColor("#85a9be"));
        } else {
            outCirclePaint.setColor(needleRunColor);
        }
        canvas.drawCircle(r, r, r, outCirclePaint);
        // Margins scale with width: width 1000 at density 2 gives (int) 10.7 = 10 dp, so 20 px.
        twoCircleMargin = dip2px((int) (width * 0.0107));
        canvas.drawCircle(r, r, r - twoCircleMargin, innerCirclePaint);
        radianToTop = dip2px((int) (width * 0.016));
        path.reset();
        rect.setEmpty();
        // The arc's bounding box uses the height, so in a view that is not square the arc becomes
        // an oval while the circles stay round.
        rect.set(twoCircleMargin + radianToTop, twoCircleMargin + radianToTop, width - twoCircleMargin - radianToTop, height - twoCircleMargin - radianToTop);
        // A start of 210 and sweep of 120 give an arc centred on the top, matching the needle's
        // -60 to 60 rotation.
        path.arcTo(rect, 210, 120, true);
        pathMeasure.setPath(path, false);
        // Splits the arc into five equal lengths; each getSegment call starts with a move, so each
        // band is its own subpath.
        float lengthPer = pathMeasure.getLength() / 5F;
        whiteRadianPath.reset();
        blueRadianPath.reset();
        greenRadianPath.reset();
        yellowRadianPath.reset();
        orangeRadianPath.reset();
        pathMeasure.getSegment(0, lengthPer, whiteRadianPath, true);
        pathMeasure.getSegment(lengthPer, lengthPer * 2, blueRadianPath, true);
        pathMeasure.getSegment(lengthPer * 2, lengthPer * 3, greenRadianPath, true);
        pathMeasure.getSegment(lengthPer * 3, lengthPer * 4, yellowRadianPath, true);
        pathMeasure.getSegment(lengthPer * 4, lengthPer * 5, orangeRadianPath, true);

        // Width 1000 at density 2 gives (int) 22.7 = 22 dp, so a 44 px band.
        radianWidth = dip2px((int) (width * 0.0227f));
        whiteRadianPaint.setStrokeWidth(radianWidth);
        blueRadianPaint.setStrokeWidth(radianWidth);
        greenRadianPaint.setStrokeWidth(radianWidth);
        yellowRadianPaint.setStrokeWidth(radianWidth);
        orangeRadianPaint.setStrokeWidth(radianWidth);
        canvas.drawPath(whiteRadianPath, whiteRadianPaint);
        canvas.drawPath(blueRadianPath, blueRadianPaint);
        canvas.drawPath(greenRadianPath, greenRadianPaint);
        canvas.drawPath(yellowRadianPath, yellowRadianPaint);
        canvas.drawPath(orangeRadianPath, orangeRadianPaint);

        if (angle == -90) {
            textPaint.setColor(needleDefaultColor);
        } else {
            textPaint.setColor(Color.BLACK);
        }

        int margin = dip2px(3);
        // Outer box spans 1.1r to 1.7r across and 1.15r to 1.45r down; the white box inset by
        // margin leaves a coloured border.
        canvas.drawRoundRect(r * 1.1f, r + 0.15f * r, r + r * 0.7f, r + 0.45f * r, 50, 50, outRoundRectanglePaint);
        canvas.drawRoundRect(r * 1.1f + margin, r + 0.15f * r + margin, r + r * 0.7f - margin, r + 0.45f * r - margin, 40, 40, whiteRoundRectanglePaint);
        canvas.drawText(note, r - r * 0.4f, r + r * 0.4f, textPaint);

        if (angle == -90) {
            valuePaint.setColor(needleDefaultColor);
            canvas.drawText("- -", r * 1.4f, r * 1.4f, valuePaint);
        } else {
            valuePaint.setColor(Color.BLACK);
            canvas.drawText(text.toString(), r * 1.4f, r * 1.4f, valuePaint);
        }

        if (angle == -90) {
            needlePaint.setColor(needleDefaultColor);
            trianglePaint.setColor(needleDefaultColor);
        } else {
            needlePaint.setColor(needleRunColor);
            trianglePaint.setColor(needleRunColor);
        }
        // Needle length runs from the centre to just inside the arc: r minus both margins and a
        // fifth of the band width.
        int realLength = r - (twoCircleMargin + radianToTop + (radianWidth / 5));
        double triA = realLength * 0.25;
        // cos 90 degrees is about 0, so the tip sits straight above the centre at distance
        // realLength; the shaft ends at 0.75 of that length.
        double ax = r - Math.cos(Math.toRadians(90)) * realLength;
        double ay = r - Math.sin(Math.toRadians(90)) * realLength;

        double bx = r - Math.cos(Math.toRadians(90)) * realLength * 0.75;
        double by = r - Math.sin(Math.toRadians(90)) * realLength * 0.75;

        path2.reset();
        path2.moveTo(r, r);
        path2.lineTo((float) bx, (float) by);
        path.close();

        // Everything drawn from here on is rotated about the centre, so the needle is drawn
        // upright and only needle parts follow.
        canvas.rotate(angle, r, r);
        needlePaint.setStrokeWidth(radianWidth * 0.8f);
        canvas.drawPath(path2, needlePaint);

        // With a half-angle of 30 degrees and height triA, the tip and these two base corners form
        // an equilateral triangle on the outer quarter of the needle.
        double bcx = r - Math.tan(Math.toRadians(30)) * triA;
        double bcy = by;
        double bmx = r + Math.tan(Math.toRadians(30)) * triA;
        double bmy = by;

        path3.reset();
        path3.moveTo((float) ax, (float) ay);
        path3.lineTo((float) bcx, (float) bcy);
        path3.lineTo((float) bmx, (float) bmy);
        path3.close();
        canvas.drawPath(path3, trianglePaint);

        // Hub over the needle's base; the light inner dot appears only when the needle is not
        // resting.
        canvas.drawCircle(r, r, radianWidth * 0.7f, trianglePaint);
        if (angle != -90) {
            canvas.drawCircle(r, r, radianWidth * 0.3f, smallCirclePaint);
        }
    }

    private int dip2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 10 dp at density 2.625 gives 26.75, cast to 26.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * Returns to the resting pose without animation, stopping a running one. The next setValue
     * animates from -90.
     */
    public void reset() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.angle = -90f;
        // Clearing curValue together with angle -90 lets the next setValue animate even for the
        // value shown before.
        this.curValue = 0;
        // Redraws at once in the resting colours with the placeholder text.
        invalidate();
    }

}
