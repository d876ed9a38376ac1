package com.fenlalix.benegearble.benegear.bean.eeg;

import com.fenlalix.benegearble.benegear.bean.HardDiskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a hard-disk download brought back from an EEG sensor, as the device sent them.
 */
public class EEGHardDiskData {

    private List<HardDiskRecord> recordList = new ArrayList<>();

    public List<HardDiskRecord> getRecordList() {
        return recordList;
    }
}
