/*
 * Shows one whole list of entries at a time on an MPAndroidChart LineChart, with x fixed to
 * 0..1875. The constructor styles the axes and attaches a LineData built on lineList. showData
 * replaces the contents with a single new data set made from the caller's list, sets the data
 * again and redraws. setYRange replaces the default ±96 y range.
 */
package com.dalredex.healtindex.ui;

import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class TopLineChart {
    public static final String TAG = "EEGLineChart";
    //最大数据点
    private int maxCount = 1875;
    private LineChart mView;
    //Y轴
    private YAxis leftYAxis;
    //X轴
    private XAxis xAxis;
    //最后要添加的list
    private List<ILineDataSet> lineList;
    //数据集体
    private LineData lineData;

    public TopLineChart(LineChart view) {
        mView = view;
        init();
    }

    /**
     * Takes max first, then min; both are written to the debug log.
     */
    public void setYRange(float max, float min) {
        leftYAxis.setAxisMinimum(min);
        leftYAxis.setAxisMaximum(max);
        Log.d("sadadad", "max=" + max);
        Log.d("sadadad", "min=" + min);
    }

    private void init() {
        // Unlike the waveform chart, touch scaling stays on here.
        mView.setScaleEnabled(true);
        mView.setViewPortOffsets(10f, 0, 10f, 0);
        lineList = new ArrayList<>();
        lineData = new LineData(lineList);
        xAxis = mView.getXAxis();
        // Passing true forces exactly 16 evenly spaced labels, so over 0..1875 they fall 125
        // apart.
        xAxis.setLabelCount(16, true);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(maxCount);
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.BLUE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        leftYAxis = mView.getAxisLeft();
        YAxis rightYAxis = mView.getAxisRight();
        leftYAxis.setTextSize(3f);
        leftYAxis.setTextColor(Color.BLACK);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        // Prints the raw float by string concatenation, e.g. 12.5 becomes "12.5" and 10 becomes
        // "10.0".
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value + "";
            }
        });
        rightYAxis.setDrawGridLines(false);
        leftYAxis.setAxisLineColor(Color.BLACK);
        leftYAxis.setGridColor(Color.BLACK);
        rightYAxis.setEnabled(false);
        leftYAxis.setAxisMinimum(-96f);
        leftYAxis.setAxisMaximum(+96f);
        mView.getDescription().setEnabled(false);
        mView.getLegend().setEnabled(false);
        mView.setData(lineData);
    }

    private LineDataSet getTopLine(List<Entry> pointValues) {
        LineDataSet lineDataSet = new LineDataSet(pointValues, "Top");
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setHighLightColor(Color.GRAY);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(10f);
        return lineDataSet;
    }

    /**
     * Clears earlier sets so only this list is drawn, then sets lineData again so the chart
     * recalculates before the redraw.
     */
    public void showData(List<Entry> list) {
        lineList.clear();
        LineDataSet set=getTopLine(list);
        lineList.add(set);
        mView.setData(lineData);
        show();
    }

    public void show() {
        mView.invalidate();
    }
}
