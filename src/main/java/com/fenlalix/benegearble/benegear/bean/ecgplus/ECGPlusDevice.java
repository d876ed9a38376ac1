/*
 * Wraps a scanned BleDevice as an ECGPlus sensor. HRVDevice extends it, so ECG downloads take
 * either.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class ECGPlusDevice extends BaseDevice {

    public ECGPlusDevice(BleDevice bleDevice) {
        super(bleDevice);
    }
}
