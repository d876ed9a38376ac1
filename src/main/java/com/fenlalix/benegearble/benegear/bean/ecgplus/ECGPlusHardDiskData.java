package com.fenlalix.benegearble.benegear.bean.ecgplus;

import com.fenlalix.benegearble.benegear.bean.HardDiskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a hard-disk download brought back from an ECG sensor: the irregular-wave samples one by
 * one (in millivolts), and the records of every other kind asked for as the device sent them.
 */
public class ECGPlusHardDiskData {

    private List<UnNorWaveform> unNorWaveformDataList = new ArrayList<>();
    private List<HardDiskRecord> recordList = new ArrayList<>();

    public List<UnNorWaveform> getUnNorWaveformDataList() {
        return unNorWaveformDataList;
    }

    public List<HardDiskRecord> getRecordList() {
        return recordList;
    }
}
