/*
 * Draws a waveform on an MPAndroidChart LineChart, using each sample's index as x and letting the
 * y range follow the data. The constructor styles the axes, wraps an empty point list in a data
 * set and gives the chart a LineData built on lineList. addPoint and setDefault only edit that
 * list and the points, so nothing new appears until update() sets the data again and redraws.
 * zoom() rescales y from the previous grid step, sets microvolt labels and moves the view back to
 * the origin.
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
import java.util.Arrays;
import java.util.List;

public class NorWaveDataLineChart {
    //最大数据点
    private int maxCount = 1000;
    //当前数据点
    private int currentPointCount;
    //最小值、最大值
    double min = 96, max = -96;
    //图表引用
    private LineChart mView;
    //Y轴
    private YAxis leftYAxis;
    //波形数据线
    private LineDataSet ecgLine;
    //0平
    private LineDataSet zeroLine;
    //X轴
    private XAxis xAxis;
    //最后要添加的list
    private List<ILineDataSet> lineList;
    //数据集体
    private LineData lineData;
    //存放所有点
    private List<Entry> mPoint;

    //maxCount: X轴上显示点的数量
    public NorWaveDataLineChart(LineChart mView, int maxCount) {
        this.maxCount = maxCount;
        this.mView = mView;
        // Touch scaling is off, so the only zoom is the one applied in zoom().
        mView.setScaleEnabled(false);
        mView.setViewPortOffsets(10f, 0, 10f, 0);
        lineList = new ArrayList<>();
        // Later methods change the chart's data sets only by editing lineList, so lineData must
        // stay built on this same list.
        lineData = new LineData(lineList);
        mPoint = new ArrayList<>(this.maxCount);
        xAxis = mView.getXAxis();
        xAxis.setLabelCount(25);
        xAxis.setAxisMinimum(0f);
        // The x axis spans 0..maxCount, matching the running index addPoint gives each point, so
        // after a reset the first maxCount samples fill the width.
        xAxis.setAxisMaximum(this.maxCount);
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
        // This starting y range of ±96 is replaced by the observed min and max on the first
        // addPoint.
        leftYAxis.setAxisMinimum(-96f);
        leftYAxis.setAxisMaximum(96f);
        mView.getDescription().setEnabled(false);
        mView.getLegend().setEnabled(false);
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
        mView.setData(lineData);
    }

    /**
     * The Y zoom factor is eight times the grid's millivolt step, e.g. MV_2 gives 16, MV_5 gives
     * 40, MV_50 gives 400 and MV_200 gives 1600.
     */
    private void setZoom(MV gridMv) {
        switch (gridMv) {
            case MV_2:
                mView.zoom(0f, 16f, 0f, 0f);
                break;
            case MV_2P5:
                mView.zoom(0f, 20f, 0f, 0f);
                break;
            case MV_5:
                mView.zoom(0f, 40f, 0f, 0f);
                break;
            case MV_10:
                mView.zoom(0f, 80f, 0f, 0f);
                break;
            case MV_25:
                mView.zoom(0f, 200f, 0f, 0f);
                break;
            case MV_50:
                mView.zoom(0f, 400f, 0f, 0f);
                break;
            case MV_100:
                mView.zoom(0f, 800f, 0f, 0f);
                break;
            case MV_200:
                mView.zoom(0f, 1600f, 0f, 0f);
                break;
        }
    }

    /**
     * Builds a fresh styled set over the given list. addPoint calls it after each batch so the set
     * is rebuilt with the new entries.
     */
    private LineDataSet getEcgLine(List<Entry> pointValues) {
        LineDataSet lineDataSet = new LineDataSet(pointValues, "EEG Line");
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.TRANSPARENT);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * Same styling as the trace but with an empty label; it is used only for the flat baseline in
     * setDefault.
     */
    private LineDataSet getZeroLine(List<Entry> pointValues) {
        LineDataSet lineDataSet = new LineDataSet(pointValues, "");
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.TRANSPARENT);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * Grid step from the previous zoom() call; -1 means no zoom has been applied yet.
     */
    private float gridMv = -1;

    /**
     * Appends each value with x taken from a running counter, so a batch of 3 after 5 earlier
     * points gets x 5, 6 and 7. The points are not drawn until update().
     */
    public void addPoint(Double[] point) {
        for (double po : point) {

            if (po > max) {
                max = po;
            }
            if (po < min) {
                min = po;
            }
            mPoint.add(new Entry(currentPointCount, (float) po));
            currentPointCount++;
        }
        ecgLine = getEcgLine(mPoint);
        // The y range becomes the extremes seen so far, e.g. samples -12 and 30 give an axis from
        // -12 to 30.
        leftYAxis.setAxisMinimum((float) min);
        leftYAxis.setAxisMaximum((float) max);
        lineList.clear();
        lineList.add(ecgLine);


    }

    /**
     * Empties the trace and restarts x at 0, then adds a baseline at y 0 across 0..maxCount. The
     * baseline goes ahead of the trace in lineList so the trace is drawn over it.
     */
    public void setDefault() {
        mPoint.clear();
        currentPointCount = 0;
        ecgLine = getEcgLine(mPoint);
        zeroLine = getZeroLine(Arrays.asList(new Entry(0, 0), new Entry(maxCount, 0)));
        lineList.clear();
        lineList.add(zeroLine);
        lineList.add(ecgLine);


    }

    /**
     * The rescale below uses the previous step, so it must run before gridMv is overwritten. The
     * first call skips it because gridMv is still -1.
     */
    public void zoom(MV m) {

        if (gridMv < 0) {
        } else {
            // Relative y zoom by gridMv/8; with a previous step of 2 that is 1/(8/2) = 0.25.
            mView.zoom(0, 1 / (8 / gridMv), 0f, 0f);
        }
        // Labels show the axis value times 1000 as whole microvolts. The value is rounded to three
        // decimals for MV_200 and two otherwise, then truncated, so 0.25 shows as 250uV either
        // way.
        if (m == MV.MV_200) {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return (int) (Float.parseFloat(String.format(MyApplication.getLocale(), "%.3f", value)) * 1000) + "uV";
                }
            });
        } else {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return (int) (Float.parseFloat(String.format(MyApplication.getLocale(), "%.2f", value)) * 1000) + "uV";
                }
            });
        }
        gridMv = m.getMv();
        setZoom(m);
        // Scrolls back to x 0, y 0 on the left axis after the zoom change.
        mView.moveViewTo(0, 0, YAxis.AxisDependency.LEFT);
    }

    /**
     * Sets lineData again so the chart recalculates from the edited lineList, then redraws. Call
     * this after addPoint or setDefault.
     */
    public void update() {
        mView.setData(lineData);
        show();
    }


    public void show() {
        mView.invalidate();
    }

}
