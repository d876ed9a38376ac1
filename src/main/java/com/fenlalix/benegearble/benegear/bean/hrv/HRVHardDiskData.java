package com.fenlalix.benegearble.benegear.bean.hrv;

import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;

/**
 * Records a hard-disk download brought back from an HRV sensor (its ECG records included).
 */
public class HRVHardDiskData extends ECGPlusHardDiskData {
}
