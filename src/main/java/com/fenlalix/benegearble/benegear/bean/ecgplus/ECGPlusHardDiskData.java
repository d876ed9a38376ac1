package com.fenlalix.benegearble.benegear.bean.ecgplus;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a hard-disk download brought back from an ECG sensor.
 */
public class ECGPlusHardDiskData {

    private List<UnNorWaveform> unNorWaveformDataList = new ArrayList<>();

    public List<UnNorWaveform> getUnNorWaveformDataList() {
        return unNorWaveformDataList;
    }
}
