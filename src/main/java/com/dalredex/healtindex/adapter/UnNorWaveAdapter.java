/*
 * Binds each UnNorWavePackage to a row showing the time of its first sample and a chart of all its
 * samples. convert copies the sample values into an array while tracking the peak. It then builds
 * a new EEGLineChart over the row's chart, sets its width to the sample count and its ceiling 20%
 * above the peak, adds the points and redraws.
 */
package com.dalredex.healtindex.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.github.mikephil.charting.charts.LineChart;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.core.ArrhythmiaTool;
import com.dalredex.healtindex.ui.EEGLineChart;
import com.dalredex.healtindex.utils.DateUtils;

import java.util.List;

public class UnNorWaveAdapter extends BaseQuickAdapter<ArrhythmiaTool.UnNorWavePackage, BaseViewHolder> {
    public UnNorWaveAdapter(int layoutResId, List<ArrhythmiaTool.UnNorWavePackage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArrhythmiaTool.UnNorWavePackage item) {
        List<UnNorWaveform> list = item.getList();
        // With an empty list the time label is not set, and the chart gets no points.
        if (list.size() >= 1)
            helper.setText(R.id.tvTime, DateUtils.getTime("yyyy/MM/dd HH:mm:ss", list.get(0).getTimestamp()));

        double[] wavePoint = new double[list.size()];
        // The peak starts at 0, so when no sample is above zero the Y ceiling stays 0.
        double max = 0;
        for (int i = 0; i < list.size(); i++) {
            double data = list.get(i).getData();
            wavePoint[i] = data;
            if (data > max)
                max = data;
        }
        LineChart lineChart = helper.getView(R.id.lcHR);
        EEGLineChart eegLineChart = new EEGLineChart(lineChart);

        eegLineChart.setXMaxCount(list.size());
        // Leaves 20% headroom above the peak: a peak of 2.5 gives a ceiling of 3.0.
        eegLineChart.setYMax(max * 1.2f);
        eegLineChart.addPoint(wavePoint);
        eegLineChart.update();
    }
}
