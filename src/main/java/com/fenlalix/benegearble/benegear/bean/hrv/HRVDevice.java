package com.fenlalix.benegearble.benegear.bean.hrv;

import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * The HRV sensor; it also keeps ECG records, so ECG downloads take it as an ECGPlusDevice.
 */
public class HRVDevice extends ECGPlusDevice {

    public HRVDevice(BleDevice bleDevice) {
        super(bleDevice);
    }
}
