/*
 * Wraps a chart-library LineChart that plots a growing sequence of values as a white cubic line,
 * with the y axis fitted to the values seen so far. The constructor fixes the x axis to
 * 0..limitCount and installs an empty data set over the mPoint list. addPoint appends values at x
 * positions equal to a running count, updates min and max, and swaps a rebuilt data set into
 * lineList. It does not redraw, so callers follow it with show.
 */
package com.dalredex.healtindex.ui;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class HRDataLineChart {

    private LineData lineData;
    private LineChart mView;
    private LineDataSet ecgLine;
    private XAxis xAxis;
    private YAxis leftYAxis;
    private List<ILineDataSet> lineList;
    /**
     * Holds every point ever added; limitCount only sizes its initial capacity, and nothing
     * removes entries.
     */
    private List<Entry> mPoint;
    /**
     * The axis before any point; the first point replaces both, so a first point of 20 gives min
     * and max 20.
     */
    private float min = 10;
    private float max = -10;
    /**
     * This is both the x value of the next entry and the number of points added so far; zero means
     * min and max have not yet been taken from data.
     */
    private int currentPointCount;

    public HRDataLineChart(LineChart view, int limitCount) {
        mView = view;
        mView.setScaleEnabled(false);
        mView.setViewPortOffsets(10, 0, 10, 0);
        lineList = new ArrayList<>();
        lineData = new LineData(lineList);
        mPoint = new ArrayList<>(limitCount);
        xAxis = mView.getXAxis();
        xAxis.setLabelCount(25);
        xAxis.setAxisMinimum(0f);
        // The x range stays fixed at 0..limitCount; addPoint never changes it.
        xAxis.setAxisMaximum(limitCount);
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        leftYAxis = mView.getAxisLeft();
        YAxis rightYAxis = mView.getAxisRight();
        leftYAxis.setLabelCount(24, false);
        leftYAxis.setTextSize(3f);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        rightYAxis.setDrawGridLines(false);
        leftYAxis.setGridColor(Color.BLACK);
        rightYAxis.setEnabled(false);
        // The y range starts at 0..2 and is replaced by the data's range on the first addPoint
        // call.
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setAxisMaximum(2f);
        mView.getDescription().setEnabled(false);
        mView.getLegend().setEnabled(false);
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
        mView.setData(lineData);

    }

    /**
     * Style for the line: no circles, no value labels, and a transparent highlight. The label is
     * never seen, because the legend is disabled.
     */
    private LineDataSet getEcgLine(List<Entry> mPoint) {
        LineDataSet lineDataSet = new LineDataSet(mPoint, "EEG Line");
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.TRANSPARENT);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * Each value becomes one entry. For example, on an empty chart, {0.5, 1.2, 0.8} gives entries
     * at x 0, 1 and 2 with min 0.5 and max 1.2, so the y axis becomes 0.5..1.2. A null array or
     * null element throws during the loop's unboxing. An empty array adds nothing but still sets
     * the axis to the stored min and max.
     */
    public void addPoint(Double[] value) {
        for (double data : value) {
            if (currentPointCount == 0) {
                // Without this reset, a first value outside -10..10 would leave one bound at its
                // starting value.
                min = max = (float) data;
            }
            mPoint.add(new Entry(currentPointCount, (float) data));
            currentPointCount++;
            if (data > max) {
                max = (float) data;
            }
            if (data < min) {
                min = (float) data;
            }

        }
        leftYAxis.setAxisMinimum(min);
        leftYAxis.setAxisMaximum(max);
        // The new data set wraps the same mPoint list and is placed into lineList, the list
        // lineData was built from, so setData is not called again.
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
    }

    /**
     * Redraws the chart with the current data; like any View.invalidate call, it belongs on the UI
     * thread.
     */
    public void show() {
        mView.invalidate();
    }


}
