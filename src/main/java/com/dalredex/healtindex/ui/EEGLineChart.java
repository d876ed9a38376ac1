/*
 * Plots a live stream of samples in a scrolling window of maxCount points and marks peaks found in
 * the wave. addPoint appends each sample to mPoint; once the window is full, it drops the oldest
 * sample and shifts every x down by one. For each sample, addSlope records a five-point slope.
 * After initThresholdValue derives starting thresholds from two seconds of slopes, catchBreath
 * looks for a rising slope followed within 12 samples by a falling one, and marks the highest
 * point between them. The detection state lives in shared fields that setDefault and clearLine
 * reset. addPoint only rebuilds the line; update hands it to the chart and redraws.
 */
package com.dalredex.healtindex.ui;

import android.graphics.Color;
import android.os.Handler;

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
import java.util.Iterator;
import java.util.List;

public class EEGLineChart {

    public static final String TAG = "EEGLineChart";

    private LineChart mView;
    private LineData lineData;
    private LineDataSet ecgLine;
    private LineDataSet zeroLine;

    /**
     * Step value from the last zoom call; -1 means no zoom has run yet, so the first call skips
     * the rescale.
     */
    private float gridMv = -1;

    private YAxis leftYAxis;

    private List<ILineDataSet> lineList;

    private List<Entry> mPoint;

    /**
     * Window width in samples, 500 unless setXMaxCount changes it; it also sets the cap on the
     * slope list.
     */
    private int maxCount = 500;
    /**
     * Counts samples until the window fills, then is held so that each new sample lands at x =
     * maxCount - 1.
     */
    private int currentPointCount;

    private XAxis xAxis;

    /**
     * Set by initThresholdValue and cleared by setDefault; the delayed threshold task does nothing
     * if this is false when it runs.
     */
    private boolean isConnect = false;

    /**
     * Peak markers whose x is an index into mPoint; they are shifted left along with the wave
     * while it scrolls.
     */
    private List<Entry> breathLineList = new ArrayList<>();

    /**
     * Slope values keyed by the x of their centre point, shifted whenever the oldest slope is
     * dropped.
     */
    private List<Entry> slopeLineList = new ArrayList<>();

    /**
     * Largest rising slope and smallest falling slope of the pair catchBreath is tracking, with
     * their slope-list indices; reset to 0 and -1 after each pair ends.
     */
    private double max = 0;
    private double min = 0;
    private int maxIndex = -1;
    private int minIndex = -1;
    /**
     * True once a positive slope has started a candidate pair.
     */
    boolean isCatch = false;

    /**
     * True once the window is full, after which each new sample shifts every point left by one.
     */
    boolean isWaveLineMove = false;

    /**
     * One value per sample from the third on; while the window fills, index i (for i of 2 or more)
     * is the slope centred on point i, and the list is capped at maxCount - 4 values.
     */
    private List<Double> slope = new ArrayList<>();

    /**
     * True once starting thresholds exist; only then does addPoint run peak detection.
     */
    private boolean isStep3 = false;

    /**
     * When false, addPoint ignores incoming samples.
     */
    private boolean isControlEnable = true;

    /**
     * A peak is accepted only if the slope span max - min exceeds ampth, stays below 16 times
     * ampth, and the fall goes below minth.
     */
    private double ampth;
    private double minth;

    public EEGLineChart(LineChart view) {

        mView = view;

        init();

    }

    /**
     * Changes the window width and the x axis end; points and slopes already held are not trimmed
     * to the new size.
     */
    public void setXMaxCount(int xMaxCount) {

        maxCount = xMaxCount;
        xAxis.setAxisMaximum(maxCount);


    }

    /**
     * Sets a range symmetric about zero; for example, 50 gives -50 to 50.
     */
    public void setYMax(double max) {
        leftYAxis.setAxisMinimum((float) -max);
        leftYAxis.setAxisMaximum((float) max);


    }

    /**
     * Runs once from the constructor; lineList and mPoint must exist before the data set is built
     * on them.
     */
    private void init() {

        mView.setScaleEnabled(false);
        mView.setViewPortOffsets(10, 0, 10, 0);


        lineList = new ArrayList<>();
        lineData = new LineData(lineList);


        mPoint = new ArrayList<>(maxCount);


        xAxis = mView.getXAxis();

        xAxis.setLabelCount(25);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(maxCount);
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);


        leftYAxis = mView.getAxisLeft();
        YAxis rightYAxis = mView.getAxisRight();

        leftYAxis.setLabelCount(24, false);
        leftYAxis.setTextSize(3);
        //y轴开始颜色
        leftYAxis.setTextColor(Color.WHITE);

        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        rightYAxis.setDrawGridLines(false);
        //方格的颜色
        leftYAxis.setGridColor(Color.BLACK);

        //取消Y轴右边数值
        rightYAxis.setEnabled(false);

        leftYAxis.setAxisMinimum(-96f);
        leftYAxis.setAxisMaximum(96f);

        mView.getDescription().setEnabled(false);
        mView.getLegend().setEnabled(false);


        // This data set wraps mPoint itself; later resets and addPoint replace it with data sets
        // built over other lists.
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);

        mView.setData(lineData);

    }


    /**
     * Applies a fixed y zoom for each listed constant, equal to 8 times the number in its name
     * (MV_2P5 gives 20); any other constant leaves the zoom unchanged.
     */
    private void setZoom(MV type) {

        switch (type) {
            case MV_200:
                mView.zoom(0, 1600, 0, 0);
                break;
            case MV_100:
                mView.zoom(0, 800, 0, 0);
                break;
            case MV_50:
                mView.zoom(0, 400, 0, 0);
                break;
            case MV_25:
                mView.zoom(0, 200, 0, 0);
                break;
            case MV_10:
                mView.zoom(0, 80, 0, 0);
                break;
            case MV_5:
                mView.zoom(0, 40, 0, 0);
                break;
            case MV_2P5:
                mView.zoom(0, 20, 0, 0);
                break;
            case MV_2:
                mView.zoom(0, 16, 0, 0);
                break;
        }

    }

    private LineDataSet getEcgLine(List<Entry> pointValues) {

        LineDataSet lineDataSet = new LineDataSet(pointValues, "EEG Line");

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(2);

        //曲线颜色
        lineDataSet.setColor(Color.WHITE);

        lineDataSet.setDrawCircles(false);

        lineDataSet.setMode(LineDataSet.Mode.LINEAR);

        //设置点击时十字交叉线颜色
        lineDataSet.setHighLightColor(Color.TRANSPARENT);

        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Resets everything clearLine does, plus the thresholds and isConnect, so a threshold task
     * still pending from initThresholdValue will do nothing when it runs.
     */
    public void setDefault() {

        mPoint.clear();
        currentPointCount = 0;

        // A new data set over the emptied list goes into lineList, which lineData shares, so the
        // next update shows an empty line.
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);

        breathLineList.clear();

        max = 0;
        min = 0;

        maxIndex = -1;
        minIndex = -1;

        isCatch = false;


        ampth = 0;
        minth = 0;

        isStep3 = false;

        isControlEnable = true;

        slopeLineList.clear();

        isWaveLineMove = false;

        slope.clear();

        isConnect = false;
    }

    /**
     * Empties the wave and detection state but keeps ampth, minth and isConnect; because isStep3
     * is cleared, detection stays off until initThresholdValue succeeds again.
     */
    public void clearLine() {
        mPoint.clear();
        currentPointCount = 0;

        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);

        breathLineList.clear();

        max = 0;
        min = 0;

        maxIndex = -1;
        minIndex = -1;

        isCatch = false;

        isStep3 = false;

        isControlEnable = true;

        slopeLineList.clear();

        isWaveLineMove = false;

        slope.clear();
    }

    /**
     * 延时2秒后根据已有斜率计算初始阈值
     */

    public void initThresholdValue() {
        isConnect = true;

        // The task runs on the calling thread's looper after 2000 ms, so that thread must have a
        // Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    // Scans a snapshot of the slopes collected so far.
                    List<Double> slopeClone = new ArrayList<>();
                    slopeClone.addAll(slope);
                    List<ThresholdValue> savelist = new ArrayList<>();
                    boolean flag = false;
                    int timeIndex = 0;
                    double ascMax = 0;
                    int ascMaxIndex = -1;
                    double descMin = 0;
                    int descMinIndex = -1;

                    // ascMax tracks the largest positive slope. While negative slopes arrive
                    // within 12 samples of it, descMin tracks the smallest. The first negative
                    // value that does not lower descMin closes the pair.
                    for (int i = 0; i < slopeClone.size(); i++) {

                        double value = slopeClone.get(i);

                        if (value > 0) {
                            if (value > ascMax) {
                                ascMax = value;
                                ascMaxIndex = i;
                            }

                            flag = true;
                        } else if (flag && value < 0) {
                            // Samples elapsed since the largest rise; at 12 or more, the pair is
                            // discarded by the reset below.
                            timeIndex = i - ascMaxIndex;

                            //上升期和下降期间隔小于12个点
                            if (timeIndex < 12) {
                                if (value < descMin) {
                                    descMin = value;
                                    descMinIndex = i;
                                    continue;
                                } else {
                                    // The fall stopped deepening, so the pair is saved. For
                                    // example, slopes 0, 3, 5, 2, -1, -4, -2 save max 5 at index
                                    // 2, min -4 at index 5, and diff 9.
                                    ThresholdValue thresholdValue = new ThresholdValue();
                                    thresholdValue.setMax(ascMax);
                                    thresholdValue.setMaxIndex(ascMaxIndex);
                                    thresholdValue.setMin(descMin);
                                    thresholdValue.setMinIndex(descMinIndex);
                                    thresholdValue.setDiff(ascMax + Math.abs(descMin));
                                    savelist.add(thresholdValue);
                                }
                            }

                            // Clears the pair after it is saved or discarded, so the scan waits
                            // for the next positive slope.
                            ascMax = 0;
                            descMin = 0;
                            flag = false;
                            timeIndex = 0;
                            ascMaxIndex = -1;
                            descMinIndex = -1;

                        }

                    }

                    // If no pair was found, no thresholds are set and detection stays off.
                    if (savelist.size() > 0) {
                        double max = savelist.get(0).getDiff();
                        int index = 0;
                        ThresholdValue value = null;
                        // Picks the pair with the largest diff, taking the first one on ties.
                        for (int j = 1; j < savelist.size(); j++) {
                            double v = savelist.get(j).getDiff();
                            if (max < v) {
                                max = v;
                                index = j;
                            }
                        }

                        value = savelist.get(index);

                        // Slope indices are used as point indices here, and the highest point
                        // between them becomes the first marker.
                        int topindex = getTopIndexByRange(value.maxIndex, value.minIndex);
                        breathLineList.add(new Entry(topindex, mPoint.get(topindex).getY()));

                        // For example, max 5 and min -4 give ampth 4.5 and minth -1.6.
                        ampth = (value.max - value.min) * 0.5;
                        minth = value.min * 0.4;

                        isStep3 = true;

                    }

                }

            }
        }, 2 * 1000);

    }

    /**
     * Returns the index of the highest y in mPoint from start to end inclusive, taking the first
     * on ties. start must be a valid index; if end is below start, start is returned.
     */
    private int getTopIndexByRange(int start, int end) {

        int index = start;
        float maxValue = mPoint.get(index).getY();

        for (int i = start + 1; i <= end; i++) {

            float y = mPoint.get(i).getY();
            if (maxValue < y) {
                maxValue = y;
                index = i;
            }

        }

        return index;
    }


    /**
     * 动态抓取
     */
    private void catchBreath() {

        // Examines only the newest slope, so it must run right after addSlope, and the slope list
        // must not be empty.
        int last = slope.size() - 1;
        double slopeValue = slope.get(last);

        // While scrolling, points move left by one per sample, so the stored index of the largest
        // rise moves with them.
        if (isCatch && isWaveLineMove) {

            maxIndex = maxIndex - 1;

        }

        //上升沿
        if (slopeValue > 0) {

            isCatch = true;

            if (slopeValue > max) {
                max = slopeValue;
                maxIndex = last;
            }

        } else if (isCatch && slopeValue < 0) {

            //上升沿与下降沿间隔小于12个点
            if (last - maxIndex < 12) {

                // Falling slopes within 12 samples of the largest rise keep lowering min; the
                // first one that does not ends the pair.
                if (slopeValue < min) {
                    min = slopeValue;
                    minIndex = last;
                } else {
                    // For example, with ampth 5 and minth -1.6, max 7 and min -5 give a span of
                    // 12, which is above 5, below 80 and has min below -1.6, so the peak is
                    // accepted.
                    if (max - min > ampth && (ampth * 16) > (max - min) && minth > min) {

                        int index = getTopIndexByRange(maxIndex, minIndex);
                        breathLineList.add(new Entry(index, mPoint.get(index).getY()));

                        // Moves each threshold 20% toward the values from this peak; from ampth 5
                        // and minth -1.6, a span of 12 and min -5 give ampth 5.2 and minth -1.68.
                        ampth = ampth * 0.8 + (max - min) * 0.5 * 0.2;
                        minth = minth * 0.8 + min * 0.4 * 0.2;
                    }

                    // After any pair ends, whether accepted or not, tracking restarts at the next
                    // rising slope.
                    isCatch = false;

                    max = 0;
                    min = 0;

                    maxIndex = -1;
                    minIndex = -1;
                }

            } else {

                // The fall came 12 or more samples after the largest rise, so the pair is dropped.
                isCatch = false;

                max = 0;
                min = 0;

                maxIndex = -1;
                minIndex = -1;
            }

        }


    }

    /**
     * Flips the current state, so each call switches addPoint between accepting and ignoring
     * samples.
     */
    public void setControlEnable() {
        isControlEnable = !isControlEnable;
    }

    /**
     * Processes each value in order: stores it, adds its slope and, once thresholds exist, shifts
     * the markers and runs detection. The chart data is replaced at the end but not redrawn.
     */
    public void addPoint(double[] ys) {

        if (!isControlEnable) {
            return;
        }

        Entry entry;

        for (double y : ys) {
            if (currentPointCount < maxCount) {
                entry = new Entry(currentPointCount, (float) y);
                mPoint.add(entry);
                addSlope();

            } else {
                // With the window full, the oldest point is dropped and the rest are copied with x
                // renumbered from 0 to maxCount - 2. The new sample lands at maxCount - 1, which
                // is 499 for a window of 500.
                isWaveLineMove = true;

                currentPointCount = maxCount - 1;

                mPoint.remove(0);

                List<Entry> list = new ArrayList<>();

                for (int i = 0; i < mPoint.size(); i++) {
                    list.add(new Entry(i, mPoint.get(i).getY()));
                }

                entry = new Entry(currentPointCount, (float) y);
                list.add(entry);
                mPoint.clear();
                mPoint.addAll(list);

                addSlope();

            }
            // Markers are shifted before detection, so a new marker uses positions that are
            // already shifted.
            if (isStep3) {
                if (isWaveLineMove) {
                    handleBreathLine();

                }

                catchBreath();
            }

            //下一个点的x
            currentPointCount++;
        }

        // The drawn line is built from copies of the points, not from mPoint itself.
        ecgLine = getEcgLine(showLowECGLine());


        LineDataSet breathLine = getBreathLine(breathLineList);

        // lineList is the list lineData wraps, so swapping its entry changes what update hands to
        // the chart.
        lineList.clear();
        lineList.add(ecgLine);

    }

    /**
     * 添加斜率
     */
    private void addSlope() {

        //前两个点不计算，第3、4个点的斜率记为0
        if (currentPointCount >= 2) {

            // Counts 2 and 3 add 0, so that from count 4 onward the slope index matches the index
            // of its centre point.
            if (currentPointCount < 4) {
                slope.add(0D);
            } else {

                // Holds on every call from addPoint, which keeps currentPointCount below maxCount.
                if (currentPointCount < maxCount) {

                    // Drops the oldest slope before adding, keeping the list at maxCount - 4
                    // values (496 for a window of 500), and shifts the plotted slope entries to
                    // match.
                    if (slope.size() == maxCount - 4) {
                        slope.remove(0);

                        //maxCount- 4 removeFirst && addLast,更新斜率数据
                        handleSlopeLine();

                    }

                    //五点差分，中心点为倒数第三个点
                    int y1 = currentPointCount - 2;


                    // Centred on y1, this computes -2·p[y1-2] - p[y1-1] + p[y1+1] + 2·p[y1+2],
                    // where p[y1+2] is the newest point; for example, points 1, 2, 3, 4, 5 give -2
                    // - 2 + 4 + 10 = 10.
                    double slopeValue = (-2 * mPoint.get(y1 - 2).getY()) - mPoint.get(y1 - 1).getY() + mPoint.get(y1 + 1).getY() + (2 * mPoint.get(y1 + 2).getY());
                    slope.add(slopeValue);


                    slopeLineList.add(new Entry(y1, (float) slopeValue));

                }

            }

        }


    }

    /**
     * Returns a new Entry for each point with the same x and an unchanged y, since the subtracted
     * offset is 0.
     */
    private List<Entry> showLowECGLine() {

        List<Entry> pointValues = new ArrayList<>();
        Entry entry;
        for (Entry e : mPoint) {
            entry = new Entry(e.getX(), e.getY() - 0);
            pointValues.add(entry);
        }

        return pointValues;
    }

    /**
     * 处理BreathLine
     */
    private void handleBreathLine() {
        // Runs once per scrolled sample: moves every marker one step left and removes any whose x
        // falls below 0.
        for (Entry entry : breathLineList) {
            entry.setX(entry.getX() - 1);
        }

        Iterator<Entry> iterator = breathLineList.iterator();

        while (iterator.hasNext()) {
            Entry entry = iterator.next();

            if (entry.getX() < 0) {
                iterator.remove();
            }

        }

    }

    /**
     * Applies the same left shift and removal to slope entries, each time the oldest slope is
     * dropped.
     */
    private void handleSlopeLine() {

        for (Entry entry : slopeLineList) {
            entry.setX(entry.getX() - 1);
        }

        Iterator<Entry> iterator = slopeLineList.iterator();

        while (iterator.hasNext()) {
            Entry entry = iterator.next();

            if (entry.getX() < 0) {
                iterator.remove();
            }

        }

    }

    /**
     * Purple Bezier-smoothed style for slope entries.
     */
    private LineDataSet getSlopeLine(List<Entry> pointValues) {

        LineDataSet lineDataSet = new LineDataSet(pointValues, "");

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(2);

        //曲线颜色
        lineDataSet.setColor(Color.parseColor("#a878ba"));

        lineDataSet.setDrawCircles(false);

        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        //设置点击时十字交叉线颜色
        lineDataSet.setHighLightColor(Color.TRANSPARENT);

        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Black Bezier-smoothed style for peak markers.
     */
    private LineDataSet getBreathLine(List<Entry> pointValues) {

        LineDataSet lineDataSet = new LineDataSet(pointValues, "");

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(2);

        //曲线颜色
        lineDataSet.setColor(Color.BLACK);

        lineDataSet.setDrawCircles(false);

        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        //设置点击时十字交叉线颜色
        lineDataSet.setHighLightColor(Color.TRANSPARENT);

        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }


    /**
     * Touch is disabled for 200 ms while the zoom, the y label format and the view position
     * change.
     */
    public void zoom(final MV type) {

        mView.setTouchEnabled(false);

        // Skipped on the first call, while gridMv is still -1; after that, the y factor is the
        // previous step divided by 8, for example 25 after a step of 200.
        if (gridMv >= 0) {
            float scale = (float) (1 / (8.0 / gridMv));
            mView.zoom(0, scale, 0, 0);
        }
        // Y labels are rounded to 3 decimals for MV_200 and to 2 otherwise, then multiplied by
        // 1000 and truncated; for example, 0.0456 at 2 decimals becomes 0.05 and is shown as 50uV.
        if (type == MV.MV_200) {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    value = Float.parseFloat(String.format(MyApplication.getLocale(), "%.3f", value));

                    return (int) (value * 1000) + "uV";
                }
            });
        } else {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    value = Float.parseFloat(String.format(MyApplication.getLocale(), "%.2f", value));

                    return (int) (value * 1000) + "uV";
                }
            });
        }
        // Saved for the rescale at the start of the next call.
        gridMv = type.getMv();
        setZoom(type);
        // Returns the view to x 0, y 0 on the left axis after the zoom.
        mView.moveViewTo(0, 0, YAxis.AxisDependency.LEFT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mView.setTouchEnabled(true);
            }
        }, 200);

    }


    /**
     * Call this after addPoint or a reset so the chart picks up the new data and redraws.
     */
    public void update() {
        mView.setData(lineData);
        show();
    }

    public void show() {
        mView.invalidate();
    }

    /**

     * 阈值类

     */
    static class ThresholdValue {
        /**
         * One rising and falling slope pair found by initThresholdValue: the slope indices and
         * values of the largest rise and smallest fall, with diff = max + |min|.
         */
        int maxIndex;
        int minIndex;
        double max;
        double min;
        double diff;

        public int getMaxIndex() {
            return maxIndex;
        }

        public void setMaxIndex(int maxIndex) {
            this.maxIndex = maxIndex;
        }

        public int getMinIndex() {
            return minIndex;
        }

        public void setMinIndex(int minIndex) {
            this.minIndex = minIndex;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getDiff() {
            return diff;
        }

        public void setDiff(double diff) {
            this.diff = diff;
        }

        @Override
        public String toString() {
            return "ThresholdValue{" +
                    "maxIndex=" + maxIndex +
                    ", minIndex=" + minIndex +
                    ", max=" + max +
                    ", min=" + min +
                    ", diff=" + diff +
                    '}';
        }
    }


}
