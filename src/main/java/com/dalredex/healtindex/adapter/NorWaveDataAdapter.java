/*
 * Shows each NorWaveDataPacket as a RecyclerView row with the packet's time and a line chart of
 * its samples. The adapter keeps the caller's list itself rather than copying it, so getItemCount
 * and binding read whatever that list holds at the time. onBindViewHolder hands the packet at the
 * bound position to ViewHolder.setData, which fills the row's time label and chart.
 */
package com.dalredex.healtindex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.bean.NorWaveDataPacket;
import com.dalredex.healtindex.ui.NorWaveDataLineChart;
import com.dalredex.healtindex.utils.DateUtils;

import java.util.List;

public class NorWaveDataAdapter extends RecyclerView.Adapter<NorWaveDataAdapter.ViewHolder> {

    private Context context;
    private List<NorWaveDataPacket> list;

    public NorWaveDataAdapter(Context context, List<NorWaveDataPacket> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_item_wavedata, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        LineChart lcHR;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            lcHR = itemView.findViewById(R.id.lcHR);
        }

        /**
         * Formats the timestamp as 24-hour HH:mm:ss, then builds a new NorWaveDataLineChart over
         * the row's chart, sized by the sample count. It shows the chart, adds every sample in one
         * call and redraws. A new wrapper is built on every bind instead of being kept in the
         * holder.
         */
        public void setData(NorWaveDataPacket bean) {
            String time = DateUtils.getTime("HH:mm:ss", bean.getTimestamp());
            tvTime.setText(time);
            List<Double> list = bean.getList();
            NorWaveDataLineChart chart = new NorWaveDataLineChart(lcHR, list.size());
            chart.show();
            // The Double list is turned into an array of the same length so that all samples go to
            // addPoint together.
            chart.addPoint(list.toArray(new Double[list.size()]));
            chart.update();
        }
    }
}
