// Stand-in for MPAndroidChart's LineChart: a View drawing each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Inside the view-port offsets, x maps the x axis' minimum..maximum (divided by the horizontal
 * zoom) from the left edge, and y maps the left axis' range divided by the vertical zoom around the
 * vertical centre. moveViewTo() sets the x at the left edge and the y at the centre; until then the
 * left edge is the x axis' minimum and the centre the middle of the left axis. No labels, legend,
 * description, highlight or marker are drawn, and there are no touch gestures.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private LineData data;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float viewLeftX = Float.NaN;
    private float viewCenterY = Float.NaN;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Keeps the data; the next invalidate() draws it. */
    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /** The stand-in shows no marker and has no touch gestures: these three only accept the call. */
    public void setMarker(MarkerView marker) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    /** Pixel margins between the view's edges and the plotted area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /**
     * Multiplies the zooms: a factor of 0 leaves that direction as it is. The stand-in does not
     * zoom about (x, y); moveViewTo() places the view.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (scaleX != 0) {
            zoomX *= scaleX;
        }
        if (scaleY != 0) {
            zoomY *= scaleY;
        }
    }

    /** The vertical zoom, 1 until zoom() changes it. */
    public float getZoomY() {
        return zoomY;
    }

    /** Puts xValue at the left edge and yValue at the vertical centre. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewLeftX = xValue;
        viewCenterY = yValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = offsetLeft;
        float top = offsetTop;
        float width = getWidth() - offsetRight - left;
        float height = getHeight() - offsetBottom - top;
        float xRange = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / zoomX;
        float yRange = (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) / zoomY;
        if (data == null || width <= 0 || height <= 0 || !(xRange > 0) || !(yRange > 0)) {
            return;
        }
        float x0 = Float.isNaN(viewLeftX) ? xAxis.getAxisMinimum() : viewLeftX;
        float yMid = Float.isNaN(viewCenterY)
                ? (axisLeft.getAxisMinimum() + axisLeft.getAxisMaximum()) / 2 : viewCenterY;
        float yLow = yMid - yRange / 2;
        float density = getResources().getDisplayMetrics().density;

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (ILineDataSet set : data.getDataSets()) {
            if (set == null || set.getEntryCount() == 0) {
                continue;
            }
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - x0) / xRange * width;
                float py = top + height - (e.getY() - yLow) / yRange * height;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }
}
