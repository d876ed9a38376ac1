/*
 * Pairs one timestamp with the list of regular-wave values recorded under it;
 * NorWaveDataPool.getData builds one per matching timestamp, each with its own copied list.
 */
package com.dalredex.healtindex.bean;

import java.util.List;

public class NorWaveDataPacket {
    //时间戳
    private long timestamp;
    //规则波数据集合
    private List<Double> list;

    public NorWaveDataPacket(long timestamp, List<Double> list) {
        this.timestamp = timestamp;
        this.list = list;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Double> getList() {
        return list;
    }
}
