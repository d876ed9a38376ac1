/*
 * Draws a fixed set of recorded points as a single blue line in a zoomable LineChart. The
 * constructor copies the points, uses the x of the last point as the end of the x axis, and then
 * configures the chart. Callers may replace the default y range with setYRange and call show to
 * redraw.
 */
package com.dalredex.healtindex.ui;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalredex.healtindex.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DialogLineChart {

    public static final String TAG = "EEGLineChart";

    private LineChart mView;
    private LineData lineData;
    private LineDataSet ecgLine;
    private List<ILineDataSet> lineList;
    private int maxCount;
    private XAxis xAxis;
    private YAxis leftYAxis;
    /**
     * This is a separate list from the caller's, so adding to or removing from the caller's list
     * later does not change the line.
     */
    private List<Entry> mPoint = new ArrayList<>();

    public DialogLineChart(LineChart view, List<Entry> point) {

        mPoint.addAll(point);
        mView = view;
        // The points must not be empty, because get(size - 1) throws on an empty list. The last
        // point's x is taken as the end of the axis, so points are expected in rising x order; for
        // example, a last x of 749.0 gives an axis from 0 to 749.
        Entry entry = mPoint.get(mPoint.size() - 1);
        maxCount = (int) entry.getX();
        init();

    }

    /**
     * Replaces the default -96 to 96 range set in init; the change appears after the next show().
     */
    public void setYRange(float max, float min) {

        leftYAxis.setAxisMaximum(max);
        leftYAxis.setAxisMinimum(min);

    }

    /**
     * Must run after mPoint and maxCount are set, because the x axis end and the data set are
     * built from them.
     */
    private void init() {

        mView.setScaleEnabled(true);
        mView.setViewPortOffsets(10, 0, 10, 0);


        lineList = new ArrayList<>();
        lineData = new LineData(lineList);


        xAxis = mView.getXAxis();
        MyMarker mv = new MyMarker(MyApplication.getContext());
        mView.setMarker(mv);
        xAxis.setLabelCount(16, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(maxCount);
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.BLUE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels are hidden by formatting every value as an empty string, while the 16 evenly
        // spaced label positions are still forced.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        xAxis.setTextColor(Color.BLACK);


        leftYAxis = mView.getAxisLeft();
        YAxis rightYAxis = mView.getAxisRight();

        leftYAxis.setLabelCount(24, false);
        leftYAxis.setTextSize(3);
        //y轴开始颜色
        leftYAxis.setTextColor(Color.WHITE);

        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        rightYAxis.setDrawGridLines(false);
        leftYAxis.setAxisLineColor(Color.BLUE);
        //方格的颜色
        leftYAxis.setGridColor(Color.BLACK);

        //取消Y轴右边数值
        rightYAxis.setEnabled(false);

        // This range applies until setYRange is called.
        leftYAxis.setAxisMinimum(-96f);
        leftYAxis.setAxisMaximum(96f);

        mView.getDescription().setEnabled(false);
        mView.getLegend().setEnabled(false);


        // The line is placed in lineList, the same list lineData was built on, before lineData is
        // handed to the chart.
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
        mView.setData(lineData);

    }

    /**
     * Styles the points as a straight-segment line with no circles, no value labels and a
     * transparent highlight.
     */
    private LineDataSet getEcgLine(List<Entry> pointValues) {

        LineDataSet lineDataSet = new LineDataSet(pointValues, "EEG Line");

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(2);

        //曲线颜色
        lineDataSet.setColor(Color.BLUE);

        lineDataSet.setDrawCircles(false);

        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        //设置点击时十字交叉线颜色
        lineDataSet.setHighLightColor(Color.TRANSPARENT);

        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Only schedules a redraw; it changes no data.
     */
    public void show() {
        mView.invalidate();
    }
}
